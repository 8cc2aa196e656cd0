/*
 * Rotates the pages of a CustomViewPager on a timer and turns a single tap into a click on the
 * current page's view. setPageAdapter installs the adapter, page-change listener and tap listener,
 * then starts the timer. Each tick, CircleTask advances the shared index on an executor thread,
 * wrapping it at the page count, and posts an empty message. ScheduleHandler, created on the
 * constructing thread, then moves the pager. Manual swipes write the selected page back into the
 * same index, so timed switching continues from where the user left off.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.adapters.BannerAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自动切换图片，具备点击监听事件
 */
public class AdvertiseView extends FrameLayout implements CustomViewPager.OnSingleTouchListener {
	/**
	 * 5000 ms, so a page switches every five seconds unless setSwitchInterval changes it.
	 */
	private static final int DEFAULT_SWITCH_INTERVAL = 5000;

	private CustomViewPager mAdverViewPager;

	private PagerAdapter mAdverPageAdapter;

	private ScheduledExecutorService mScheduleService;

	private Handler mScheduleHandler;

	/**
	 * Atomic because the timer thread and the UI thread both read and write it.
	 */
	private AtomicInteger mCurrentIndex = new AtomicInteger(0);

	/**
	 * Read only when startCircleView schedules, so a new interval applies from the next start.
	 */
	private int mSwitchInterval = DEFAULT_SWITCH_INTERVAL;

	private OnPageSelectedListener mSelectedListener;

	public AdvertiseView(Context context) {
		super(context);
		init();
	}

	public AdvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_advertisement, this);
		mAdverViewPager = (CustomViewPager) findViewById(R.id.vp_advertise);
		mScheduleHandler = new ScheduleHandler();
	}

	/**
	 * 设置adapter
	 * 
	 * @param pagerAdapter
	 */
	public void setPageAdapter(PagerAdapter pagerAdapter) {
		this.mAdverPageAdapter = pagerAdapter;
		mAdverViewPager.setAdapter(mAdverPageAdapter);
		// Restores the last index, so a replaced adapter opens on the remembered page.
		mAdverViewPager.setCurrentItem(mCurrentIndex.get());
		mAdverViewPager.setOnPageChangeListener(new AdPagerChangeListener());
		mAdverViewPager.setOnSingleTouchListener(this);
		startCircleView();
	}

	/**
	 * 开始定时切换
	 */
	public void startCircleView() {
		// Each call shuts down the running executor and creates a new single-thread one. The first
		// switch comes one full interval after starting.
		stopCircleView();
		mScheduleService = Executors.newSingleThreadScheduledExecutor();
		mScheduleService.scheduleAtFixedRate(new CircleTask(), mSwitchInterval, mSwitchInterval, TimeUnit.MILLISECONDS);
	}

	/**
	 * 停止广告切换
	 */
	public void stopCircleView() {
		// shutdown stops further ticks, but a message already sent to the handler still moves the
		// pager once.
		if (mScheduleService != null && !mScheduleService.isShutdown()) {
			mScheduleService.shutdown();
		}
	}

	/**
	 * 指定页切换间隔
	 * 
	 * @param millisecond 间隔时间（ms）
	 */
	public void setSwitchInterval(int millisecond) {
		this.mSwitchInterval = millisecond;
	}

	/**
	 * 页切换监听
	 * 
	 */
	private final class AdPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Syncing the index here makes the next tick advance from the swiped-to page, not the
			// timer's old position.
			mCurrentIndex.set(position);
			if (mSelectedListener != null) {
				mSelectedListener.pageSelected(position);
			}
		}

	}

	/**
	 * 自定义页被选中时，回调
	 */
	public interface OnPageSelectedListener {
		void pageSelected(int position);
	}

	/**
	 * 自定义回调
	 * 
	 * @param mSelectedListener
	 */
	public void setOnSelectedListener(OnPageSelectedListener mSelectedListener) {
		this.mSelectedListener = mSelectedListener;
	}

	/**
	 * 定时切换实现类
	 */
	private final class CircleTask implements Runnable {

		@Override
		public void run() {
			// With 3 pages the index becomes 1, 2 and then 0 on successive ticks.
			if (mCurrentIndex.incrementAndGet() == mAdverPageAdapter.getCount()) {
				mCurrentIndex.set(0);
			}
			// The pager is moved in the handler because view changes must happen on the thread
			// that owns the views.
			mScheduleHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Handler实现类
	 */
	private final class ScheduleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mAdverViewPager != null) {
				mAdverViewPager.setCurrentItem(mCurrentIndex.get());
			}
		}
	}

	@Override
	public void onSingleTouch() {
		// Errors such as an adapter that is not a BannerAdapter or an empty page list are
		// swallowed, so a tap then does nothing.
		try {
			// View.callOnClick exists from API 15 (ICE_CREAM_SANDWICH_MR1); older systems fall
			// back to performClick.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				((BannerAdapter) mAdverPageAdapter).getItem(mAdverViewPager.getCurrentItem()).performClick();
			} else {
				((BannerAdapter) mAdverPageAdapter).getItem(mAdverViewPager.getCurrentItem()).callOnClick();
			}
		} catch (Exception e) {
		}
	}
}
