/*
 * Shows a strip of advertising banners with a close button on top of an auto-rotating
 * AdvertiseView. initData fetches banner JSON from a URL. On a 200 response that parses to a
 * non-empty list, it makes both views visible and builds one ImageView per Banner into a
 * BannerAdapter, which starts the rotation. Every response, successful or not, is reported to the
 * OnAdvertiseDataListener. Tapping close hides both views and notifies the listener.
 * setBannerAnalsKey must come before the data arrives, because the key is copied into each
 * banner's click listener when the views are built.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.adapters.BannerAdapter;
import com.fenlezo.zhe800campus.listener.BannerOnClickListener;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseLayout extends RelativeLayout implements View.OnClickListener {

	/**
	 * Held as an Activity because the banner click listeners and image views are built from it;
	 * init casts the constructor context, so any other Context type throws ClassCastException.
	 */
	private Activity mContext;

	private AdvertiseView mAdvertiseView;

	private BannerAdapter mBannerAdater;

	private ImageView mAdvertiseClose;

	private OnAdvertiseDataListener mListener;

	private String mAnalsKey;

	public interface OnAdvertiseDataListener {
		/**
		 * Receives the parsed list, or null when the status is not 200 or the body is empty.
		 */
		void onDataListener(List<Banner> list);

		void onDataClosedListener(View view);
	}

	public void setDataListener(OnAdvertiseDataListener listener) {
		this.mListener = listener;
	}

	public AdvertiseLayout(Context context) {
		super(context);
		init(context);
	}

	public AdvertiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdvertiseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = (Activity) context;
		LayoutInflater.from(getContext()).inflate(R.layout.include_advertise, this);
		mAdvertiseView = (AdvertiseView) findViewById(R.id.advertise_view);
		mAdvertiseClose = (ImageView) findViewById(R.id.iv_advertise_close);
		mAdvertiseClose.setOnClickListener(this);
	}

	/**
	 * 广告是否可见
	 */
	public boolean dataVisibility() {
		return mAdvertiseView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 判断是否可以滚动
	 */
	public boolean srollAbility() {
		// Rotation needs more than one page, so a single banner gives false even while visible.
		return dataVisibility() && mBannerAdater.getCount() > 1;
	}

	/**
	 * 开始滚动
	 */
	public void startSroll() {
		mAdvertiseView.startCircleView();
	}

	/**
	 * 暂停切换
	 */
	public void stopSroll() {
		mAdvertiseView.stopCircleView();
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener in init, so this is the only
		// branch that can fire.
		if (v == mAdvertiseClose) {
			mAdvertiseClose.setVisibility(View.GONE);
			mAdvertiseView.setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onDataClosedListener(v);
			}
		}
	}

	/**
	 * 广告点击时间统计Key
	 */
	public void setBannerAnalsKey(String analsKey) {
		this.mAnalsKey = analsKey;
	}

	/**
	 * 广告池数据
	 */
	public void initData(String url) {
		// Once the adapter holds pages, repeat calls do no network work, so the first successful
		// load is kept.
		if (mBannerAdater != null && mBannerAdater.getCount() > 0)
			return;
		ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {

			@Override
			public void onResponse(int statusCode, String message) {
				List<Banner> bannerList = null;
				// bannerList stays null for any non-200 status or an empty body, and that null is
				// what the listener receives.
				if (statusCode == 200 && !TextUtils.isEmpty(message)) {
					bannerList = (List<Banner>) ModelParser.parseAsJSONArray(message, 108);
					if (!Tao800Util.isEmpty(bannerList)) {
						mAdvertiseView.setVisibility(View.VISIBLE);
						mAdvertiseClose.setVisibility(View.VISIBLE);
						// Views are built from the first non-empty list only; an existing adapter
						// is just told to refresh and is not given the new list.
						if (mBannerAdater == null) {
							initAdvertiseViews(bannerList);
						} else {

							mBannerAdater.notifyDataSetChanged();
						}
					}
				}

				// Runs for every response, so callers learn about both failure (null) and success
				// (the list).
				if (mListener != null) {
					mListener.onDataListener(bannerList);
				}
			}

		});
	}

	/**
	 * 构建数据
	 * 
	 * @param banners
	 */
	private void initAdvertiseViews(List<Banner> banners) {
		List<View> mViews = new ArrayList<View>(banners.size());
		for (int i = 0; i < banners.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			Banner banner = banners.get(i);
			// Each image fills the page and is stretched with FIT_XY, so banner proportions follow
			// the pager size.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.bg_default_advance);
			mViews.add(imageView);
			// The analytics key is read now, so a key set after this point does not reach these
			// banners.
			imageView.setOnClickListener(new BannerOnClickListener(mContext, banner, mAnalsKey));
			Tao800Application.imageFetcher.loadImage(getImageUrl(banner), imageView);
		}

		// Handing the adapter to AdvertiseView also starts the timed rotation.
		mBannerAdater = new BannerAdapter(mViews);
		mAdvertiseView.setPageAdapter(mBannerAdater);
	}

	/**
	 * 广告图片地址
	 */
	private String getImageUrl(Banner banner) {
		// imgLargestUrl is chosen when the app's network type is Wi-Fi or the image fetcher
		// already caches it; otherwise the middle URL stays.
		String imgUrl = banner.imgMiddleUrl;
		// The largest image is used on Wi-Fi, or when it is already cached and costs no
		// download. Otherwise the middle one is used.
		if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
			imgUrl = banner.imgLargestUrl;
		} else if (Tao800Application.imageFetcher.hasImageCache(banner.imgLargestUrl)) {
			imgUrl = banner.imgLargestUrl;
		}
		return imgUrl;
	}
}
