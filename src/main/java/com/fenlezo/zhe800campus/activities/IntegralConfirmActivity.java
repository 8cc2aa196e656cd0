/*
 * Shows one points deal, either the welfare kind (type 0) or the raffle kind (type 1), with its
 * rank badge, countdown, rules text and a bottom action button. onCreate reads the intent extras
 * and builds the views, then fetches the deal detail; only that callback parses the JSON into
 * mDeal and fills the views, so every view filler assumes mDeal is set. mIntegralType picks the
 * titles, the endpoint prefix, the rule cache keys and which bottom-bar filler runs, while
 * mDealStatus drives the button state and the countdown. For raffles the button first checks the
 * address, and mRaffleStatus carries the chosen dialog case from showResultDialog to
 * onPositiveClick, which may post the raffle and reopen the dialog with the server's answer.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.CommonBottomBar;
import com.fenlezo.zhe800campus.components.IntegralResultDialog;
import com.fenlezo.zhe800campus.models.WelfareRaffleDeals;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for its own IntegralResultDialog, so the dialog's two buttons call
 * back into onPositiveClick and onNegativeClick here.
 */
public class IntegralConfirmActivity extends BaseContainerActivity implements IntegralResultDialog.OnDialogClick {
    private CommonBottomBar mBottomBar;
    private TextView mRestTime;
    private WelfareRaffleDeals mDeal;
    private ProgressDialog mProDialog;
    private ImageView mGoodsImg;
    private TextView mExchangeCountsTv;
    private IntegralResultDialog mIntegralDialog;
    private ImageView mRequired_user_rank;
    private String mDealUrlName;
    private LinearLayout mRaffleLayout;

