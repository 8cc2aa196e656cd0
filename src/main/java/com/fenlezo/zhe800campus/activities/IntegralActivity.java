/*
 * Shows the user's points at the top and two pages of IntegralListFragment in a ViewPager,
 * switched by a CommonCheckBtn labelled 0元换购 and 积分抽奖. mCheckFlag holds the selected page index
 * and is set from saved state, the integral_flag intent extra, onParentNewCheck and page
 * selection. initData applies mCheckFlag to the button, the pager and the indicator. The score is
 * fetched again on every resume while logged in, and isLoadScore prevents overlapping requests.
 * Retrying after a load error and selecting a page both act on the current fragment through
 * mIntegralFragments.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.CommonCheckBtn;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.fragments.IntegralListFragment;
import com.fenlezo.zhe800campus.models.FragmentProperty;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         积分界面
 */
public class IntegralActivity extends BaseContainerActivity implements ViewPager.OnPageChangeListener, BaseLayout.OnLoadErrorListener {
    private IntegralPageAdapter mIntegralPageAdapter;
    private TextView mScore;
    private ProgressBar mIntegralBar;
    private ViewPager mIntegralViewPager;
    private CommonCheckBtn mCheckBtn;

    public IntegralListFragment[] mIntegralFragments;
    /**
     * Selected page index: 0 for the first button, 1 for the second.
     */
    public int mCheckFlag = 0;
    public List<FragmentProperty> mFragmentProperties;
    /**
     * Last ViewPager scroll state, used to decide whether onPageSelected should snap the
     * indicator.
     */
    private int mScrollState;
    private boolean isLoadScore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_integral);
        setTitleBar(-1, getString(R.string.bottom_ingetral), R.drawable.btn_right_bg, "", "积分明细");
        if(savedInstanceState != null){
        	// Saved state is read first and initExtra runs after it, so a non-empty integral_flag
        	// extra wins. A non-numeric extra makes Integer.parseInt throw.
        	mCheckFlag = savedInstanceState.getInt("integral_save");
        }
        initExtra();
        initFragmentProperty();
        initView();
        initData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        loadUserScore();
    }	
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Stores the page actually shown, not just the last flag set, so the recreated screen
    	// returns to it.
    	mCheckFlag = mIntegralViewPager.getCurrentItem();
    	outState.putInt("integral_save", mCheckFlag);
    	super.onSaveInstanceState(outState);
    }
    
	private void initExtra() {
		Intent intent = getIntent();
		if(intent != null) {
			String temp = intent.getStringExtra("integral_flag");
			LogUtil.d("temp...." + temp);
			if(!TextUtils.isEmpty(temp)) {
				mCheckFlag = Integer.parseInt(temp);
			}
			
		}
	}

	/**
	 * Lets an outer screen pick a page; for example, position 1 checks the second button, moves
	 * the pager there and snaps the indicator.
	 */
	public void onParentNewCheck(int position) {
		mCheckFlag = position;
		initData();
	}

	private void initFragmentProperty() {
		mFragmentProperties = new ArrayList<FragmentProperty>();
		FragmentProperty property = new FragmentProperty();
		property.postition = 0;
		mFragmentProperties.add(property);
		FragmentProperty p = new FragmentProperty();
		p.postition = 1;
		mFragmentProperties.add(p);
		// One fragment slot per property, two here. getItem does not fill these slots, so readers
		// check for null.
		mIntegralFragments = new IntegralListFragment[mFragmentProperties.size()];
	}
	
	private void initView() {
		baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
		mIntegralPageAdapter = new IntegralPageAdapter(this);
		mScore = (TextView) findViewById(R.id.tv_my_integral);
		mIntegralBar = (ProgressBar) findViewById(R.id.integral_refresh_progress);
		mIntegralViewPager = (ViewPager) findViewById(R.id.integral_viewPager);
		mCheckBtn = (CommonCheckBtn) findViewById(R.id.common_btn);
		mCheckBtn.setCheckBtnText("0元换购", "积分抽奖");
		mIntegralViewPager.setAdapter(mIntegralPageAdapter);
		mCheckBtn.setViewPager(mIntegralViewPager);
		baseLayout.setOnLoadErrorListener(this);
		mIntegralViewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		mCheckBtn.check(mCheckFlag);
		mIntegralViewPager.setCurrentItem(mCheckFlag);
		mCheckBtn.indicatorTranslate(true, mCheckFlag, 0f);
		LogUtil.d("onResume...initChecked....IntegralActivity..." + mCheckFlag);
		
	}

	public void setBaseLayoutState(int state) {
		baseLayout.setLoadStats(state);
	}

	// 获取积分
	private void loadUserScore() {

		if (Session2.isLogin()) {
			findViewById(R.id.lay_my_integral).setVisibility(View.VISIBLE);
			// Skips a new request while one is pending; the callback clears the flag.
			if (!isLoadScore)
				getUserScore();
		} else {
			findViewById(R.id.lay_my_integral).setVisibility(View.GONE);
		}
	}

	private void getUserScore() {
		isLoadScore = true;
		mScore.setVisibility(View.GONE);
		mIntegralBar.setVisibility(View.VISIBLE);
		new IntegralOperate().getUserIntegral(this,
				new IntegralOperate.IntegralCallBack() {

					@Override
					public void onIntegralBackListener(String integral) {
						mIntegralBar.setVisibility(View.GONE);
						mScore.setVisibility(View.VISIBLE);
						LogUtil.d("ICallback...........integral");
						isLoadScore = false;
						// An empty result shows 获取积分失败 in place of the score.
						if (!TextUtils.isEmpty(integral))
							mScore.setText(integral);
						else {
							mScore.setText("获取积分失败");
						}

					}

				});

	}

    @Override
    public void onAgainRefresh() {
        int position = mIntegralViewPager.getCurrentItem();
        if (mIntegralPageAdapter.getFragment(position) != null) {
            mIntegralPageAdapter.getFragment(position).loadFragmentAgain();
        }
    }
    @Override
    public void onBackPressed(){
        // When this screen is hosted inside a parent activity, the parent handles back first; this
        // screen then finishes either way.
        if (getParent() != null) {
            getParent().onBackPressed();
        }
        finish();
    }

    @Override
    protected void handleTitleBarEvent(int event) {
        switch (event) {
            // Event 4 is the 积分明细 button: logged-in users see their point details, and others are
            // sent to login.
            case 4:
            	if(Session2.isLogin()) {
            		UserIntegrationActivity.invoke(IntegralActivity.this);
            	}else {
            		UserLoginActivity.invoke(IntegralActivity.this);
            	}
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the live scroll offset to the indicator while a page is being dragged.
        mCheckBtn.indicatorTranslate(false, position, positionOffset);

    }

    @Override
    public void onPageSelected(int position) {
       
    	LogUtil.d("onResume...onPageSelected....integralActivity" + mCheckFlag+position);
    	mCheckFlag = position;
         mCheckBtn.check(mCheckFlag);
        // A page reloads from scratch only when its list adapter is empty, so revisiting a filled
        // page only resumes it.
        if (mIntegralPageAdapter.getFragment(position) != null) {
        	mIntegralPageAdapter.getFragment(position).onFragmentResume();
        	if(mIntegralPageAdapter.getFragment(position).getListAdapter().getCount() == 0) {
        		mIntegralPageAdapter.getFragment(position).initData(true, false, position);
        	}
        }
        // The indicator is snapped to the page here only when the pager is idle; otherwise
        // onPageScrolled keeps moving it.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
             mCheckBtn.indicatorTranslate(true, position, 0f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;

    }
    
    public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, IntegralActivity.class);
		activity.startActivity(intent);
	}

    class IntegralPageAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public IntegralPageAdapter(FragmentActivity activity) {
        	 super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        /**
         * Each page gets a new fragment built from its FragmentProperty, passed under
         * fragment_argments. The fragment manager calls this only when it holds no fragment for
         * that index.
         */
        @Override
        public Fragment getItem(int index) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment_argments", mFragmentProperties.get(index));
            IntegralListFragment fragment = (IntegralListFragment) Fragment.instantiate(mContext, IntegralListFragment.class.getName(), bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentProperties.size();
        }

        public IntegralListFragment getFragment(int position) {
            return mIntegralFragments[position];
        }
   
    }

}
