/*
 * Shows the signed-in user's point balance above a four-tab pager of point records, the last tab
 * holding expired points. onCreate restores the saved tab, builds the tab list (which also sizes
 * the fragment array) and wires the indicator and pager, then onResume fetches the balance over
 * the network. Pager callbacks keep the indicator in step with swipes and load a tab's list the
 * first time it is shown empty. The inner adapter and the page callbacks share the tab list and
 * the fragment array kept on the activity.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PageIndicatorView;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.fragments.ExpiredIntegrationFragment;
import com.fenlezo.zhe800campus.fragments.IntegrationDetailFragment;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserIntegrationActivity extends BaseContainerActivity implements ViewPager.OnPageChangeListener, BaseLayout.OnLoadErrorListener{

	private TextView mScoreTv;
	private TextView mExpiredTipTv;
	public  int 	 mCurrentPage;
	private ViewPager mViewPager;
	private IntegrationListAdapter mAdapter ;
	private PageIndicatorView mPageIndicatorView;
	private ProgressBar mIntegralBar;
	/**
	 * True while a balance request is pending; it stops onResume from sending a second request
	 * before the callback clears it.
	 */
	private boolean isLoadScore;
	
	private List<FragmentProperty> mFragmentPropertyList;
	/**
	 * Sized to the tab count in getPropertyTabs; the adapter's getFragment reads slots from it,
	 * and a null slot means onPageSelected does nothing for that tab.
	 */
	public  Fragment[] mIntegrationFragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_user_integration);
		setTitleBar(R.drawable.ic_global_back, "我的积分", R.drawable.btn_right_bg, "", "积分攻略");
		
		// Restored before initView so the indicator starts on the tab the user last had open.
		if(savedInstanceState != null)
			mCurrentPage = savedInstanceState.getInt("integral_detail_save");
		
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isLoadScore){
			getUserScore();
		}
	};
	private void initView() {
		mScoreTv = (TextView) findViewById(R.id.tv_score);
		mExpiredTipTv =(TextView) findViewById(R.id.tv_history_score_tip);
		mIntegralBar =(ProgressBar) findViewById(R.id.integral_refresh_progress);
		mViewPager 	= (ViewPager)findViewById(R.id.integration_viewPager);
		mAdapter 	= new IntegrationListAdapter(this);
		
		mPageIndicatorView = (PageIndicatorView) findViewById(R.id.btn_page_indicator);
		mPageIndicatorView.setScreenWidth(ScreenUtil.WIDTH-ScreenUtil.dip2px(this, 21));
		// getPropertyTabs must run before the adapter is asked for pages, because it fills the
		// list the adapter counts and allocates the fragment array.
		mPageIndicatorView.initPropertyData(getPropertyTabs());
		mPageIndicatorView.setPageViewPager(mViewPager);
		mPageIndicatorView.initChecked(mCurrentPage);
		mPageIndicatorView.indicatorTranslate(mCurrentPage, 0);
		mViewPager.setAdapter(mAdapter);
	}

	private void registerListener() {
		baseLayout.setOnLoadErrorListener(this);
		mViewPager.setOnPageChangeListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The pager is read here instead of trusting mCurrentPage, so the saved tab is whatever is
		// showing when the state is saved.
		mCurrentPage = mViewPager.getCurrentItem();
		outState.putInt("integral_detail_save", mCurrentPage);
		super.onSaveInstanceState(outState);
	}
	
	private List<FragmentProperty> getPropertyTabs(){
		// Positions 0 to 2 become detail-record tabs and position 3, the last, becomes the
		// expired-points tab, matching the branches in getItem and onPageSelected.
		mFragmentPropertyList = new ArrayList<FragmentProperty>(4);

		FragmentProperty property1 = new FragmentProperty();
		property1.postition=0;
		property1.title="全部记录";
		mFragmentPropertyList.add(property1);
		
		FragmentProperty property2 = new FragmentProperty();
		property2.postition=1;
		property2.title="收入记录";
		mFragmentPropertyList.add(property2);
		
		FragmentProperty property3 = new FragmentProperty();
		property3.postition=2;
		property3.title="支出记录";
		mFragmentPropertyList.add(property3);
		
		FragmentProperty property4 = new FragmentProperty();
		property4.postition=3;
		property4.title="过期积分";
		mFragmentPropertyList.add(property4);
		
		mIntegrationFragments = new Fragment[mFragmentPropertyList.size()];
		
		return mFragmentPropertyList;
	}
	
	@Override
	public void onAgainRefresh() {}
	
	public void setBaseLayoutState(int state) {
		baseLayout.setLoadStats(state);
	}

	/**
	 * 获取用户积分
	 */
	private void getUserScore() {
		// The score and tip views are hidden and the progress bar shown until the callback swaps
		// them back.
		isLoadScore =true;
		mScoreTv.setVisibility(View.GONE);
		mExpiredTipTv.setVisibility(View.GONE);
		mIntegralBar.setVisibility(View.VISIBLE);
		ParamBuilder paramHome = new ParamBuilder();
		paramHome.append("type", 0);
		paramHome.append("detail", 0);
		// The score-account URL, with type and detail both 0, is built first and then passed as
		// the return_to parameter of a jump URL on the sign-on host; clear() empties the builder
		// so the inner parameters are not added to the outer URL too.
		String return_to = Tao800API.parseGetUrl(paramHome.getParamList(), "https://m.api.deals.example/mobile_api/v3/score_accounts");
		paramHome.clear();
		paramHome.append("return_to", return_to);
		
		HttpRequester mHttpRequester = new HttpRequester();
		// The stored cookie for that domain is attached so the jump request is sent as the
		// signed-in user.
		mHttpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
		
		ServiceManager.getNetworkService().get(Tao800API.parseGetUrl(paramHome.getParamList(), "https://sso.deals.example/m/jump_to"),
			new NetworkService.ICallback() {
				@Override
				public void onResponse(int code, String response) {
					// Runs for every outcome, so the spinner always goes away and the flag is
					// reset, letting the next onResume fetch again.
					mScoreTv.setVisibility(View.VISIBLE);
					mIntegralBar.setVisibility(View.GONE);
					isLoadScore =false;
					if (code == 200 && !TextUtils.isEmpty(response)) {
						try {
							JSONObject obj = new JSONObject(response);
							
							String score = obj.optString("score");
							String level_score = obj.optString("expiring_score");
							String level_time = obj.optString("expiring_time");
							
							if(!TextUtils.isEmpty(score)){
								mScoreTv.setText(score);
								// The expiry tip appears only when a non-zero expiring amount and
								// an expiry time are both present; otherwise only the balance is
								// shown.
								if(!"0".equals(level_score)
										&& !TextUtils.isEmpty(level_score)
										&& !TextUtils.isEmpty(level_score)
										&& !TextUtils.isEmpty(level_time)){
									
									mExpiredTipTv.setVisibility(View.VISIBLE);
									// Only the first ten characters of the time are used, so a
									// shorter value throws and lands in the catch, which shows the
									// failure text.
									String txt = "提示:您有"+level_score+"分将于"+level_time.substring(0, 10)+"日过期";
									SpannableString ss = new SpannableString(txt);
									// The prefix before the amount is five characters, so the bold
									// span starts at 5; with amount 120, indexOf of the point
									// character is 8 and offsets 5 to 8 cover 120.
									ss.setSpan(new StyleSpan(Typeface.BOLD), 5, txt.indexOf("分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									// The colour span starts three characters after the point
									// character, past the phrase before the date, and stops three
									// characters before the end, where the closing phrase begins;
									// with amount 120 and a ten-character date the text is 24
									// long, so offsets 11 to 21 colour exactly the date.
									ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4e35"))
																		,txt.indexOf("分")+3
																		,txt.length()-3
																		, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									mExpiredTipTv.setText(ss);
								}
							}else{
								mScoreTv.setText("获取积分失败");
							}
						} catch (Exception e) {
							LogUtil.e(e);
							mScoreTv.setText("获取积分失败");
						}
					}else{
						mScoreTv.setText("获取积分失败");
					}
					}
		        }, mHttpRequester);
	}
	
	@Override
	protected void handleTitleBarEvent(int which) {
		// Value 3 closes this screen and value 4 opens the points-strategy screen; other values
		// are ignored.
		switch (which) {
		case 3:
			finish();
			break;
		case 4:
			IntegralStrategyActivity.invoke(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Feeds the fractional offset to the indicator so it slides along with a drag.
		mPageIndicatorView.indicatorTranslate(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageIndicatorView.setTabCheck(position);
		
		// Position 3 holds the expired-points fragment and every other position a detail fragment,
		// so the cast is picked by position; a tab is loaded only if its fragment is known and its
		// list is still empty, so returning to a filled tab does not reload it.
		if(position != 3){
			if(mAdapter.getFragment(position)!=null
					&& ((IntegrationDetailFragment)mAdapter.getFragment(position)).getListAdapter().getCount()==0){
				((IntegrationDetailFragment)mAdapter.getFragment(position)).initData(true,false);
			}
		}else{
			if(mAdapter.getFragment(position)!=null
					&& ((ExpiredIntegrationFragment)mAdapter.getFragment(position)).getListAdapter().getCount()==0){
				((ExpiredIntegrationFragment)mAdapter.getFragment(position)).initData(true,false);
			}
		}
		
		// When the selection changes without a drag, no scroll callbacks follow,
		// so the indicator is snapped here.
		if(scrollState == ViewPager.SCROLL_STATE_IDLE){
			mPageIndicatorView.indicatorTranslate(position,0);
		}
	}
	
	/**
	 * Updated by onPageScrollStateChanged and read in onPageSelected to tell a drag from a direct
	 * selection.
	 */
	private int scrollState;
	@Override
	public void onPageScrollStateChanged(int state) {
		this.scrollState = state;
	}
	
	class IntegrationListAdapter extends FragmentPagerAdapter{
		private Context mContext;

		public IntegrationListAdapter(FragmentActivity fa) {
			super(fa.getSupportFragmentManager());
			this.mContext = fa;
		}
		
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("fragment_detail_argments", mFragmentPropertyList.get(position));
			
			Fragment f =null;
			// The last position gets the expired-points fragment; every page gets its own tab
			// entry as the argument.
			if(position != getCount() - 1){
				f = IntegrationDetailFragment.instantiate(mContext, IntegrationDetailFragment.class.getName(), bundle);
			}else{
				f = ExpiredIntegrationFragment.instantiate(mContext, ExpiredIntegrationFragment.class.getName(), bundle);
			}
			return f ;
		}

		@Override
		public int getCount() {
			return mFragmentPropertyList.size();
		}
		
		/**
		 * Returns the slot from the activity's fragment array, which may be null.
		 */
		public Fragment getFragment(int pos) {
			return mIntegrationFragments[pos];
		}
	}
	

	/**
	 * Starts this screen from any activity without extras.
	 */
	public static void invoke(Activity act) {
		act.startActivity(new Intent(act,UserIntegrationActivity.class));
	}
}
