/*
 * Runs the launch splash in one of two modes, chosen by the exit extra. On a normal start it shows
 * the bundled image and slides in a second image after 1700 ms. When that animation ends it shows
 * a downloaded splash picture if one exists, then after another 1700 or 2500 ms opens the main
 * tabs and finishes; a first run also opens the guide. All timing goes through one Handler whose
 * messages stopSplash clears, a left fling ends the wait at once, and a tap on the detail image
 * opens the target described by Tao800Application.startinfo. In exit mode nothing is scheduled:
 * the screen shows the picture and a toast, and Back closes it.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseAnalsActivity;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.models.GuangListObject;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class SplashActivity extends BaseAnalsActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, Animation.AnimationListener {

    private static final int SPLASH_ANIM_MSG_ID = 1;
    private static final int SPLASH_STOP_MSG_ID = 2;
    private static final int SPLASH_SHOW_GUIDE_ID = 3;
    /**
     * 1500 + 200 = 1700 ms: the delay before the slide animation and the guide, and also the wait
     * after the animation when no splash picture is loaded.
     */
    private static final int SPLASH_START_TIME = 1500 + 200;
    /**
     * 2000 + 500 = 2500 ms: the wait after the slide animation when a splash picture is shown,
     * leaving time to tap it.
     */
    private static final int SPLASH_STOP_TIME = 2000 + 500;

    private ImageView mSplashIv;
    private ImageView mDetailIv;
    private ImageView mSlideIv;
    private Animation mSlideAnim;
    // 手势识别类
    private GestureDetector mGesture;

    /**
     * True when opened through invoke with fromExit set; it decides every branch between the exit
     * screen and the normal launch.
     */
    private boolean fromExit; // 是否从退出结束进来的

    /**
     * Each case also drops queued duplicates of its own message id.
     */
    private Handler mSplashHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SPLASH_ANIM_MSG_ID:
                    mSlideIv.setVisibility(View.VISIBLE);
                    mSlideIv.startAnimation(mSlideAnim);
                    removeMessages(SPLASH_ANIM_MSG_ID);
                    break;
                case SPLASH_STOP_MSG_ID:
                    stopSplash();
                    removeMessages(SPLASH_STOP_MSG_ID);
                    break;
                case SPLASH_SHOW_GUIDE_ID:
                    GuideActivity.invoke(SplashActivity.this);
                    removeMessages(SPLASH_SHOW_GUIDE_ID);
                    break;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initExtra must come before initView, which branches on fromExit.
        super.onCreate(savedInstanceState);
        setEnableAutoAnalysis(true);
        setContentView(R.layout.dis_splash);
        initExtra();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exit screen asks for a second Back press; a normal launch flushes queued analytics
        // events instead.
        if (fromExit) {
            Tao800Util.showToast(this, "再按一次就退出" + getString(R.string.app_name));
        } else {
            Analytics.flush();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void initExtra() {
        Intent intent = getIntent();
        fromExit = intent.getBooleanExtra("exit", false);
    }

    private void showSplashBg() {
        // Called only when a splash picture is loaded: fades it in and shows the detail image, the
        // only tap target.
        mSplashIv.setImageDrawable(Tao800Application.mSplashPic);
        Animation alphaAnim = AnimationUtils.loadAnimation(this,
                R.anim.splash_alpha);
        mSplashIv.startAnimation(alphaAnim);
        mDetailIv.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mSlideIv = (ImageView) findViewById(R.id.iv_slide);
        mSplashIv = (ImageView) findViewById(R.id.iv_splash);
        mDetailIv = (ImageView) findViewById(R.id.iv_detail);
        mDetailIv.setOnClickListener(this);
        // 手势识别的类
        mGesture = new GestureDetector(this);
        if (fromExit) {
            // Exit mode schedules nothing; it shows the downloaded picture with its tappable
            // detail image when one exists, otherwise the bundled splash, and waits for Back.
            if (Tao800Application.mSplashPic == null) {
                mSplashIv.setImageResource(R.drawable.splash);
            } else {
                mDetailIv.setVisibility(View.VISIBLE);
                mSplashIv.setImageDrawable(Tao800Application.mSplashPic);
            }
        } else {
            Settings.init(this);
            // 滑动动画
            mSlideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left);
            mSlideAnim.setAnimationListener(this);

            // An empty has_guide preference marks a first run; the guide message is queued before
            // the slide message with the same 1700 ms delay, so it is handled first.
            String has_guide = PreferencesUtils.getString("has_guide");
            if (TextUtils.isEmpty(has_guide)) {
                mSplashHandler.sendEmptyMessageDelayed(SPLASH_SHOW_GUIDE_ID,
                        SPLASH_START_TIME);
            }

            // The slide image stays hidden until SPLASH_ANIM_MSG_ID shows and animates it; the end
            // of that animation then sets the stop timing in onAnimationEnd.
            mSlideIv.setVisibility(View.GONE);
            mSplashIv.setImageResource(R.drawable.splash);
            mSplashHandler.sendEmptyMessageDelayed(SPLASH_ANIM_MSG_ID,
                    SPLASH_START_TIME);

        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on a normal launch; in exit mode it drops the cached start info and
        // picture, logs the ce event and flushes analytics before closing.
        if (fromExit) {// 退结束
            Tao800Application.startinfo = null;
            Tao800Application.mSplashPic = null;
            Analytics.onEvent(this, "ce");
            Analytics.flush();
            super.onBackPressed();
        }
    }

    private void stopSplash() {
        // Clearing every pending message first stops a queued guide, slide or second stop message
        // from firing after the main tabs open.
        mSplashHandler.removeCallbacksAndMessages(null);
        MainTabActivity.invoke(SplashActivity.this);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    public static void invoke(Activity context, boolean fromExit) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("exit", fromExit); // 是否从退出结束进来的
        context.startActivity(intent);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Without a downloaded picture the wait stays 1700 ms; with one, the picture is shown and
        // the wait grows to 2500 ms.
        long stopTime = SPLASH_START_TIME;
        if (Tao800Application.mSplashPic != null) {
            showSplashBg();
            stopTime = SPLASH_STOP_TIME;
        }
        mSplashHandler.sendEmptyMessageDelayed(SPLASH_STOP_MSG_ID, stopTime);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A fling counts when it moves more than 100 px to the left at a horizontal speed above
        // 200; going from x 400 to 250 at -300 gives 150 and 300, so the splash stops at once.
        if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
            mSplashHandler.sendEmptyMessage(SPLASH_STOP_MSG_ID);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity is the detector's own listener, and only onFling acts on what arrives here.
        return mGesture.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v == mDetailIv) {
            // A tap does nothing without start info; otherwise the pending stop message is removed
            // so the timer cannot also open the main tabs, and the start info's type picks the
            // target.
            if (Tao800Application.startinfo != null) {
                mSplashHandler.removeMessages(SPLASH_STOP_MSG_ID);
                switch (Tao800Application.startinfo.type) {
                    // Types 0 and 1 open the wap URL in a web view and do not start the main tabs.
                    case 0:
                    case 1:
                        CommonWebViewActivity
                                .invoke(SplashActivity.this, Tao800Util
                                                .getStandardUrlForAction(Tao800Application.startinfo.wapUrl),
                                        Tao800Application.startinfo.title, true);
                        break;
                    case 2:
                        MainTabActivity.invoke(SplashActivity.this);
                        // Most types start the main tabs first and open their target on top of
                        // them.
                        CategoryActivity.invoke(this,
                                Tao800Application.startinfo.value);
                        break;
                    case 3:
                        MainTabActivity.invoke(this);
                        IntegralConfirmActivity
                                .invoke(this,
                                        1,
                                        Tao800Application.startinfo.value);
                        break;
                    case 4:
                        MainTabActivity.invoke(this);
                        IntegralConfirmActivity
                                .invoke(this,
                                        0,
                                        Tao800Application.startinfo.value);
                        break;
                    case 5:
                        MainTabActivity.invoke(this);
                        SignActivity.invoke(this);
                        break;
                    case 6:
                        // Types 6 to 8 only open the main tabs on a given tab, passing 1 for type
                        // 6 and 0 for type 7.
                        MainTabActivity.invoke(this, MainTabActivity.TAB_JIFEN, 1);
                        break;
                    case 7:
                        MainTabActivity.invoke(this, MainTabActivity.TAB_JIFEN, 0);
                        break;
                    case 8:
                        MainTabActivity.invoke(this, MainTabActivity.TAB_ZHI);
                        break;
                    case 9:
                        MainTabActivity.invoke(this);
                        ZhiDealsActivity
                                .invoke(SplashActivity.this, new GuangListObject(
                                        Tao800Application.startinfo.value,
                                        Tao800Application.startinfo.title));
                        break;
                    case 10: // 热门专题
                        // Type 10 opens only the hot topic screen, whose finish opens the main
                        // tabs later.
                        SpecialTopicActivity
                                .invoke(this, Tao800Application.startinfo.id,
                                        Tao800Application.startinfo.title,
                                        Tao800Application.startinfo.detail,
                                        Tao800Application.startinfo.imgLittleUrl,
                                        Tao800Application.startinfo.value,
                                        Tao800Application.startinfo.showModel);
                        break;
                    default:
                        break;
                }
                // Every tap with start info, unknown types included, logs lp with the start info
                // id and closes the splash.
                Analytics.onEvent(this, "lp", "d:"
                        + Tao800Application.startinfo.id);
                finish();
            }
        }
    }


}
