/*
 * A sliding on/off switch drawn from three bitmaps: an on background, an off background and a
 * thumb. Touches move mCurrentX, and onDraw picks the background and thumb position from it and
 * from mCurrentStats. A release on the right half of the on bitmap turns the switch on, and the
 * listener is notified only when the state actually changes.
 */
package com.fenlezo.zhe800campus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;

public class SlipButton extends View implements View.OnTouchListener {

    /**
     * True while a finger is down on the switch; the thumb then follows mCurrentX instead of
     * resting at one end.
     */
    private boolean mIsOnSlip;
    private boolean mCurrentStats;
    private Bitmap mBgOn;
    private Bitmap mBgOff;
    private Bitmap mBgSlip;
    private Rect mOn;
    private Rect mOff;
    private Matrix matrix;
    private Paint paint;
    private float mCurrentX;
    /**
     * Set by setChecked(true) so the next draw reloads mCurrentX from the slip-button width
     * dimension, once.
     */
    private boolean flag = false;
    private OnChangedListener mChangeListener;

    public SlipButton(Context context) {
        super(context);
        init();
    }


    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {

        matrix = new Matrix();
        paint = new Paint();

        mBgOn = BitmapFactory.decodeResource(getResources(), R.drawable.ic_on);
        mBgOff = BitmapFactory.decodeResource(getResources(), R.drawable.ic_off);
        mBgSlip = BitmapFactory.decodeResource(getResources(), R.drawable.ic_alpha);

        // mOn places the thumb at the left edge and mOff at the right edge of the off bitmap.
        // onDraw uses mOff.left when the state is true and mOn.left otherwise.
        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight());
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff.getWidth(), mBgSlip.getHeight());

        this.setOnTouchListener(this);
    }


    public boolean getCurrentState() {
        return mCurrentStats;
    }

    /**
     * 开关状态值设置
     *
     * @param check 开关状态对应的boolean 值
     */
    public void setChecked(boolean check) {
        // Changes state without invalidating or calling the listener, so the new state appears at
        // the next draw.
        if (check) {
            flag = true;
            mCurrentStats = true;
            mCurrentX = Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.size_width_slipbutton);
        } else {
            flag = false;
            mCurrentStats = false;
            mCurrentX = 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (flag) {
            mCurrentX = Tao800Application.getInstance().getResources().getDimensionPixelOffset(R.dimen.size_width_slipbutton);
            flag = false;
        }
        // The background flips at half the on bitmap's width, computed with integer division.
        if (mCurrentX < (mBgOn.getWidth() / 2)) {
            canvas.drawBitmap(mBgOff, matrix, paint);
        } else {
            canvas.drawBitmap(mBgOn, matrix, paint);
        }
        float left;

        if (mIsOnSlip) {
            if (mCurrentX >= mBgOn.getWidth()) {
                left = mBgOn.getWidth() - (mBgSlip.getWidth() / 2);
            } else {
                // Centres the thumb on the finger. Example: a 100 px on bitmap, a 40 px thumb and
                // a finger at 70 give 50, which the clamp below lowers to 60.
                left = mCurrentX - (mBgSlip.getWidth() / 2);
            }
        } else {
            if (mCurrentStats) {
                left = mOff.left;
            } else {
                left = mOn.left;
            }
        }

        if (left < 0) {
            left = 0;
        } else if (left > mBgOn.getWidth() - mBgSlip.getWidth()) {
            left = mBgOn.getWidth() - mBgSlip.getWidth();
        }
        canvas.drawBitmap(mBgSlip, left, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the on bitmap's bounds returns false without starting a slide.
                if (event.getX() > mBgOn.getWidth() || event.getY() > mBgOn.getHeight()) {
                    return false;
                }
                mIsOnSlip = true;
                mCurrentX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                mIsOnSlip = false;
                boolean lastChoose = mCurrentStats;
                // The new state comes only from where the finger lifts, whatever the starting
                // state.
                if (event.getX() >= (mBgOn.getWidth() / 2)) {
                    mCurrentStats = true;
                } else {
                    mCurrentStats = false;
                }
                if (lastChoose != mCurrentStats) {
                    if (mChangeListener != null) {
                        mChangeListener.onChanged(v, mCurrentStats);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsOnSlip = false;
                // A cancelled gesture keeps the previous state and resets mCurrentX to where
                // setChecked places it.
                setChecked(mCurrentStats);
                break;
            default:
                break;
        }
        // Every handled event triggers a redraw and is consumed.
        invalidate();
        return true;
    }


    public void setOnChangedListener(OnChangedListener l) {
        mChangeListener = l;
    }

    public interface OnChangedListener {
        void onChanged(View v, boolean currentStats);
    }


}
