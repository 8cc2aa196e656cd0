/*
 * Vertical container with a pull header above an AbsListView. dispatchTouchEvent records where
 * each gesture starts. onInterceptTouchEvent takes over a downward drag once the list is at its
 * top, and onTouchEvent then grows the header to half the finger distance. A release at or past
 * the threshold starts refreshing and fires onRefresh, while a shorter release hides the header.
 * While refreshing, pulls are refused until onRefreshComplete resets the state.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

/**
 * 下拉刷新的列表容器：头部(pull_to_refresh_header)在上，可刷新的列表在下。
 * Mode 1 is pull-down only. A pull of the header past its threshold starts refreshing and calls
 * OnRefreshListener.onRefresh() once; onRefreshComplete() hides the header again.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * The header grows by the finger distance divided by this value, so a 200 px drag shows 100 px
	 * of header.
	 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	private View mHeader;
	private View mHeaderImage;
	private View mHeaderProgress;
	private TextView mHeaderText;
	private OnRefreshListener mOnRefreshListener;
	private int mMode = 1;
	private boolean mPullEnabled = true;
	/**
	 * Set from a release past the threshold until onRefreshComplete, and it blocks new pulls
	 * through canPull.
	 */
	private boolean mRefreshing;
	/**
	 * Marks the current gesture as a pull; it is reset on every down and after every release.
	 */
	private boolean mPulling;
	private boolean mFlingUp;
	private float mDownY;
	private final int mTouchSlop;
	/**
	 * Header height that triggers a refresh: 60 dp, for example 120 px at density 2, which takes a
	 * 240 px drag because of FRICTION.
	 */
	private final int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The list takes the attributes written on this element (divider, columns, padding...).
		setPadding(0, 0, 0, 0);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderImage = mHeader.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		addView(mHeader);
		mRefreshableView = createRefreshableView(context, attrs);
		// Clears the id the list read from the shared attrs, so it does not carry this view's id.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		// Height 0 with weight 1 lets the list take whatever space the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		resetHeader();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullEnabled = enabled;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		resetHeader();
	}

	public void setBackToTopView() {
		mRefreshableView.setSelection(0);
	}

	/**
	 * @return true when the last gesture moved the content up (the finger went up)
	 */
	public boolean isFlingUp() {
		return mFlingUp;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
			// Updated on every move and up, so it reflects the latest position: ending above the
			// start gives true.
			mFlingUp = ev.getY() < mDownY;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A down is never intercepted, so taps still reach the list.
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && canPull() && ev.getY() - mDownY > mTouchSlop
				&& isAtTop()) {
			// Once the finger is more than the slop below its start and the list is at its top,
			// the rest of the gesture comes here and the list receives a cancel.
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			// While pulling is disabled or a refresh is running, touches that fall through to this
			// view are declined.
			return false;
		}
		// mDownY comes from dispatchTouchEvent, which sees the down even when a child handles it.
		float distance = (ev.getY() - mDownY) / FRICTION;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Gestures that reach here without passing the intercept check are caught with the
			// same slop and top rule.
			if (!mPulling && distance * FRICTION > mTouchSlop && isAtTop()) {
				mPulling = true;
			}
			if (mPulling) {
				// Upward moves give a negative distance, which is clamped to a zero-height header.
				showPull((int) Math.max(distance, 0));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 120 px threshold, a 300 px drag gives 150 and refreshes, while a 200 px drag
			// gives 100 and the header is hidden again.
			if (mPulling && distance >= mThreshold) {
				setRefreshing();
			} else {
				resetHeader();
			}
			mPulling = false;
			break;
		}
		return true;
	}

	private boolean canPull() {
		// Bit 1 of the mode enables pulling, so modes 1 and 3 allow it and modes 0 and 2 do not.
		return mPullEnabled && (mMode & 1) != 0 && !mRefreshing;
	}

	private boolean isAtTop() {
		// At top means the list is empty, or its first row is showing with its top not above the
		// list's top padding; a list scrolled by even a few pixels is not at top.
		return mRefreshableView.getChildCount() == 0 || mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	private void showPull(int height) {
		boolean ready = height >= mThreshold;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
		mHeaderImage.setVisibility(View.VISIBLE);
		// The arrow flips once the header reaches the threshold, in step with the switch to the
		// release text.
		mHeaderImage.setRotation(ready ? 180 : 0);
		mHeaderText.setText(ready ? R.string.pull_to_refresh_release : R.string.pull_to_refresh);
	}

	private void setRefreshing() {
		mRefreshing = true;
		// While loading, the header takes its natural height, however far it was dragged.
		mHeader.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		mHeader.requestLayout();
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.label_loading);
		// onRefresh is called inside the release event's handling.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void resetHeader() {
		// The header's last pulled height stays in its layout params until the next showPull sets
		// a new one.
		mHeader.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setRotation(0);
		mHeaderText.setText(R.string.pull_to_refresh);
	}
}
