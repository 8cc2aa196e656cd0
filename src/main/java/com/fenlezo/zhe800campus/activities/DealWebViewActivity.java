/*
 * Shows one deal's page in a WebView, with a toolbar for navigation, favoriting, sharing and a
 * sale-start reminder. The deal comes from the launching Intent, either as a serialized Deal or as
 * an id (from a Uri query parameter or an extra); an id alone triggers a background fetch before
 * the view is set up. Once a deal exists, initView sets the title, lets startLoad decide whether a
 * logged-out user first sees a member-buy tip, a points tip or the page itself, and then binds
 * click listeners. loadWebDeal builds the tracked deal URL and refreshes the toolbar state, and
 * tip dismissals and successful logins both route back to it.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseWebViewActivity;
import com.fenlezo.zhe800campus.beans.DealTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.utils.TaoBaoControlUtil;

import java.util.Calendar;

import org.json.JSONArray;

/**
 * Fields such as mWebView, mTitle, mCurrentUrl, mPushId and isFromSellTip are inherited from
 * BaseWebViewActivity and are set or read here.
 */
public class DealWebViewActivity extends BaseWebViewActivity {

    /**
     * Null until setup reads it from the Intent or the background fetch fills it; the methods
     * reached through initView read it without a null check, so initView must only run once it is
     * set.
     */
    private Deal mDeal;
    /**
     * Guards setShareTipShow so the share overlay is made visible at most once per activity
     * instance.
     */
    private boolean isShareTipShow;
    /**
     * Source tab from the "deal_from" extra; -1 means none was given, and the shop analytics event
     * in handleTitleBarEvent is only sent when it differs from -1.
     */
    private int tabTag = -1;
    /**
     * Traffic source pair from the Intent. Both must be non-empty for the four-argument
     * generaCPSUrl form to be used, otherwise the two-argument form is; setup may replace them
     * with null when the extras are absent, which TextUtils.isEmpty treats as empty.
     */
    private String bigSourceType = "";
    private String littleSourceType = "";

    private ImageView mSellNotify;
    private TextView mTipTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before setup because setup can reach registerListener synchronously
        // when the Intent carries a Deal.
        setView(R.layout.layer_deal_webview);

        this.mWebView = (WebView) findViewById(R.id.tuangou_webview);
        this.mForward = (ImageView) findViewById(R.id.forward);
        this.mBackward = (ImageView) findViewById(R.id.backward);
        this.mRefresh = (ImageView) findViewById(R.id.refresh);
        this.mShare = (ImageView) findViewById(R.id.share);
        this.mFavorDeal = (ImageView) findViewById(R.id.favor_deal);

        this.mSellNotify = (ImageView) findViewById(R.id.iv_sell_notify);

        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTipTv = (TextView) findViewById(R.id.tv_member_integration_tip);

        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查会员状态、检查会员积分
     */
    private void startLoad() {
        // Logged-in users always go straight to the page. For logged-out users, a member-buy deal
        // shows its tip, and a points-back deal shows its tip unless a stored day value (not -1)
        // exists and DateUtil.afterOneDay says it has not yet passed; that value is written when
        // the points tip is cancelled or its login is started.
        if (!Session2.isLogin()) {
            if (mDeal.isMemberBuy) {
                showMemberBuyTip();
            } else if (mDeal.isBackIntegration) {
                if (PreferencesUtils.getInteger("current_day") != -1 && !DateUtil.afterOneDay(PreferencesUtils.getInteger("current_day"))) {
                    loadWebDeal();
                } else {
                    showBackIntegrationTip();
                }
            } else {
                loadWebDeal();
            }
        } else {
            loadWebDeal();
        }
    }

