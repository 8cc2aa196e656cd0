/*
 * Wraps a screen's content in a RelativeLayout that stacks a title bar at the top, the content
 * view below it, and a load-status overlay over the same area as the content. Callers set up the
 * title bar through the setButtonTypeAndInfo overloads, where -1 means no icon for a slot. They
 * drive the overlay through setLoadStats with one of the status constants. The view fields are
 * looked up once in the constructor, so every other method relies on the inflated layouts holding
 * those ids.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class BaseLayout extends RelativeLayout {
    /**
     * Used only for showing toasts in setLoadStats.
     */
    private Context mContext;
    /** load stats start **/
    /** 加载完毕,正常显示 **/
    public static final int LOADED_OK = 0;
    /** 正在加载 **/
    public static final int LOADING_PROGRESS = 1;
    /** 加载失败,未能解析,且本地无缓存 **/
    public static final int LOAD_FAILURE_NO_CACHE = 2;
    /** 加载失败,但本地有缓存 **/
    public static final int LOAD_FAILURE_HAS_CACHE = 3;
    /** 加载完毕,但数据为空 **/
    public static final int LOADED_NO_DATA = 4;
    /** 加载完毕,但解析数据发生错误 **/
    public static final int LOAD_HANDLER_ERR = 5;
    /**
     * Title bar views, looked up in the constructor; each Rl field is the clickable area whose
     * clickability is switched together with the matching Tv field.
     */
    public TextView leftTv, rightTv, searchTv, tvInfo;
    public RelativeLayout leftRl, rightRl, searchRl;
    /**
     * Parts of the load-status overlay; setLoadStats leaves at most one of the three visible.
     */
    public ImageView loadedNoData;
    public ProgressBar loadIngPb;
    public RelativeLayout loadFailure;


    /**
     * Takes either a layout id or a ready-made view for the content: when inView is non-null,
     * main_ID is ignored.
     */
    public BaseLayout(Context context, int main_ID, View inView) {
        super(context);
        mContext = context;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout.LayoutParams rl1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated with a null parent, so the title bar's size comes from rl1 rather than from its
        // root layout attributes.
        View top = layoutInflater.inflate(R.layout.base_layout, null);
        rl1.addRule(ALIGN_PARENT_TOP);
        addView(top, rl1);

        RelativeLayout.LayoutParams rl2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The content and the overlay are both placed below the view with id layerTitleBar, and
        // the same params object is reused for both.
        rl2.addRule(BELOW, R.id.layerTitleBar);

        View main;

        if (inView == null) {
            main = layoutInflater.inflate(main_ID, null);
        } else {
            main = inView;
        }
        addView(main, rl2);

        View loadView = layoutInflater.inflate(R.layout.load_data_stats, null);
        // Added after the content so it is drawn on top of it, letting the progress, empty and
        // failure views cover the content area.
        addView(loadView, rl2);

        // The lookups run after all three layouts are attached, since findViewById searches this
        // whole tree.
        leftTv = (TextView) findViewById(R.id.title_left_tv);
        rightTv = (TextView) findViewById(R.id.title_right_tv);
        tvInfo = (TextView) findViewById(R.id.titleText);
        searchTv = (TextView) findViewById(R.id.title_search_tv);
        loadedNoData = (ImageView) findViewById(R.id.loaded_no_data);
        loadIngPb = (ProgressBar) findViewById(R.id.pb_loading);
        loadFailure = (RelativeLayout) findViewById(R.id.load_failure);
        leftRl = (RelativeLayout) findViewById(R.id.title_left_rl);
        rightRl = (RelativeLayout) findViewById(R.id.title_right_rl);
        searchRl = (RelativeLayout) findViewById(R.id.title_search_rl);
    }

    public void setButtonTypeAndInfo(int leftTvBg, String middleTv,
            int rightTvBg) {
        // Every call starts from a blank bar: the slots are hidden and not clickable, so a slot
        // passed as -1 stays hidden, and setTitle then shows the title again. searchTv's
        // visibility is left as it was, although searchRl is made non-clickable.
        leftTv.setVisibility(View.INVISIBLE);
        rightTv.setVisibility(View.INVISIBLE);
        tvInfo.setVisibility(View.INVISIBLE);
        leftRl.setClickable(false);
        rightRl.setClickable(false);
        searchRl.setClickable(false);

        setTitle(middleTv);
        // A value other than -1 is a drawable resource used as the button background, with its
        // text cleared. Example: (icon, "Home", -1) shows the left icon and the title and leaves
        // the right slot hidden.
        if (leftTvBg != -1) {
            leftTv.setText("");
            leftTv.setBackgroundResource(leftTvBg);
            leftTv.setVisibility(View.VISIBLE);
            leftRl.setClickable(true);
        }
        if (rightTvBg != -1) {
            rightTv.setText("");
            rightTv.setBackgroundResource(rightTvBg);
            rightTv.setVisibility(View.VISIBLE);
            rightRl.setClickable(true);
        }

    }

    public void setButtonTypeAndInfo(int leftTvId, String middleTv,
            int rightTvBg, String leftStr, String rightStr) {
        // Text is applied after the icon setup. A non-empty leftStr or rightStr therefore shows
        // its slot even when its resource was -1, and when both are given the text sits on top of
        // the background.
        setButtonTypeAndInfo(leftTvId, middleTv, rightTvBg);
        if (!TextUtils.isEmpty(leftStr)) {
            leftTv.setText(leftStr);
            leftTv.setVisibility(View.VISIBLE);
            leftRl.setClickable(true);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            rightTv.setText(rightStr);
            rightTv.setVisibility(View.VISIBLE);
            rightRl.setClickable(true);
        }
    }

    public void setButtonTypeAndInfo(int leftTvId, String middleTv,
            int rightTvBg, int searchTvBg) {
        // Same reset as the three-argument form, but this one also hides searchTv and sets up the
        // search slot from searchTvBg.
        leftTv.setVisibility(View.INVISIBLE);
        rightTv.setVisibility(View.INVISIBLE);
        tvInfo.setVisibility(View.INVISIBLE);
        searchTv.setVisibility(View.INVISIBLE);
        leftRl.setClickable(false);
        rightRl.setClickable(false);
        searchRl.setClickable(false);

        setTitle(middleTv);
        if (leftTvId != -1) {
            leftTv.setText("");
            leftTv.setBackgroundResource(leftTvId);
            leftTv.setVisibility(View.VISIBLE);
            leftRl.setClickable(true);
        }
        if (rightTvBg != -1) {
            rightTv.setText("");
            rightTv.setBackgroundResource(rightTvBg);
            rightTv.setVisibility(View.VISIBLE);
            rightRl.setClickable(true);
        }
        if (searchTvBg != -1) {
            searchTv.setText("");
            searchTv.setBackgroundResource(searchTvBg);
            searchTv.setVisibility(View.VISIBLE);
            searchRl.setClickable(true);
        }
    }

    public void setButtonTypeAndInfo(int leftTvBg, String middleTv,
            int rightTvBg, String leftStr, String rightStr, int searchTvBg) {
        // Text overrides the icons here in the same way as in the five-argument form.
        setButtonTypeAndInfo(leftTvBg, middleTv, rightTvBg, searchTvBg);
        if (!TextUtils.isEmpty(leftStr)) {
            leftTv.setText(leftStr);
            leftTv.setVisibility(View.VISIBLE);
            leftRl.setClickable(true);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            rightTv.setText(rightStr);
            rightTv.setVisibility(View.VISIBLE);
            rightRl.setClickable(true);
        }
    }

    /**
     * Values that match no constant fall to default and hide every indicator, just as LOADED_OK
     * does.
     */
    public void setLoadStats(int loadStats) {
        switch (loadStats) {
        case LOADED_OK:
            loadIngPb.setVisibility(View.GONE);
            loadedNoData.setVisibility(View.GONE);
            loadFailure.setVisibility(View.GONE);

            break;
        case LOADED_NO_DATA:
            loadIngPb.setVisibility(View.GONE);
            loadedNoData.setVisibility(View.VISIBLE);
            loadFailure.setVisibility(View.GONE);

            break;
        // The content stays on screen, so the overlay is hidden and only the label_net_error toast
        // reports the failure.
        case LOAD_FAILURE_HAS_CACHE:
            loadIngPb.setVisibility(View.GONE);
            loadedNoData.setVisibility(View.GONE);
            loadFailure.setVisibility(View.GONE);
            Tao800Util.showToast(mContext, R.string.label_net_error);

            break;
        case LOAD_FAILURE_NO_CACHE:
            loadIngPb.setVisibility(View.GONE);
            loadedNoData.setVisibility(View.GONE);
            // Only this state shows the failure panel, which is the click target set by
            // setOnLoadErrorListener.
            loadFailure.setVisibility(View.VISIBLE);
            break;
        case LOAD_HANDLER_ERR:
            loadIngPb.setVisibility(View.GONE);
            loadedNoData.setVisibility(View.GONE);
            loadFailure.setVisibility(View.GONE);
            Tao800Util.showToast(mContext, R.string.label_data_error);
            break;
        case LOADING_PROGRESS:
            loadIngPb.setVisibility(View.VISIBLE);
            loadedNoData.setVisibility(View.GONE);
            loadFailure.setVisibility(View.GONE);

            break;

        default:
            loadIngPb.setVisibility(View.GONE);
            loadedNoData.setVisibility(View.GONE);
            loadFailure.setVisibility(View.GONE);
            break;
        }

    }

    public void setTitle(String title) {
        tvInfo.setVisibility(View.VISIBLE);

        // The SPANNABLE buffer type lets spans on the shown text be changed later.
        tvInfo.setText(title, TextView.BufferType.SPANNABLE);
    }

    /**
     * Called when the failure panel is tapped.
     */
    public interface OnLoadErrorListener {
        public void onAgainRefresh();
    }

    /**
     * Each call replaces the click listener on load_failure. The panel takes taps only while it is
     * visible, which setLoadStats allows only for LOAD_FAILURE_NO_CACHE.
     */
    public void setOnLoadErrorListener(final OnLoadErrorListener listener) {
        findViewById(R.id.load_failure).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        listener.onAgainRefresh();
                    }
                });
    }
}
