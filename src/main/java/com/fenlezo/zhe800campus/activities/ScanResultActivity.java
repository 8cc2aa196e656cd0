/*
 * Loads one deal by id and either redirects to its web page or shows its details with reminder
 * buttons. The id comes from the "deal_id" extra or, when present, from the intent's data URI.
 * initData fetches the deal over the network and passes the first parsed result to setDealView.
 * setDealView opens DealWebViewActivity and finishes if the deal can be bought right now.
 * Otherwise it fills the views and reveals either the sale-start or the group reminder button.
 * Clicks on those buttons save the deal to local tables, open the favourites screen and finish.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.beans.DealTable;
import com.fenlezo.zhe800campus.beans.SellGroupTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class ScanResultActivity extends BaseContainerActivity implements
        BaseLayout.OnLoadErrorListener {

    private TextView mTitleTv;
    private TextView mPriceTv;
    private TextView mOriginalPriceTv;
    private ImageView mBackIntegrationIv; // 返现赚
    private ImageView mMemberBuyIv; // 我的专享
    private ImageView mFreePostIv; // 包邮
    private TextView mDiscountTv;
    private ImageView mDealImg;
    /**
     * This id is sent as the "ids" query parameter. It is set in initExtra and reloaded by refresh
     * actions.
     */
    private String dealId = "";
    /**
     * Assigned only when the deal is displayed rather than redirected. onClick and tipAction read
     * it.
     */
    private Deal deal;
    private TextView mDealFavoriteTv;
    private TextView mDealSellTipTv;// 开售提醒
    private TextView mDealSellGroupTv;// 团购提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_scan_result);
        setTitleBar(R.drawable.ic_global_back, "扫描结果", R.drawable.btn_refresh);
        initExtra();
        initView();
        registerListener();
        initData();
    }

    private void initExtra() {
        // A data URI takes precedence over the extra. The id parsed from the URL replaces the
        // extra value.
        dealId = getIntent().getStringExtra("deal_id");
        final Uri uri = getIntent().getData();
        if (uri != null) {
            String url = uri.toString();
            dealId = Tao800Util.getDealId(url);
        }
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.deal_title_tv);
        mPriceTv = (TextView) findViewById(R.id.deal_price_tv);
        mOriginalPriceTv = (TextView) findViewById(R.id.deal_original_price_tv);
        mDiscountTv = (TextView) findViewById(R.id.deal_discount_tv);
        mDealImg = (ImageView) findViewById(R.id.detail_image);
        mBackIntegrationIv = (ImageView) findViewById(R.id.iv_back_integration);
        mMemberBuyIv = (ImageView) findViewById(R.id.iv_member_buy);
        mFreePostIv = (ImageView) findViewById(R.id.iv_free_post);
        mDealFavoriteTv = (TextView) findViewById(R.id.tv_favorite_deal);
        mDealSellTipTv = (TextView) findViewById(R.id.tv_favorite_sell_tip);
        mDealSellGroupTv = (TextView) findViewById(R.id.tv_favorite_sell_group);
    }

    private void registerListener() {
        baseLayout.setOnLoadErrorListener(this);
        mDealFavoriteTv.setOnClickListener(this);// 收藏
        mDealSellTipTv.setOnClickListener(this);// 开售提醒
        mDealSellGroupTv.setOnClickListener(this);// 团购提醒
    }

    private void setDealView(Deal deal) {
        if (deal != null) {
            // A deal counts as buyable when oos is 0, begin_time is not after now, and expire_time
            // is still after now. For example, a deal that started an hour ago and expires
            // tomorrow skips this screen entirely.
            boolean buyed = deal.oos == 0 && !DateUtil.afterNow(deal.begin_time)
                    && DateUtil.afterNow(deal.expire_time);
            if (buyed) {
                DealWebViewActivity.invoke(this, getString(R.string.webview_tittle), deal);
                this.finish();
            } else {
                this.deal = deal;
                findViewById(R.id.content_layer).setVisibility(View.VISIBLE);
                mTitleTv.setText(deal.title);
                // The image height is set from the screen width before loading, so the image slot
                // keeps its proportion.
                mDealImg.getLayoutParams().height = mesureImage();
                Tao800Application.imageFetcher.loadImage(deal.image_url_big, mDealImg);
                // Span 0..1 covers only the "¥" character.
                SpannableString spannable = new SpannableString("¥"
                        + Tao800Util.getPrice(deal.price));
                spannable.setSpan(
                        new AbsoluteSizeSpan(ScreenUtil.dip2px(this, 16), true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPriceTv.setText(spannable);
                mOriginalPriceTv.setText("原价" + Tao800Util.getPrice(deal.list_price));
                // When getDiscount returns empty text, the label falls back to a zero discount
                // instead of showing a blank value.
                if (!TextUtils.isEmpty(Tao800Util.getDiscount(deal.price, deal.list_price)))
                    mDiscountTv.setText("折扣" + Tao800Util.getDiscount(deal.price, deal.list_price)
                            + "折");
                else
                    mDiscountTv.setText("折扣0折");
                if (deal.isBackIntegration) {
                    mBackIntegrationIv.setVisibility(View.VISIBLE);
                } else {
                    mBackIntegrationIv.setVisibility(View.GONE);
                }
                if (deal.isMemberBuy) {
                    mMemberBuyIv.setVisibility(View.VISIBLE);
                } else {
                    mMemberBuyIv.setVisibility(View.GONE);
                }
                if (deal.isBaoYou) {
                    mFreePostIv.setVisibility(View.VISIBLE);
                } else {
                    mFreePostIv.setVisibility(View.GONE);
                }

                // The favourite button is always hidden. Only one of the two reminder buttons is
                // made visible, and only in the branches below. This code never hides a reminder
                // button again.
                mDealFavoriteTv.setVisibility(View.GONE);
                // With oos equal to 1, a future begin_time shows the sale-start reminder. Any
                // other begin_time shows the group reminder.
                if (deal.oos == 1) {
                    if (DateUtil.afterNow(deal.begin_time)) {
                        mDealSellTipTv.setVisibility(View.VISIBLE);
                    } else {
                        mDealSellGroupTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Otherwise, the sale-start reminder wins when
                    // afterNowBetweenHours(begin_time, 8) holds. A later future start, or an
                    // expired deal, shows the group reminder. A started, unexpired deal never
                    // reaches here, because it was redirected above.
                    if (DateUtil.afterNowBetweenHours(deal.begin_time, 8)) {
                        mDealSellTipTv.setVisibility(View.VISIBLE);
                    } else if (DateUtil.afterNow(deal.begin_time)
                            && !DateUtil.afterNowBetweenHours(deal.begin_time, 8)) {
                        mDealSellGroupTv.setVisibility(View.VISIBLE);
                    } else if (!DateUtil.afterNow(deal.expire_time)) {
                        mDealSellGroupTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Computes the width minus 21dp, scaled by 185/285. Multiplication happens before division to
     * keep integer precision. For example, a width of 1080 at density 3 gives (1080 - 63) * 185 /
     * 285 = 660.
     */
    private int mesureImage() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int mPageWidth = display.getWidth();
        return (mPageWidth - ScreenUtil.dip2px(this, 21)) * 185 / 285;
    }

    private void initData() {
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        ParamBuilder params = new ParamBuilder();
        params.append("image_type", "all");
        params.append("ids", dealId);
        ServiceManager.getNetworkService().get(
                Tao800API.parseGetUrl(params.getParamList(), "http://m.api.shop.example/api/prdofreminder.json"),
                new NetworkService.ICallback() {

                    @Override
                    public void onResponse(int status, String result) {
                        // LOADED_OK is set first, and a non-200 status then overrides it with the
                        // no-cache failure view.
                        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
                        if (status == 200) {
                            // An empty body and an empty parsed list both show a toast and close
                            // the screen, because there is nothing to display.
                            if (TextUtils.isEmpty(result)) {
                                Tao800Util.showToast(ScanResultActivity.this, "暂无该相关商品信息");
                                finish();
                            } else {
                                List<Deal> mDealList;
                                mDealList = (List<Deal>) ModelParser.parseAsJSONArray(result,
                                        106);
                                if (!Tao800Util.isEmpty(mDealList)) {
                                    // Only the first parsed deal is used, even though the request
                                    // format allows several ids.
                                    setDealView(mDealList.get(0));
                                } else {// 商品id错误、不存在
                                    Tao800Util.showToast(ScanResultActivity.this, "暂无相关商品信息");
                                    finish();
                                }
                            }
                        } else {
                            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // The view is matched by identity against the stored fields. Any unmatched view goes to
        // the base class handler.
        if (v == mDealFavoriteTv) {// 宝贝收藏
            if (DealTable.getInstance().save(deal)) {
                this.finish();
            } else {
                Tao800Util.showToast(ScanResultActivity.this, "宝贝收藏失败");
            }
        } else if (v == mDealSellTipTv) {// 开售提醒
            tipAction(deal);
        } else if (v == mDealSellGroupTv) {// 团购提醒
            // After the group reminder is saved, the count is requested and the favourites screen
            // opens on tab index 1 before this screen closes.
            if (SellGroupTable.getInstance().save(deal)) {
                SignSellTipUtil.getDealSellTipCount(deal.id);
                UserFavoriteActivity.invoke(ScanResultActivity.this, true, 1);
                Tao800Util.showToast(ScanResultActivity.this, "提醒设置成功");
                finish();
            } else {
                Tao800Util.showToast(ScanResultActivity.this, "宝贝收藏失败");
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 保存抢购提醒
     */
    private void tipAction(Deal mDeal) {
        try {
            // 判断该抢购是否存在本地库中
            Deal tipDeal = SellTipTable.getInstance().getDealById(mDeal.id);
            if (tipDeal == null) {
                if (SignSellTipUtil.sign(mDeal)) {
                    SignSellTipUtil.getDealSellTipCount(mDeal.id);
                    UserFavoriteActivity.invoke(ScanResultActivity.this, true, 0);
                    Tao800Util.showToast(ScanResultActivity.this, "该宝贝开售时间为"
                            + mDeal.begin_time + "点，系统将提前5分钟通知您");
                    this.finish();
                } else {
                    Tao800Util.showToast(ScanResultActivity.this, "宝贝收藏失败");
                }
            } else {
                UserFavoriteActivity.invoke(ScanResultActivity.this, true, 0);
                Tao800Util.showToast(ScanResultActivity.this, "该商品已添加开卖提醒");
                this.finish();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            finish();
        }
    }

    @Override
    protected void handleTitleBarEvent(int actionId) {
        // Action 3 closes the screen and action 4 repeats the network lookup. Other ids are
        // ignored.
        switch (actionId) {
            case 3:
                finish();
                break;
            case 4:
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAgainRefresh() {
        initData();
    }

    public static void invoke(Activity context, String dealId) {
        // The id goes into the same "deal_id" extra that initExtra reads.
        context.startActivity(new Intent(context, ScanResultActivity.class).putExtra("deal_id", dealId));
    }
}