    /**
     * Unlike showMemberBuyTip this also reveals the cancel icon and the login row and hides the
     * member login button; the title bar is reset without a right button.
     */
    private void showBackIntegrationTip() {
        setTitleBar(R.drawable.ic_global_back, mTitle, -1);
        findViewById(R.id.layer_hide_tip_rlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tip_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.llayout_tip_login).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_member_tip_login).setVisibility(View.GONE);
        mTipTv.setText(R.string.back_integration_message);
    }

    /**
     * Only reveals the tip layer and sets its text, leaving the other tip views at whatever
     * visibility they already have.
     */
    private void showMemberBuyTip() {
        setTitleBar(R.drawable.ic_global_back, mTitle, -1);
        findViewById(R.id.layer_hide_tip_rlayout).setVisibility(View.VISIBLE);
        mTipTv.setText(R.string.member_buy_message);
    }

    /**
     * Refreshes the reminder, favorite, title and top-tip views and hides the tip layer before
     * loading. The page address is wap_url when non-empty, else deal_url, passed through
     * generaCPSUrl with the deal id and, only when both are set, the traffic source pair; the
     * result is kept in mCurrentUrl before reLoad.
     */
    private void loadWebDeal() {
        showSellTip();
        setFavoriteIcon();
        setOwnTitle();
        setDealDescTopTip();
        findViewById(R.id.layer_hide_tip_rlayout).setVisibility(View.GONE);
        if(!TextUtils.isEmpty(bigSourceType) && !TextUtils.isEmpty(littleSourceType)) {
            mCurrentUrl = Tao800Util.generaCPSUrl(TextUtils.isEmpty(mDeal.wap_url) ? mDeal.deal_url : mDeal.wap_url, mDeal.id, bigSourceType, littleSourceType);
        } else {
            mCurrentUrl = Tao800Util.generaCPSUrl(TextUtils.isEmpty(mDeal.wap_url) ? mDeal.deal_url : mDeal.wap_url, mDeal.id);
        }
        LogUtil.d("-------currenturl--------" + mCurrentUrl);
        reLoad(mCurrentUrl);
    }

    /**
     * 淘宝切换
     */
    @Override
    protected void loadChange() {
        // If TaoBaoControlUtil supplies a site with non-empty scripts, that string is handed to
        // the WebView's loadUrl as-is; otherwise nothing happens.
        Site site = TaoBaoControlUtil.getTaoBaoSite();
        if (site != null && !TextUtils.isEmpty(site.scripts)) {
            mWebView.loadUrl(site.scripts);
        }
    }

    /**
     * 异常处理
     */
    @Override
    protected void checkException() {
        // Fallback page: the current Tao800Application.IsTaoBaoState is appended as the
        // taobaoState query parameter, then wrapped by generaCPSUrl the same way as in loadWebDeal
        // so the deal id and source pair are kept.
        StringBuilder tipUrl = new StringBuilder("http://m.deals.example/hd/tbtx");
        tipUrl.append("?taobaoState=").append(Tao800Application.IsTaoBaoState);
        if(!TextUtils.isEmpty(bigSourceType) && !TextUtils.isEmpty(littleSourceType)) {
            mCurrentUrl = Tao800Util.generaCPSUrl(tipUrl.toString(), mDeal.id, bigSourceType, littleSourceType);
        } else {
            mCurrentUrl = Tao800Util.generaCPSUrl(tipUrl.toString(), mDeal.id);
        }
        reLoad(mCurrentUrl);
    }

    /**
     * 显示提醒开卖控件
     */
    private void showSellTip() {
        // The reminder icon is hidden when there is no deal, when the "app_sell_flag" preference
        // parses to false (default "true"), when begin_time is empty, or when the reminder moment
        // is not after now; parse failures are only logged, leaving the icon as it was.
        if (mDeal == null) {
            mSellNotify.setVisibility(View.GONE);
            return;
        }

        boolean show = Boolean.valueOf(Preferences.getInstance().getDefault("app_sell_flag", "true"));
        if (!show) {
            mSellNotify.setVisibility(View.GONE);
            return;
        }

        try {
            if (TextUtils.isEmpty(mDeal.begin_time)) {
                mSellNotify.setVisibility(View.GONE);
                return;
            } else {
                // The reminder moment is begin_time minus 300000 ms, so a 10:00 start gives 09:55;
                // it is formatted back with the same simpleDateFormat before DateUtil.afterNow
                // checks it.
                long time = DateUtil.simpleDateFormat.parse(mDeal.begin_time).getTime() - 5 * 60
                        * 1000;// 开卖前五分钟提醒
                if (!DateUtil.afterNow(DateUtil.simpleDateFormat.format(Long
                        .valueOf(time)))) {
                    mSellNotify.setVisibility(View.GONE);
                    return;
                }
            }

            // An existing SellTipTable entry switches the icon to ic_sell_start_nor, the same
            // image tipAction sets after a reminder is registered.
            Deal tipDeal = SellTipTable.getInstance().getDealById(mDeal.id);
            if (tipDeal != null) {
                mSellNotify.setImageResource(R.drawable.ic_sell_start_nor);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void setup() {

        // All extras are read first. The deal id is taken from the Uri's "dealId" query parameter
        // and falls back to the "dealid" extra that invoke(Activity, String, String) sets.
        Intent intent = getIntent();
        mDeal = (Deal) intent.getSerializableExtra("deal");
        mTitle = intent.getStringExtra("webview_title");
        tabTag  = intent.getIntExtra("deal_from", -1);
        bigSourceType = intent.getStringExtra("big_source_type");
        littleSourceType = intent.getStringExtra("little_source_type");

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.webview_tittle);
        }

        Uri data = intent.getData();

        String dealId = null;
        if (data != null) {
            dealId = data.getQueryParameter("dealId");
        }

        if(TextUtils.isEmpty(dealId)) {
            dealId = intent.getStringExtra("dealid");
        }

        // Arriving from a reminder removes that reminder entry, keyed by the Deal's id or else the
        // parsed id, and marks the activity so finish returns to MainTabActivity.
        if (intent.getBooleanExtra("from_sell_tip", false)) {
            SellTipTable.getInstance().removeById(mDeal != null ? mDeal.id : dealId);
            this.isFromSellTip = true;
        }
        // With a Deal the view starts at once; with only an id the deal is fetched first; with
        // neither, initView is never called and the page stays empty.
        if (mDeal != null) {
            initView();
        } else if (!TextUtils.isEmpty(dealId)) {
            final String id = dealId;
            // 只有商品id时先从服务端取商品
            new AsyncTask<Void, Void, Void>() {
                private ParamBuilder pb;

                @Override
                protected void onPreExecute() {
                    baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
                    // The query is built on the UI thread: the single id as "ids" plus
                    // image_type=all.
                    pb = new ParamBuilder();
                    pb.append("ids", id);
                    pb.append("image_type", "all");
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // Runs off the UI thread; the response is parsed as a JSON array and its
                        // first object becomes mDeal. Any failure, such as a network error or bad
                        // JSON, is logged and leaves mDeal null.
                        String response = ServiceManager.getNetworkService()
                                .getSync(Tao800API.parseGetUrl(pb.getParamList(),
                                "http://m.api.deals.example/api/prdofreminder.json"));
                        JSONArray jsonArray = new JSONArray(response);
                        mDeal = new Deal(jsonArray.optJSONObject(0));
                    } catch (Exception e) {
                        LogUtil.e(e);
                        mDeal = null;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Back on the UI thread: a null deal shows the no-data state, otherwise
                    // loading finishes and initView runs with the fetched deal.
                    if (mDeal == null) {
                        baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
                    } else {
                        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
                        initView();
                    }
                }
            }.execute();
        }
    }

    /**
     * Runs once per activity through either setup path; listeners are bound here, so no toolbar
     * click is handled before a deal exists.
     */
    private void initView() {
        setOwnTitle();
        startLoad();
        registerListener();
    }

    private void setOwnTitle() {
        // The right "进入店铺" button only appears when the deal has a shop with a non-empty URL,
        // which handleTitleBarEvent then reads for the shop page.
        if(mDeal.mShop != null && !TextUtils.isEmpty(mDeal.mShop.mShopUrl)) {
            setTitleBar(R.drawable.ic_global_back, mTitle, R.drawable.btn_right_bg, "", "进入店铺");
        } else {
            setTitleBar(R.drawable.ic_global_back, mTitle, -1);
        }
    }

    private void setDealDescTopTip() {
        // The banner shows descTopTip when non-empty; its close icon hides it only for this
        // screen.
        if(TextUtils.isEmpty(mDeal.descTopTip)) {
            findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_deal_top_tip).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_deal_top_tip)).setText(mDeal.descTopTip);
        }
    }

    /**
     * Every view here routes to onClick, and ids not handled there fall through to the base class.
     */
    private void registerListener() {
        this.mForward.setOnClickListener(this);
        this.mBackward.setOnClickListener(this);
        this.mRefresh.setOnClickListener(this);
        this.mFavorDeal.setOnClickListener(this);
        this.mShare.setOnClickListener(this);
        this.mSellNotify.setOnClickListener(this);
        findViewById(R.id.iv_tip_cancel).setOnClickListener(this);
        findViewById(R.id.btn_member_tip_login).setOnClickListener(this);
        findViewById(R.id.btn_back_integration_login).setOnClickListener(this);
        findViewById(R.id.btn_back_integration_cancle).setOnClickListener(this);
        findViewById(R.id.layer_hide_tip_rlayout).setOnClickListener(this);
        findViewById(R.id.btn_cancle_share_tip).setOnClickListener(this);
        findViewById(R.id.iv_tip_share_cancel).setOnClickListener(this);
        findViewById(R.id.rlayout_share_tip).setOnClickListener(this);
        findViewById(R.id.iv_deal_top_tip).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful logins reload. Both request codes come from UserLoginActivity.invoke in
        // onClick (105 from the member-buy tip, 106 from the points tip) and differ only in the
        // analytics event.
        if(resultCode == RESULT_OK) {
            if(requestCode == 105) {
                loadWebDeal();
                Analytics.onEvent(this, "t_buylogin");
            }
            if(requestCode == 106) {
                loadWebDeal();
                Analytics.onEvent(this, "t_scorelogin");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backward:
                if (this.mWebView.canGoBack()) {
                    this.mWebView.goBack();
                }
                break;
            case R.id.forward:
                if (this.mWebView.canGoForward()) {
                    this.mWebView.goForward();
                }
                break;
            case R.id.refresh:
                this.mWebView.reload();
                break;
            case R.id.favor_deal:
                // Toggles the favorite state in DealTable; the icon only changes when the save or
                // remove reports success, otherwise a failure toast is shown.
                if (!DealTable.getInstance().hasFavorited(mDeal.id)) {
                    if (DealTable.getInstance().save(mDeal)) {
                        Tao800Util.showToast(this, "收藏商品成功");
                        mFavorDeal.setImageResource(R.drawable.ic_favor_deal_sel);
                        Analytics.onEvent(this, "f", "d:" + mDeal.id);
                    } else {
                        Tao800Util.showToast(this, "收藏商品失败");
                    }
                } else {
                    if (DealTable.getInstance().removeDeal(mDeal.id)) {
                        Tao800Util.showToast(this, "取消收藏成功");
                        mFavorDeal.setImageResource(R.drawable.bg_favor_deal);
                    } else {
                        Tao800Util.showToast(this, "取消收藏失败");
                    }
                }
                break;
            case R.id.iv_sell_notify:
                tipAction();
                break;
            case R.id.share:
                new ShareDialog(this, "分享到").dealShare(mDeal);
                break;
            case R.id.btn_member_tip_login:
                UserLoginActivity.invoke(this, 105);
                break;
            case R.id.btn_back_integration_cancle:
            // Cancelling the points tip stores today's day of year under "current_day" before
            // loading, which lets startLoad skip the tip while DateUtil.afterOneDay reports false
            // for it.
            case R.id.iv_tip_cancel:
                findViewById(R.id.layer_hide_tip_rlayout).setVisibility(View.GONE);
                PreferencesUtils.putInteger("current_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                loadWebDeal();
                break;
            case R.id.btn_back_integration_login:
                // The day stamp is written before login completes, so backing out of login still
                // suppresses the tip on the next check.
                UserLoginActivity.invoke(this, 106);
                PreferencesUtils.putInteger("current_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                break;
            case R.id.rlayout_share_tip:
                findViewById(R.id.rlayout_share_tip).setVisibility(View.GONE);
                break;
            case R.id.btn_cancle_share_tip:
                findViewById(R.id.rlayout_share_tip).setVisibility(View.GONE);
                // Storing 1 under "share_tip" stops setShareTipShow from showing the overlay
                // again; tapping the overlay itself only hides it.
                PreferencesUtils.putInteger("share_tip", 1);
                break;
            case R.id.iv_deal_top_tip:
                findViewById(R.id.rl_deal_top_tip).setVisibility(View.GONE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 提醒开卖
     */
    private void tipAction() {
        try {
            // No SellTipTable entry means register a reminder, otherwise remove it. The icon shows
            // ic_sell_start_nor for a registered reminder and ic_sell_start_sel for none, so each
            // failure branch sets the image for the unchanged state.
            Deal tipDeal = SellTipTable.getInstance().getDealById(mDeal.id);
            if (tipDeal == null) {
                if (SignSellTipUtil.sign(mDeal)) {
                    SignSellTipUtil.getDealSellTipCount(mDeal.id);
                    mSellNotify.setImageResource(R.drawable.ic_sell_start_nor);
                    Tao800Util.showToast(this, "该宝贝开卖时间为" + mDeal.begin_time + "点，系统将提前5分钟通知您");
                    Analytics.onEvent(Application.getInstance(), "t_clock", "d:" + mDeal.id);
                } else {
                    mSellNotify.setImageResource(R.drawable.ic_sell_start_sel);
                }
            } else {
                if (SignSellTipUtil.remove(mDeal)) {
                    mSellNotify.setImageResource(R.drawable.ic_sell_start_sel);
                    Tao800Util.showToast(this, "该宝贝开卖提醒已关闭");
                } else {
                    mSellNotify.setImageResource(R.drawable.ic_sell_start_nor);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void setFavoriteIcon() {
        // The icon mirrors DealTable membership, with no deal treated as not favorited.
        if (mDeal == null) {
            mFavorDeal.setImageResource(R.drawable.bg_favor_deal);
        } else {
            if (DealTable.getInstance().hasFavorited(mDeal.id)) {
                mFavorDeal.setImageResource(R.drawable.ic_favor_deal_sel);
            } else {
                mFavorDeal.setImageResource(R.drawable.bg_favor_deal);
            }
        }
    }

    @Override
    protected void handleTitleBarEvent(int event) {
        // Event 3 finishes; event 4 opens the shop page with mDeal.mShop and logs the shop URL and
        // tabTag when a tab was given.
        if (event == 3) {
            finish();
        } else if (event == 4) {
            ShopDetailWebViewActivity.invoke(this, "店铺详情", mDeal.mShop);
            if(tabTag != -1) {
                Analytics.onEvent(Application.getInstance(), "shop", "d:" + mDeal.mShop.mShopUrl + ",m:" + tabTag);
            }
        }
    }

    @Override
    protected void setWebViewBack() {
        // Each arrow is drawn gray when the WebView has no history in that direction.
        if (this.mWebView.canGoForward()) {
            mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
        } else {
            mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
        }

        if (this.mWebView.canGoBack()) {
            mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
        } else {
            mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
        }
    }

    /**
     * 废弃，去掉遮罩
     */
    @Override
    @Deprecated
    protected void setShareTipShow(boolean isLoadOk) {
        // Needs a successful load, no earlier showing in this instance, and "share_tip" not equal
        // to 1.
        if(isLoadOk && !isShareTipShow && PreferencesUtils.getInteger("share_tip") != 1 /* 是否显示过分享遮罩*/) {
            isShareTipShow = true;
            findViewById(R.id.rlayout_share_tip).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // When opened from a push (non-empty mPushId) or from a reminder, closing also starts
        // MainTabActivity so the user lands on the main tabs.
        if (!TextUtils.isEmpty(mPushId) || isFromSellTip) {
            MainTabActivity.invoke(this);
        }
        super.finish();
    }

    /**
     * Id-only entry: setup fetches the deal before anything is shown.
     */
    public static void invoke(Activity activity, String title, String dealId) {
        Intent intent = new Intent(activity, DealWebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("dealid", dealId);
        activity.startActivity(intent);
    }

    public static void invoke(Activity activity, String title, Deal deal) {
        Intent intent = new Intent(activity, DealWebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("deal", deal);
        activity.startActivity(intent);
    }

    /**
     * 指定此商品是从哪来的
     *
     * @param tabTag   哪个标签
     */
    public static void invoke(Activity activity, String title, Deal deal, int tabTag) {
        // The tab value ends up in tabTag and is used only for the shop analytics event.
        Intent intent = new Intent(activity, DealWebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("deal", deal);
        intent.putExtra("deal_from", tabTag);
        activity.startActivity(intent);
    }

    /**
     * 指定此商品是从哪来的 统计并由cps统计
     *
     * @param bigSourceType 流量来源大分类
     * @param littleSourceType 流量来源小分类
     */
    public static void invoke(Activity activity, String title, Deal deal, String bigSourceType, String littleSourceType) {
        // The source pair is passed to generaCPSUrl in both loadWebDeal and checkException.
        Intent intent = new Intent(activity, DealWebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("deal", deal);
        intent.putExtra("big_source_type", bigSourceType);
        intent.putExtra("little_source_type", littleSourceType);
        activity.startActivity(intent);
    }

}
