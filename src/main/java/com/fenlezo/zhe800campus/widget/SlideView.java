/*
 * A horizontal pager that keeps at most three adapter views: previous, current and next page. It
 * paints them itself from their drawing-cache bitmaps, placed relative to a virtual scroll offset
 * where page p sits at p times the screen width. Touch handling locks a drag as horizontal and
 * follows the finger with myScrollTo. On release it rolls the three-slot cache one step via
 * alignToNextPage or alignToPrevPage, then alignCurrPage animates to the page through a Scroller
 * polled by a Handler. mCurrPage, the cache slots and mScrollX are shared by all these paths, and
 * listeners hear which card became active and when a drag past the last page settles.
 */
package com.fenlezo.zhe800campus.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlideView extends FrameLayout {

    /**
     * Slot 0 holds page mCurrPage-1, slot 1 the current page and slot 2 page mCurrPage+1. Slots
     * for pages outside the adapter are null.
     */
    private static final int VIEWS_TO_CACHE = 3;
    /**
     * Fraction of the page width a slow drag must pass to change page; with a 720 px page that is
     * 252 px.
     */
    private static final float KINETIC_SCROLL_FACTOR = 0.35f;
    /**
     * Minimum horizontal movement in pixels before a drag is locked as horizontal.
     */
    private static final float KINETIC_SCROLL_SLOOP = 30f;
    /**
     * If the final step between two events moves more pixels than this, the release counts as a
     * flick and turns the page regardless of total distance.
     */
    private static final float FAST_SCROLL_SPEED = 20f;
    private static final int HANDLER_MSG_INVALIDATE = 1;
    /**
     * Cached views.
     */
    private View[] mCachedViews;
    private int mCurrPage;
    /**
     * Set by myScrollTo while the offset lies beyond the last page; the animation handler turns it
     * into a single onLastPage call.
     */
    private boolean isLoadNext;
    /**
     * True when the latest release in onTouchEvent was a horizontal drag too short to change page.
     */
    private boolean isScrollCancel;
    private int mPages;
    private int mPageWidth;
    private float mScrollX;

    /**
     * Armed by a down event in onInterceptTouchEvent; onTouchEvent acts only while it is true.
     */
    private boolean mFirstTouch;
    private boolean mHorizontalScrollSticked;
    private BaseAdapter mAdapter;
    /**
     * Guards mCurrPage and the cache rotation. Java monitors are reentrant, so alignToNextPage can
     * hold the lock while rollViewsRight takes it again.
     */
    private final Object mViewSynchronizationLock = new Object();
    private Scroller mScroller;
    private Paint mPaint;
    private float mTouchLastX;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mTouchLastY;
    private OnSlideListener mListener;
    private static final int MIDDLE_POSITION = VIEWS_TO_CACHE / 2;

    public interface OnSlideListener {
        /**
         * @param slide slide view
         */
        public void onSlide(View slide);

        public void onLastPage(boolean isScrollCanvel);
    }


    /**
     * Each message advances the Scroller, copies its x into mScrollX, redraws, and posts itself
     * again until the scroll ends. The last pass redraws once more. If a drag went past the end
     * and the view settled on the last page, it reports onLastPage with the latest cancel flag and
     * clears the request.
     */
    private final Handler mAnimationHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == HANDLER_MSG_INVALIDATE) {

                if (mScroller.computeScrollOffset()) {
                    mScrollX = mScroller.getCurrX();
                    postInvalidate();
                    sendEmptyMessage(HANDLER_MSG_INVALIDATE);

                } else {
                    postInvalidate();
                    if (isLoadNext && mCurrPage == mPages - 1) {
                        if (mListener != null) {
                            mListener.onLastPage(isScrollCancel);
                        }
                        isLoadNext = false;
                    }
                }
            }
        }
    };

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    public SlideView(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        mCachedViews = new View[VIEWS_TO_CACHE];
        mPaint = new Paint();
        // The pages are painted in onDraw, which a view group skips unless this is cleared.
        setWillNotDraw(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The context must be an Activity or this cast throws. Each page is as wide as the default
        // display, not as this view.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        mPageWidth = display.getWidth();
        mScroller = new Scroller(context,
                new AccelerateDecelerateInterpolator());
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Builds the cache around currPage immediately. setAdapter below only stores the adapter and
     * page 0, so moveToCard or notifyChange must follow before anything is shown.
     */
    public void setAdapterAndPosition(BaseAdapter baseAdapter, int currPage) {
        mAdapter = baseAdapter;
        mCurrPage = currPage;
        mPages = mAdapter.getCount();
        moveToCard(currPage);
    }

    public void setAdapter(BaseAdapter baseAdapter) {

        mAdapter = baseAdapter;
        mCurrPage = 0;
        mPages = mAdapter.getCount();

    }

    public void notifyChange() {
        mPages = mAdapter.getCount();
        // If the data shrank below the current page, the view returns to page 0, not to the new
        // last page.
        if (mCurrPage > (mPages - 1)) {
            mCurrPage = 0;
        }
        moveToCard(mCurrPage);
    }

    /**
     * Adds and configures the cached cards given the current page.
     *
     * @param nPage - The page to load cards for.
     */
    public void moveToCard(int nPage) {
        // Drops every child and clears touch state and offset, so the loop below re-adds only the
        // cards for the new page.
        reset();

        mCurrPage = nPage;
        for (int i = 0; i < VIEWS_TO_CACHE; i++) {
            // Example: nPage 0 gives pages -1, 0 and 1, so slot 0 stays null and only pages 0 and
            // 1 become children.
            int nCardPage = (mCurrPage - 1) + i;
            // Is still a valid card?
            if (nCardPage >= 0 && nCardPage < mAdapter.getCount()) {
                mCachedViews[i] = getView(nCardPage, mCachedViews[i]);
                prepareCard(mCachedViews[i]);
                addView(mCachedViews[i]);
            } else {
                mCachedViews[i] = null;
            }
        }
        setActiveCard();

        // Jumps to the page without animation.
        myScrollTo(mPageWidth * mCurrPage);
    }

    private void reset() {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        mTouchStartY = 0;
        mTouchStartX = 0;
        mTouchLastY = 0;
        mTouchLastX = 0;
        mHorizontalScrollSticked = false;
        mFirstTouch = false;
        mScrollX = 0;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int ACTION = ev.getAction() & MotionEvent.ACTION_MASK;
        // nId is the pointer index from the high bits of the action; it is used to follow only
        // pointer index 0.
        int nId = ev.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;

        // The current x and y event position on the screen.
        final float x = ev.getRawX();
        final float y = ev.getRawY();

        switch (ACTION) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = x;
                mTouchLastX = x;
                mTouchStartY = y;
                mTouchLastY = y;
                mHorizontalScrollSticked = false;
                mFirstTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (mHorizontalScrollSticked) {
                    if (Math.abs(dx) > FAST_SCROLL_SPEED) {
                        if (dx > 0) {
                            alignToPrevPage();
                        } else {
                            alignToNextPage();
                        }
                    } else {
                        if (lx > mPageWidth * KINETIC_SCROLL_FACTOR) {
                            alignToPrevPage();
                        } else if (lx < -(mPageWidth * KINETIC_SCROLL_FACTOR)) {
                            alignToNextPage();
                        } else {
                            alignCurrPage();
                        }
                    }
                }
                // Whatever the branch above decided, a release ends with an animation to mCurrPage
                // and a disarmed gesture.
                alignCurrPage();
                mHorizontalScrollSticked = false;
                mFirstTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //Intercept event
                int distanceX = (int) Math.abs(x - mTouchStartX);
                int distanceY = (int) Math.abs(y - mTouchStartY);
                if(distanceX >= KINETIC_SCROLL_SLOOP && distanceX > distanceY){
                	mHorizontalScrollSticked=true;
					// A finger moving right gives -1 and selects slot 0, the previous page; moving
					// left selects slot 2. That card's animation is cleared before it slides in.
					int scroll = mTouchStartX - x < 0 ? -1 : 1;
					int nScrollPage = MIDDLE_POSITION + scroll;
					if (nScrollPage >= 0 && nScrollPage < VIEWS_TO_CACHE) {
						resetViewScroll(mCachedViews[nScrollPage]);
					}
				}
                // Once the drag is locked, returning true lets this view take over, so later
                // events of the gesture reach onTouchEvent.
                if(mHorizontalScrollSticked)return true;
                break;
            case MotionEvent.ACTION_CANCEL:
                alignCurrPage();
                mHorizontalScrollSticked = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (nId == 0) {
                    mFirstTouch = false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bIgnoreOtherEvents = false;
        // Cleared on every event, so it reflects only a release handled in this call.
        isScrollCancel = false;
        final int ACTION = ev.getAction() & MotionEvent.ACTION_MASK;
        int nId = ev.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;

        if (mFirstTouch) {
            // The current x and y event position on the screen.
            final float x = ev.getRawX();
            final float y = ev.getRawY();

            // The accumulated distance accounting for all pointer data (x).
            final float lx = x - mTouchStartX;

            // The relative distance accounting for all pointer data (dx|dy).
            final float dx = x - mTouchLastX;
            final float dy = y - mTouchLastY;

            // The last position is updated before the switch, so on release dx is just the final
            // step, which is what the flick test measures.
            mTouchLastX = x;
            mTouchLastY = y;

            switch (ACTION) {
                case MotionEvent.ACTION_DOWN:
                    mHorizontalScrollSticked = false;
                    mTouchLastX = x;
                    mTouchStartX = x;
                    mTouchLastY = y;
                    mTouchStartY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:
                    // A plain up always carries index 0. A secondary pointer going up passes only
                    // when it is index 0.
                    if (nId == 0) {
                        //Just follow the first pointer
                        if (mHorizontalScrollSticked) {
                            // Example with a 720 px page: a final step over 20 px turns the page
                            // in its direction. Otherwise a 300 px total drag to the right goes to
                            // the previous page, while 100 px sets isScrollCancel and the view
                            // springs back.
                            if (Math.abs(dx) > FAST_SCROLL_SPEED) {
                                if (dx > 0) {
                                    alignToPrevPage();
                                } else {
                                    alignToNextPage();
                                }
                            } else {
                                if (lx > mPageWidth * KINETIC_SCROLL_FACTOR) {
                                    alignToPrevPage();
                                } else if (lx < -(mPageWidth * KINETIC_SCROLL_FACTOR)) {
                                    alignToNextPage();
                                } else {
                                    isScrollCancel = true;
                                }
                            }
                        }
                        // Runs after any roll above, so it animates to the page as changed and
                        // re-enables the middle card.
                        alignCurrPage();
                        mHorizontalScrollSticked = false;
                        mFirstTouch = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mHorizontalScrollSticked) {
                        // Example: width 720, page 2, finger 100 px left of the start gives lx
                        // -100 and offset 1540, so 100 px of the next card shows.
                        int scrollX = (int) (mPageWidth * mCurrPage - lx);
                        myScrollTo(scrollX);
                        break;
                    }
                    if (Math.abs(dx) >= KINETIC_SCROLL_SLOOP) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            mHorizontalScrollSticked = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    alignCurrPage();
                    mHorizontalScrollSticked = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (nId == 0) {
                        //Just follow the first pointer
                        mFirstTouch = true;
                    }
                    break;
                default:
                    break;
            }
            // Events are consumed only while tracking is armed; otherwise returning false lets
            // them pass on.
            bIgnoreOtherEvents = true;
        }

        return bIgnoreOtherEvents;

    }

    public void alignCurrPage() {
        // Also fires onSlide for the middle card, even when the page is unchanged.
        setActiveCard();
        mySmoothScrollTo(mCurrPage * mPageWidth);
    }

    /**
     * Returns false and leaves mCurrPage alone on the last page; alignToPrevPage does the same on
     * page 0.
     */
    public boolean alignToNextPage() {
        synchronized (mViewSynchronizationLock) {
            boolean bRollLeft = false;
            if (rollViewsRight()) {

                bRollLeft = true;
            }
            return bRollLeft;
        }
    }

    public boolean alignToPrevPage() {
        synchronized (mViewSynchronizationLock) {
            boolean bRollRight = false;
            if (rollViewsLeft()) {
                bRollRight = true;
            }
            return bRollRight;
        }
    }

    private void resetViewScroll(View v) {
        if (v == null) {
            return;
        }
        v.clearAnimation();
    }

    /**
     * Switches the cards to the right.
     * When the cards roll right, the new card will be (mCachedViews.length - 1)
     */
    private void switchViewsRight() {
        // Runs after mCurrPage is incremented. The old slot 0 card leaves the window and is reused
        // for the new next page; if slot 0 was empty, the adapter's view is new and must be added.
        // Example with 3 pages, going from page 0 to 1: [null, p0, p1] becomes [p0, p1, p2], with
        // p2 added.
        View newView = mCachedViews[0];
        // With no next page, the old slot 0 view moves to slot 2 unchanged, and drawChildren skips
        // it because its page index is out of range.
        if ((mCurrPage + 1) < mPages) {
            newView = getView(mCurrPage + 1, mCachedViews[0]);
            if (mCachedViews[0] == null) {
                addView(newView);
            }
        }

        for (int i = 0; i < mCachedViews.length - 1; i++) {
            mCachedViews[i] = mCachedViews[i + 1];
        }
        mCachedViews[VIEWS_TO_CACHE - 1] = newView;
        prepareCard(newView);
    }

    private void switchViewsLeft() {
        // Mirror of switchViewsRight, run after mCurrPage is decremented: the old slot 2 card is
        // reused for the new previous page.
        View newView = mCachedViews[VIEWS_TO_CACHE - 1];
        if ((mCurrPage - 1) >= 0) {
            newView = getView(mCurrPage - 1, mCachedViews[VIEWS_TO_CACHE - 1]);
            if (mCachedViews[VIEWS_TO_CACHE - 1] == null) {
                addView(newView);
            }
        }

        for (int i = mCachedViews.length - 1; i > 0; i--) {
            mCachedViews[i] = mCachedViews[i - 1];
        }
        mCachedViews[0] = newView;
        prepareCard(newView);
    }

    private boolean rollViewsRight() {
        synchronized (mViewSynchronizationLock) {
            if (mCurrPage < (mPages - 1)) {
                mCurrPage++;
                switchViewsRight();
                return true;
            }
        }
        return false;
    }

    private boolean rollViewsLeft() {
        synchronized (mViewSynchronizationLock) {
            if (mCurrPage > 0) {
                mCurrPage--;
                switchViewsLeft();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pages are painted only here from their bitmaps; dispatchDraw below is empty, so child
        // views are never drawn directly.
        drawChildren(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * Helper method for drawing the children.
     *
     * @param canvas The canvas from onDraw()
     */
    protected void drawChildren(Canvas canvas) {
        // Example: width 720, page 2 and offset 1540 put slot 1 at x -100 and slot 2 at 620. Slot
        // 0 at -820 is skipped, since only cards overlapping the page width are drawn.
        final int scrollX = Math.round(mScrollX);
        int currX = mCurrPage * mPageWidth;
        int gPos = 0;
        for (int i = 0; i < mCachedViews.length; i++) {
            gPos = (mCurrPage + i) - 1;
            if ((gPos >= 0) && (gPos < mPages)) {
                final View cachedView = mCachedViews[i];
                float trueX = (currX - scrollX + (i - 1) * mPageWidth);
                if (trueX < mPageWidth && trueX > -mPageWidth) {
                    prepareCard(cachedView);
                    Bitmap cache = cachedView == null ? null
                            : cachedView.getDrawingCache();
                    // A card whose drawing cache is still null is not painted this frame.
                    if (cache != null) {
                        canvas.drawBitmap(cache, trueX, 0, mPaint);
                    }
                }
            }
        }
    }

    private void mySmoothScrollTo(float x) {
        // Starts from the current offset, so the animation continues from wherever the drag left
        // the pages.
        mScroller.startScroll((int) mScrollX, 0, (int) (x - mScrollX), 0);
        mAnimationHandler.sendEmptyMessage(HANDLER_MSG_INVALIDATE);
    }

    private void myScrollTo(float x) {
        // Used by drags and moveToCard to move with no animation.
        mScrollX = x;
        postInvalidate();
        // An offset past the last page marks a pending onLastPage, delivered when the scroll
        // animation ends; any other offset clears it.
        isLoadNext = mScrollX > ((mPages - 1) * mPageWidth);
    }

    private void prepareCard(View card) {
        if (card == null) {
            return;
        }
        card.setDrawingCacheEnabled(true);
    }

    public void setActiveCard() {
        for (int i = 0; i < mCachedViews.length; i++) {
            if (mCachedViews[i] == null) {
                continue;
            }
            // Only the middle card stays clickable and focusable and is brought to front; its
            // neighbours lose both.
            setCardEnabled(mCachedViews[i], (i == MIDDLE_POSITION));
        }
    }

    private void setCardEnabled(View v, boolean bEnabled) {

        v.setClickable(bEnabled);
        v.setFocusable(bEnabled);

        if (bEnabled) {
            if (mListener != null) {
                mListener.onSlide(v);
            }
            bringChildToFront(v);
        }
        v.postInvalidate();
    }


    private View getView(int position, View convertView) {
        // No parent is passed. The view's own scroll is reset so a reused view starts at its
        // origin.
        View v = mAdapter.getView(position, convertView, null);
        v.scrollTo(0, 0);
        return v;

    }

    public int getCurrentPage() {
        synchronized (mViewSynchronizationLock) {
            return mCurrPage;
        }
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    }

    private float lx = 0;
    private float dx = 0f;

}
