/*
 * Builds a row of radio-button tabs above a sliding indicator and keeps them in step with a
 * ViewPager. initPropertyData sizes the tabs from the page list and the screen width, inflates one
 * button per page and lays them out with separators between them. Checking a tab turns the pager
 * to the page matching the button's id, while indicatorTranslate moves the indicator as the pager
 * scrolls. setPageViewPager must be called before any tab is checked or initChecked fires.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    private IndicatorView mIndicator;
    private HorizontalScrollView mHorizontalScrollView;
    private RadioGroup mTabGroup;
    private LayoutInflater mInflater;
    private List<RadioButton> radioButtonList;
    private ViewPager mViewPager;
    private List<FragmentProperty> mFragmentPropertyList;
    /**
     * Number of tabs that share the screen width: the page count, capped at four.
     */
    private int MAX_TABS_IN_SCREEN;//每页最多显示4个tab
    private float mCurrentScrollX;
    private int PAGE_TAB_WIDTH;
    private Activity mContext;
    private int mScreenWidth = ScreenUtil.WIDTH;

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The view must be created with an Activity context, because the context is cast to
        // Activity here.
        mContext = (Activity) getContext();
        mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.pager_indicator_view, this);
        ScreenUtil.setDisplay(mContext);
        radioButtonList = new ArrayList<RadioButton>();
        mFragmentPropertyList = new ArrayList<FragmentProperty>();
        mTabGroup = (RadioGroup) v.findViewById(R.id.tab_content);
        mIndicator = (IndicatorView) v.findViewById(R.id.indicatorView);
    }

    public void setScreenWidth(int ScreenWidth) {
        mScreenWidth = ScreenWidth;
    }

    public void setTabBackColor(int colorId) {
        mTabGroup.setBackgroundResource(colorId);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

    }

    private void initTabValue() {
        // Example: with 6 pages and a width of 1080, four tabs fit, each 270 wide; with 2 pages
        // each tab is 540 wide.
        MAX_TABS_IN_SCREEN = mFragmentPropertyList.size() > 3 ? 4 : mFragmentPropertyList.size();
        PAGE_TAB_WIDTH = mScreenWidth / MAX_TABS_IN_SCREEN;
        // The indicator receives the same tab width and count, so its bar lines up with the
        // buttons.
        mIndicator.setPageWidthAndCounts(PAGE_TAB_WIDTH, MAX_TABS_IN_SCREEN);
        radioButtonList.clear();
        for (int i = 0; i < mFragmentPropertyList.size(); i++) {
            RadioButton RbNew = (RadioButton) mInflater
                    .inflate(R.layout.hor_scrollpage_tab_item, null);
            // The button id equals the page index, which onCheckedChanged uses to pick the pager
            // page.
            RbNew.setId(i);
            RbNew.setText(mFragmentPropertyList.get(i).title);
            RbNew.setLayoutParams(new ViewGroup.LayoutParams(PAGE_TAB_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
            // This view listens for checked changes on every tab, and that listener is what drives
            // the pager.
            RbNew.setOnCheckedChangeListener(this);
            radioButtonList.add(RbNew);
        }
    }

    private void initTabs() {
        mTabGroup.removeAllViews();
        for (int i = 0; i < mFragmentPropertyList.size(); i++) {
            mTabGroup.addView(radioButtonList.get(i));
            // A separator goes between tabs but not after the last one, so the group holds buttons
            // and separators in alternation.
            if (i < mFragmentPropertyList.size() - 1) {
                RelativeLayout iv = (RelativeLayout) mInflater.inflate(R.layout.tab_separate_img, null);
                mTabGroup.addView(iv);
            }
        }
    }

    public List<RadioButton> getRadioButtonList() {
        return radioButtonList;
    }

    public void setPageViewPager(ViewPager viewpager) {
        this.mViewPager = viewpager;
    }

    /**
     * Replaces the page list and rebuilds every tab, so buttons and listeners from an earlier call
     * are discarded.
     */
    public void initPropertyData(List<FragmentProperty> propertyList) {
        this.mFragmentPropertyList = propertyList;
        initTabValue();
        initTabs();
    }

    /**
     * 默认选中tab
     *
     * @param initIndex
     */
    public void initChecked(final int initIndex) {
        // Checking is delayed by 100 ms; by then the tabs must exist and the pager must be set.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                radioButtonList.get(initIndex).setChecked(true);
                mViewPager.setCurrentItem(initIndex);
            }
        }, 100l);
        LogUtil.d("onResume....mViewPager..setCurrentItem..." + initIndex);
    }

    public void setTabTitles(int position, String title) {
        radioButtonList.get(position).setText(title);
    }

    public void setTabCheck(int position) {
        radioButtonList.get(position).setChecked(true);
    }

    public void indicatorTranslate(int position, float positionOffset) {
        mIndicator.translateView(position, positionOffset);
    }

    /**
     * Example with 6 pages and four tabs per screen: forward, position 2 returns early (4 <= 4,
     * neither last nor second-last), while position 4 moves the indicator because it is
     * second-last; in the opposite direction only the second-last position, here 4, returns early.
     */
    public void indicatorTranslate(boolean isOpposite, int position, float positionOffset) {
        boolean isLastIndex = position == mFragmentPropertyList.size() - 1;//末尾
        boolean isSecondLastIndex = position == mFragmentPropertyList.size() - 2;//末尾前一个
        if (isOpposite) {
            if (MAX_TABS_IN_SCREEN <= position + 2 && !isLastIndex && isSecondLastIndex) {
                return;
            }
            mIndicator.translateView(position, positionOffset, isLastIndex, isSecondLastIndex);
        } else {
            if (MAX_TABS_IN_SCREEN <= position + 2 && !isLastIndex && !isSecondLastIndex) {
                return;
            }
            mIndicator.translateView(position, positionOffset, isLastIndex, isSecondLastIndex);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            // The id is the page index given in initTabValue; an id outside the list makes get
            // throw, which the catch below logs.
            int id = buttonView.getId();
            try {
                if (radioButtonList == null || radioButtonList.size() <= 0 || radioButtonList.get(id) == null) {
                    return;
                }
                // Selecting the page here means that checking a tab from code, as setTabCheck and
                // initChecked do, also turns the pager.
                mViewPager.setCurrentItem(id);
                mCurrentScrollX = radioButtonList.get(id).getLeft();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

}