    /**
     * Countdown ticker started by showDeadLineTime and stopped only by clearDeadLineThread from
     * onDestroy.
     */
    private Thread mDeadLineThread;
    /**
     * Phase of the deal. 0 means unknown, and initIntegralData then derives it from the time
     * window: 1 before begin_time, 2 while running, 3 after end_time; the raffle paths treat 4 the
     * same as 3.
     */
    private int mDealStatus = 0;
    /**
     * Pending dialog action; -1 means none, so onPositiveClick does nothing. It is set just before
     * showResultDialog and read when the positive button is pressed.
     */
    private int mRaffleStatus = -1;
    /**
     * 0 selects welfare, 1 selects raffle, and -1 means the extra was missing.
     */
    private int mIntegralType = -1;
    /**
     * Local status, not one the server sends here; it must match the 1000 cases in
     * showResultDialog and onPositiveClick.
     */
    private int CONFIRM_STATUS = 1000;
    /**
     * Preferences keys for the cached rule and notice text; they stay null until
     * setRulesAndNoticeTag runs.
     */
    private String NOTICE_TAG;
    private String RULE_TAG;
    private String WELFARE_RULE = "welfare_rules";
    private String RAFFLE_RULE = "raffle_rules";
    private String WELFARE_NOTICE = "welfare_notices";
    private String RAFFLE_NOTICE = "raffle_notices";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before registerListener and getDealDetail, because both use mBottomBar
        // and mIntegralDialog; setIntegralRules needs only mIntegralType.
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_integral_confirm);
        initExtra();
        initView();
        registerListener();
        getDealDetail();
        setIntegralRules();
    }

    /**
     * The dealid extra is used only when no deal object was passed; the status copied from a
     * passed deal may later be replaced by parseJson.
     */
    private void initExtra() {
        Intent intent = getIntent();
        mDealUrlName = intent.getStringExtra("dealid");
        mDeal = (WelfareRaffleDeals) intent.getSerializableExtra("deal");
        mIntegralType = intent.getIntExtra("integral_type", -1);
        if(mDeal != null) {
            mDealStatus = mDeal.status;
        }
        // Any type other than 0, including -1, gets the raffle title.
        if(mIntegralType == 0){
            setTitleBar(R.drawable.ic_global_back, "0元换购-商品详情", -1);
        }else {
            setTitleBar(R.drawable.ic_global_back, "积分抽奖-商品详情", -1);
        }
    }

    private void initView() {
        mRestTime = (TextView) findViewById(R.id.tv_rest_time);
        mGoodsImg = (ImageView) findViewById(R.id.img_goods);
        mExchangeCountsTv = (TextView) findViewById(R.id.tv_goods_counts);
        mRaffleLayout = (LinearLayout) findViewById(R.id.lay_raffle);
        mBottomBar = (CommonBottomBar) findViewById(R.id.common_bottom_bar);
        mRequired_user_rank = (ImageView) findViewById(R.id.iv_required_user_rank);
        // The bar stays hidden until parseJson succeeds, so no action can be taken on a deal that
        // has not loaded.
        mBottomBar.setVisibility(View.GONE);
        mIntegralDialog = new IntegralResultDialog(this);
    }


    /**
     * Runs only from the getDealDetail callback, after parseJson has replaced mDeal with server
     * data.
     */
    private void initIntegralData() {
        if (mDeal != null) {
            // A server status of 0 leaves the phase to be computed locally from begin_time and
            // end_time.
            if(mDealStatus == 0) {
                setDealStatus();
            }
            TextView goodsName = (TextView) findViewById(R.id.tv_goods_name);
            goodsName.setText(mDeal.title);
            TextView myIntegral = (TextView) findViewById(R.id.tv_my_integral);
            myIntegral.setText(mDeal.required_integral + "积分");
            TextView goodsPrice = (TextView) findViewById(R.id.tv_goods_price);
            goodsPrice.setText("价值： ￥" + Tao800Util.getPrice(mDeal.price));
            // Ranks 2 to 7 show badges z1 to z6 (for example, rank 4 shows z3), while rank 1 and
            // any unknown rank hide the badge.
            switch (mDeal.required_user_rank) {
                case 1:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z0);
                    mRequired_user_rank.setVisibility(View.GONE);
                    break;
                case 2:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z1);
                    mRequired_user_rank.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z2);
                    mRequired_user_rank.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z3);
                    mRequired_user_rank.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z4);
                    mRequired_user_rank.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z5);
                    mRequired_user_rank.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z6);
                    mRequired_user_rank.setVisibility(View.VISIBLE);
                    break;
                default:
                    mRequired_user_rank.setBackgroundResource(R.drawable.z0);
                    mRequired_user_rank.setVisibility(View.GONE);
                    break;
            }
            // When the type is -1, neither filler runs and the bottom bar keeps its default text.
            if(mIntegralType == 0){
               setWelfareBottomStatus();
            }else if(mIntegralType == 1){
               setRaffleBottomStatus();
            }
            // Starts a new countdown thread each time the data loads.
            showDeadLineTime();
            Tao800Application.imageFetcher.loadImage(getImageUrl(mDeal), mGoodsImg);
        }
    }

    /**
     * Uses the big image on Wi-Fi, or on other networks when the big one is already cached, so
     * mobile data is spent only on the normal-size image.
     */
    private String getImageUrl(WelfareRaffleDeals mDeal) {
        String imgUrl = mDeal.image_url_normal;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imgUrl = mDeal.image_url_big;
        } else if (Tao800Application.imageFetcher.hasImageCache(mDeal.image_url_big)) {
            imgUrl = mDeal.image_url_big;
        }
        return imgUrl;
    }

    private void setDealStatus() {
        // Example: a begin_time still ahead gives 1; a passed begin_time with a passed end_time
        // gives 3; a passed begin_time with an end_time still ahead gives 2.
        if (DateUtil.afterNow(mDeal.begin_time)) {
            mDealStatus = 1;
        } else if (!DateUtil.afterNow(mDeal.end_time)) {
            mDealStatus = 3;
        } else {
            mDealStatus = 2;
        }

    }

    /**
     * Shows the winners area and sets the bottom text from join_count. Only phase 2 enables the
     * button, which is needed because getDealDetail disabled it while loading.
     */
    private void setRaffleBottomStatus(){
        setRaffleWinners();
        mRaffleLayout.setVisibility(View.VISIBLE);
        mExchangeCountsTv.setText("中奖名额: " + mDeal.total_count + "个");
        String joinMsg = mDeal.join_count + "人参加了活动";
        if (mDealStatus == 2) {
            mBottomBar.getSubmitBtn().setEnabled(true);
            mBottomBar.setBottomText(joinMsg, "", "我要抽奖");
        } else if (mDealStatus == 1) {
            mBottomBar.setBottomText(joinMsg, "", "未开始");
            mBottomBar.getSubmitBtn().setEnabled(false);
            mBottomBar.getSubmitBtn().setBackgroundResource(R.drawable.ic_not_already);
        } else if (mDealStatus == 3 || mDealStatus == 4) {
            mBottomBar.setBottomText(joinMsg, "", "已结束");
            mBottomBar.getSubmitBtn().setEnabled(false);
            mBottomBar.getSubmitBtn().setBackgroundResource(R.drawable.ic_is_end);
        }
    }

    /**
     * Hides the winners area. Stock is total minus joined: for example, 50 total and 12 joined
     * shows 12 exchanged and 38 in stock.
     */
    private void setWelfareBottomStatus(){
        mRaffleLayout.setVisibility(View.GONE);
        mExchangeCountsTv.setText("数量: " + mDeal.total_count + "个");
        String joinMsg = mDeal.join_count + "人已兑换(当前库存" + (mDeal.total_count - mDeal.join_count) + "件)";
        if (mDealStatus == 2) {
            mBottomBar.getSubmitBtn().setEnabled(true);
            mBottomBar.setBottomText(joinMsg, "", "我要兑换");
        } else if (mDealStatus == 1) {
            mBottomBar.setBottomText(joinMsg, "", "未开始");
            mBottomBar.getSubmitBtn().setEnabled(false);
            mBottomBar.getSubmitBtn().setBackgroundResource(R.drawable.ic_not_already);
        } else if (mDealStatus == 3) {
            mBottomBar.setBottomText(joinMsg, "", "已结束");
            mBottomBar.getSubmitBtn().setEnabled(false);
            mBottomBar.getSubmitBtn().setBackgroundResource(R.drawable.ic_is_end);
        }
    }

    /**
     * Shows cached rule and notice text. It goes to the network only when both cached values are
     * empty, so if only one is cached, both are shown from the cache.
     */
    private void setIntegralRules() {
        if(mIntegralType == 0){
            ((TextView)findViewById(R.id.tv_rules_title)).setText("兑换规则");
        }else {
            ((TextView)findViewById(R.id.tv_rules_title)).setText("抽奖规则");
        }
        ((TextView)findViewById(R.id.tv_notice_title)).setText("注意事项");
        setRulesAndNoticeTag();
        String rules = Preferences.getInstance().get(RULE_TAG);
        String notices = Preferences.getInstance().get(NOTICE_TAG);
        if(TextUtils.isEmpty(rules) && TextUtils.isEmpty(notices)) {
            getRulesNew();
        }else {
            ((TextView)findViewById(R.id.tv_rules)).setText(rules);
            ((TextView)findViewById(R.id.tv_notice)).setText(notices);
        }
    }

    /**
     * The type is sent as ruletype, and only the first element of the response array is used; an
     * empty array leaves the views as they are.
     */
    private void getRulesNew(){
        String url = "http://m.api.deals.example/tao800/ruledesc.json?ruletype=" + mIntegralType;
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String responseContent) {
                if(statusCode == 200 && !TextUtils.isEmpty(responseContent)) {
                    try {
                        JSONArray jsonArray = new JSONArray(responseContent);
                        if(jsonArray.length() == 0){
                            return;
                        }
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String rules = obj.optString("rule");
                        String notices = obj.optString("notice");
                        // cached rules expire after one day (seconds)
                        long time = System.currentTimeMillis()/1000 + 24 * 60 * 60;
                        // Makes sure the keys match the current type before saving.
                        setRulesAndNoticeTag();
                        // Both values get the same expiry, a one-day limit in seconds since the
                        // epoch; for example, a now of 1000 gives 87400.
                        Preferences.getInstance().save(RULE_TAG, rules, time);
                        Preferences.getInstance().save(NOTICE_TAG, notices, time);
                        ((TextView)findViewById(R.id.tv_rules)).setText(rules);
                        ((TextView)findViewById(R.id.tv_notice)).setText(notices);
                    } catch (JSONException e) {
                        // A parse failure leaves the rule views untouched, while a failed request
                        // or an empty body clears them.
                        e.printStackTrace();
                    }

                } else {
                    ((TextView)findViewById(R.id.tv_rules)).setText("");
                    ((TextView)findViewById(R.id.tv_notice)).setText("");
                }
            }
        });
    }

    /**
     * Separate keys stop the welfare and raffle rule caches from overwriting each other.
     */
    private void setRulesAndNoticeTag() {
        if(mIntegralType == 0){
            RULE_TAG = WELFARE_RULE;
            NOTICE_TAG = WELFARE_NOTICE;
        }else {
            RULE_TAG = RAFFLE_RULE;
            NOTICE_TAG = RAFFLE_NOTICE;
        }
    }

    /**
     * In phases 1 and 2 it shows only a status line. In phases 3 and 4 it lists the winners, or
     * shows a waiting line when none are known yet.
     */
    private void setRaffleWinners() {
        if (mDealStatus == 1) {
            ((TextView) findViewById(R.id.tv_raffle_text)).setText("抽奖活动未开始,请稍候...");
        } else if (mDealStatus == 2) {
            ((TextView) findViewById(R.id.tv_raffle_text)).setText("抽奖活动进行中...");
        } else if (mDealStatus == 3 || mDealStatus == 4) {
            if (mDeal.winnerUsers == null || mDeal.winnerUsers.size() == 0) {
                ((TextView) findViewById(R.id.tv_raffle_text)).setText("正在抽奖中,请稍候...");
                return;
            }
            // Joins the user names with commas and no trailing comma; for example, users a, b and
            // c give "a,b,c".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mDeal.winnerUsers.size(); i++) {
                builder.append(mDeal.winnerUsers.get(i).user_name);
                if (i != mDeal.winnerUsers.size() - 1) {
                    builder.append(",");
                }
            }
            ((TextView) findViewById(R.id.tv_raffle_user)).setText(builder.toString());
        }
    }

    /**
     * Users who are not logged in go to login. Type 0 opens the exchange screen with the deal, and
     * type 1 first checks the address through getAddressData.
     */
    private void registerListener() {
        mBottomBar.setOnBottomClick(new CommonBottomBar.BottomBarListener() {
            @Override
            public void onBottomClick() {
                if (Session2.isLogin()) {
                    if (mIntegralType == 0) {
                        IntegralExchangeActivity.invoke(IntegralConfirmActivity.this, mDeal);
                    } else if (mIntegralType == 1) {
                        getAddressData();
                    }
                } else {
                    UserLoginActivity.invoke(IntegralConfirmActivity.this);
                }

            }
        });
        mIntegralDialog.setOnPositiveListener(this);
    }

    private void showDialog() {
        mProDialog = new ProgressDialog(IntegralConfirmActivity.this);
        mProDialog.setMessage("加载中...");
        mProDialog.show();
    }

    private void getDealDetail() {
        // Shows the loading state and disables the submit button until initIntegralData re-enables
        // it for phase 2.
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        mBottomBar.getSubmitBtn().setEnabled(false);
        ServiceManager.getNetworkService().get(getUrl(), new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String responseContent) {
                // A non-200 status becomes an error state, an empty body becomes the no-data
                // state, and only a non-empty 200 response is parsed and shown.
                if (200 != statusCode) {
                    baseLayout.setLoadStats(BaseLayout.LOAD_HANDLER_ERR);
                } else if (TextUtils.isEmpty(responseContent)) {
                    baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
                } else {
                    baseLayout.setLoadStats(BaseLayout.LOADED_OK);
                    parseJson(responseContent);
                    initIntegralData();
                }
            }
        });
    }

    /**
     * Replaces mDeal entirely and takes the server's status. On a JSON failure it hides the bar
     * and shows the error state.
     */
    private void parseJson(String responseContent) {
        try {
            JSONObject obj = new JSONObject(responseContent);
            mDeal = new WelfareRaffleDeals(obj);
            mDealStatus = mDeal.status;
            mBottomBar.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            mBottomBar.setVisibility(View.GONE);
            baseLayout.setLoadStats(BaseLayout.LOAD_HANDLER_ERR);
        }
    }

    /**
     * Builds the URL from a type prefix and the deal's url_name, falling back to the dealid extra
     * only when the type is known; it returns an empty string when there is no name. Example: type
     * 1 with url_name "abc" gives the raffle prefix followed by "abc".
     */
    private String getUrl() {
        String type = null;
        if (mIntegralType == 0) {
            type = "http://m.api.deals.example/welfare/";
        } else if (mIntegralType == 1) {
            type = "http://m.api.deals.example/raffle/";
        }

        String urlName = null;
        if (mDeal != null) {
            urlName = mDeal.url_name;
        } else if (mDealUrlName != null && mIntegralType != -1) {
            urlName = mDealUrlName;
        }
        return !TextUtils.isEmpty(urlName) ? type + urlName : "";
    }

    private void showDeadLineTime() {
        // No countdown is started for ended phases.
        if (mDealStatus != 3 && mDealStatus != 4) {
            mDeadLineThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Loops until interrupted. Each second it posts setRestTime to the UI
                        // thread, because views may only be touched from the main thread.
                        while (true) {
                            sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRestTime();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // interrupted by clearDeadLineThread(): stop ticking
                    }
                }
            };
            mDeadLineThread.start();
        }
    }

    /**
     * Phase 1 counts down to begin_time and phase 2 counts down to end_time; other phases leave
     * the text unchanged.
     */
    private void setRestTime() {
        if (mDealStatus == 1) {
            mRestTime.setText(getString(R.string.begin_time) + DateUtil.getDayRestTime(this, DateUtil.getDValueTime(mDeal.begin_time)));
        } else if (mDealStatus == 2) {
            mRestTime.setText(getString(R.string.left_time) + DateUtil.getDayRestTime(this, DateUtil.getDValueTime(mDeal.end_time)));
        }
    }

    /**
     * Interrupting ends the sleep and breaks the loop. Clearing the field lets a later check see
     * that no ticker is running.
     */
    private void clearDeadLineThread() {
        if (mDeadLineThread != null) {
            mDeadLineThread.interrupt();
            mDeadLineThread = null;
        }
    }

    /**
     * Posts the deal id with the cookies stored in CookieTable for the service domain, then passes
     * the response status and message to showResultDialog. A parse error or a failed request only
     * shows a retry toast.
     */
    private void confirmNetwork() {
        final ProgressDialog pd = new ProgressDialog(IntegralConfirmActivity.this);
        pd.setMessage("抽奖中......");
        pd.show();
        String url = "https://zapi.deals.example/raffle/exchange";
        final HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mDeal.id);
        requester.setParams(params);
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().post(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String responseContent) {
                pd.dismiss();
                LogUtil.d("confirmNetwork....." + statusCode + "result" + responseContent);
                if (statusCode == 200 && !TextUtils.isEmpty(responseContent)) {
                    try {
                        JSONObject obj = new JSONObject(responseContent);
                        mRaffleStatus = obj.optInt("status");
                        showResultDialog(mRaffleStatus, obj.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tao800Util.showToast(IntegralConfirmActivity.this, "请求失败,请重新尝试！");
                    }
                } else {
                    Tao800Util.showToast(IntegralConfirmActivity.this, "请求失败,请重新尝试！");
                }
            }
        }, requester);


    }

    /**
     * Fetches the user's address state before a raffle. Address status 0 leads to dialog case 8,
     * whose positive button opens address setup; status 1 leads to the CONFIRM_STATUS dialog,
     * whose positive button posts the raffle; any other value shows a data-error toast.
     */
    private void getAddressData() {
        final ProgressDialog dialog = new ProgressDialog(IntegralConfirmActivity.this);
        dialog.setMessage("确认地址信息中...");
        dialog.show();
        String url = "https://zapi.deals.example/profile/address";
        HttpRequester requester = new HttpRequester();
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String responseContent) {
                dialog.dismiss();
                if (statusCode == 200 && !TextUtils.isEmpty(responseContent)) {
                    try {
                        JSONObject obj = new JSONObject(responseContent);
                        int addressStatus = obj.optInt("status");
                        if (addressStatus == 0) {
                            mRaffleStatus = 8;
                            showResultDialog(mRaffleStatus);
                        } else if (addressStatus == 1) {
                            mRaffleStatus = CONFIRM_STATUS;
                            showResultDialog(mRaffleStatus);
                        } else {
                            Tao800Util.showToast(IntegralConfirmActivity.this, getString(R.string.label_data_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tao800Util.showToast(IntegralConfirmActivity.this, getString(R.string.label_data_error));
                    }

                } else {
                    Tao800Util.showToast(IntegralConfirmActivity.this, getString(R.string.label_data_error));
                }
            }
        }, requester);
    }

    /**
     * The optional message is the server text shown by the toast-only cases. Cases that configure
     * the dialog break to the final show, while toast or login cases return without showing it.
     */
    private void showResultDialog(int statusCode, String... message) {
        String result = "";
        if (message != null && message.length > 0) {
            result = message[0];
        }
        switch (statusCode) {
            // Status 0 shows the server message and sends the user to login.
            case 0:
                Tao800Util.showToast(this, result);
                UserLoginActivity.invoke(this);
                return;
            case 1:
                // The same dialog object is reused across calls, so the colors set here stay in
                // effect for later shows.
                mIntegralDialog.mTitleTv.setTextColor(Color.parseColor("#E75F47"));
                mIntegralDialog.mFirstTv.setTextColor(Color.parseColor("#E75F47"));
                mIntegralDialog.setDialogText("抽奖成功", getString(R.string.dialog_notice6), getString(R.string.dialog_notice7), "再抽一次", "取消");
                break;
            case 4:
                Tao800Util.showToast(this, result);
                return;
            case 5:
                // The text includes the deal's required_integral between two string resources.
                mIntegralDialog.setDialogText(getString(R.string.dialog_notice9), getString(R.string.dialog_notice2) + mDeal.required_integral + getString(R.string.dialog_notice3), "", "积分攻略", "取消");
                break;
            case 7:
                mIntegralDialog.setDialogText(getString(R.string.dialog_notice9), getString(R.string.dialog_notice4), getString(R.string.dialog_notice5), "马上去晒", "取消");
                break;
            case 8:
                mIntegralDialog.setDialogText(getString(R.string.dialog_notice9), getString(R.string.dialog_notice1), "", "马上设置", "取消");
                break;
            case 9:
                Tao800Util.showToast(this, result);
                return;
            case 10:
                Tao800Util.showToast(this, result);
                return;
            case 1000:
                mIntegralDialog.mTitleTv.setTextColor(Color.parseColor("#ffffff"));
                mIntegralDialog.mFirstTv.setTextColor(Color.parseColor("#ffffff"));
                // This confirmation also quotes required_integral, and its positive button leads
                // to confirmNetwork.
                mIntegralDialog.setDialogText(getString(R.string.dialog_notice9), getString(R.string.dialog_notice10) + mDeal.required_integral + getString(R.string.dialog_notice12), "", "确认", "取消");
                break;
            default:
                Tao800Util.showToast(this, result);
                return;
        }
        mIntegralDialog.show();
    }


    @Override
    public void onPositiveClick() {
        // Routes the positive click by the stored status. Both 1 and 1000 post the raffle again,
        // while 5, 7 and 8 open other screens. The dialog is dismissed afterwards, and
        // confirmNetwork shows its own progress dialog.
        if (mRaffleStatus != -1) {
            switch (mRaffleStatus) {
                case 1:
                case 1000:
                    confirmNetwork();
                    break;
                case 5:
                    IntegralStrategyActivity.invoke(this);
                    break;
                case 7:
                    UserGiftActivity.invoke(this);
                    break;
                case 8:
                    ReceiveAddressActivity.invoke(this, 0);
                    break;
                default:
                    break;
            }
            mIntegralDialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick() {
        // Leaves mRaffleStatus unchanged, since it is only read on a later positive click.
        mIntegralDialog.dismiss();
    }

    @Override
    protected void handleTitleBarEvent(int event) {
        switch (event) {
            // Event 3 closes the screen; every other event is ignored.
            case 3:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker so it no longer posts updates to a destroyed activity.
        clearDeadLineThread();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Passes the deal object. Its url_name is still used to reload fresh detail, and its status is
     * kept only until parseJson runs.
     */
    public static void invoke(Activity context, int type, WelfareRaffleDeals mDeal) {
        Intent intent = new Intent(context, IntegralConfirmActivity.class);
        intent.putExtra("deal", mDeal);
        intent.putExtra("integral_type", type);
        context.startActivity(intent);
    }

    /**
     * Passes only an id. getUrl uses it only when the type is 0 or 1.
     */
    public  static void invoke(Activity context,int type, String dealid){
        Intent intent = new Intent(context, IntegralConfirmActivity.class);
        intent.putExtra("dealid", dealid);
        intent.putExtra("integral_type", type);
        context.startActivity(intent);
    }
}
