/*
 * Shows a shop's page using the base WebView setup and lets the user add or remove the shop as a
 * favorite in ShopTable. The shop arrives as a serializable extra, and its URL is both the page to
 * load and the favorite key. The icon is redrawn from ShopTable after every toggle.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.AnalyticsInfo;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseWebViewActivity;
import com.fenlezo.zhe800campus.beans.ShopTable;
import com.fenlezo.zhe800campus.models.Shop;
import com.fenlezo.zhe800campus.utils.Tao800Util;

/**
 * 店铺详情：网页显示 mShopUrl，可收藏/取消收藏店铺
 */
public class ShopDetailWebViewActivity extends BaseWebViewActivity {

    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_shop_detail);
        // mTitle, mCurrentUrl, mWebView, mPBar and mFavorDeal are inherited fields and must be
        // assigned before reLoad runs.
        mTitle = getIntent().getStringExtra("webview_title");
        // The "shop" extra must be present, because its URL is read right away; invoke always
        // supplies it.
        mShop = (Shop) getIntent().getSerializableExtra("shop");
        mCurrentUrl = mShop.mShopUrl;
        setTitleBar(R.drawable.ic_global_back, mTitle, -1);
        mWebView = (WebView) findViewById(R.id.wv_shop);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFavorDeal = (ImageView) findViewById(R.id.favor_deal);
        mFavorDeal.setOnClickListener(this);
        // The icon reflects the stored state before the page loads.
        setFavoriteIcon();
        reLoad(mCurrentUrl);
    }

    private void setFavoriteIcon() {
        if (ShopTable.getInstance().hasFavorited(mShop.mShopUrl)) {
            mFavorDeal.setImageResource(R.drawable.ic_favor_deal_sel);
        } else {
            mFavorDeal.setImageResource(R.drawable.bg_favor_deal);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mFavorDeal) {
            toggleFavorite();
        } else {
            super.onClick(v);
        }
    }

    private void toggleFavorite() {
        ShopTable table = ShopTable.getInstance();
        // The table is asked each time instead of caching a flag, so the action always follows
        // what is stored.
        if (!table.hasFavorited(mShop.mShopUrl)) {
            if (table.save(mShop)) {
                Tao800Util.showToast(this, "收藏店铺成功");
                // Analytics fires only for a successful add, tagged "d:" plus the shop URL.
                Analytics.onEvent(this, AnalyticsInfo.EVENT_FAVOR_SHOP, "d:" + mShop.mShopUrl);
            } else {
                Tao800Util.showToast(this, "收藏店铺失败");
            }
        } else {
            if (table.removeShop(mShop.mShopUrl)) {
                Tao800Util.showToast(this, "取消收藏成功");
            } else {
                Tao800Util.showToast(this, "取消收藏失败");
            }
        }
        // Refreshed after success and after failure, so the icon always shows the stored state.
        setFavoriteIcon();
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        if (id == 3) {
            finish();
        }
    }

    public static void invoke(Activity context, String title, Shop shop) {
        Intent intent = new Intent(context, ShopDetailWebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }
}
