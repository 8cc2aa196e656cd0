/*
 * Base for activities that live inside a BaseLayout, the container supplying the title bar and
 * load-state views. setView must run before the title or state helpers are used, since it creates
 * baseLayout and wires clicks on the left, right, search and title areas. Those clicks are turned
 * into numeric codes for the subclass's handleTitleBarEvent, or for handleTitleSearchBarEvent.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.os.Bundle;
import android.view.View;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public abstract class BaseContainerActivity extends BaseAnalsActivity implements
        View.OnClickListener {
    /**
     * Null until setView runs; the setTitleBar overloads tolerate that, while setTitleName and
     * getTitleName do not.
     */
    protected BaseLayout baseLayout;

    /**
     * setTheme has to come before super.onCreate so the chosen theme applies when the window is
     * built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 低内存手机的activity切换不用进入动画
        if (Tao800Util.isThresholdMemory()) {
            setTheme(R.style.ContentOverlayNoAnimation);
        } else {
            setTheme(R.style.ContentOverlay);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // On a low-memory signal, the shared image fetcher's cache is flushed before the platform
        // handler runs.
        Tao800Application.imageFetcher.flushCache();
        super.onLowMemory();
    }


    //=================================  点击事件  处理  =================================//
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_rl:
                handleTitleBarEvent(3);
                break;
            case R.id.title_right_rl:
                handleTitleBarEvent(4);
                break;
            case R.id.title_search_rl:
                handleTitleSearchBarEvent(6);
                break;
            case R.id.titleText:
                handleTitleBarEvent(5);
                break;
            default:
                break;
        }
    }

    /**
     * 处理顶部按钮的点击事件
     *
     * @param id 按钮Type
     */
    protected abstract void handleTitleBarEvent(int id);

    protected void handleTitleSearchBarEvent(int id) {}


    /**
     * 设置顶部按钮方法
     *
     * @param left  左边按钮
     * @param title 标题
     * @param right 右边按钮
     */
    protected void setTitleBar(int left, String title, int right) {
        // Silently does nothing before setView, so calling it early loses the title settings.
        if (baseLayout != null)
            baseLayout.setButtonTypeAndInfo(left, title, right);
    }

    protected void setTitleBar(int left, String title, int right, int searchbtn) {
        if (baseLayout != null)
            baseLayout.setButtonTypeAndInfo(left, title, right, searchbtn);
    }

    protected void setTitleBar(int left, String title, int right, String leftText, String dingdanTitle) {
        if (baseLayout != null)
            baseLayout.setButtonTypeAndInfo(left, title, right, leftText, dingdanTitle);
    }

    protected void setTitleBar(int left, String title, int right, String leftText, String dingdanTitle, int searchbtn) {
        if (baseLayout != null)
            baseLayout.setButtonTypeAndInfo(left, title, right, leftText, dingdanTitle, searchbtn);
    }

    /**
     * 提供给外部直接设置Title的方法
     *
     * @param title title
     */
    protected void setTitleName(String title) {
        baseLayout.setTitle(title);
    }

    /**
     * 获得标题
     */
    protected String getTitleName() {
        // Reads the text currently shown in the title view rather than a stored value.
        return baseLayout.tvInfo.getText().toString();
    }

    protected void setView(int layoutID) {
        // The layout-id form passes a null view; the view form below passes id 0, so BaseLayout
        // gets one source or the other.
        baseLayout = new BaseLayout(this, layoutID, null);
        setContentView(baseLayout);
        registOnClickListener();
    }

    protected void setView(View layoutView) {
        baseLayout = new BaseLayout(this, 0, layoutView);
        setContentView(baseLayout);
        registOnClickListener();
    }

    private void registOnClickListener() {
        baseLayout.leftRl.setOnClickListener(this);
        baseLayout.rightRl.setOnClickListener(this);
        baseLayout.tvInfo.setOnClickListener(this);
        baseLayout.searchRl.setOnClickListener(this);
    }

}
