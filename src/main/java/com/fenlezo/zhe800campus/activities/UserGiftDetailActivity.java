/*
 * Shows one gift order's details, including name, attributes, points, value, order number, date,
 * consignee, courier number, order kind and image, from the GiftOrders object and order type
 * carried by the launching intent. invoke writes the two extras that initExtra reads back.
 * initView must run before registerListener because the listener is attached to the bottom bar
 * that initView looks up. When the order has not been posted yet, the bottom bar offers to open
 * PostNoteActivity for it.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.CommonBottomBar;
import com.fenlezo.zhe800campus.models.GiftOrders;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class UserGiftDetailActivity extends BaseContainerActivity {

    private GiftOrders mOrder;

    private int mOrderType;

    private ImageView mGoodsImg;

    private CommonBottomBar mBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_gift_detail);
        setTitleBar((R.drawable.ic_global_back), "礼品详情", -1);
        initExtra();
        initView();
        registerListener();
    }

    /**
     * 初始化Extra
     */
    private void initExtra() {
        Intent intent = getIntent();
        mOrder = (GiftOrders)intent.getSerializableExtra("gift_order");
        // A missing "order_type" becomes -1, which initView labels as a lottery order, since only
        // 0 means exchange.
        mOrderType = intent.getIntExtra("order_type", -1);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBottomBar = (CommonBottomBar)findViewById(R.id.common_bottom_bar);
        mGoodsImg = (ImageView)findViewById(R.id.img_goods);
        // With no order extra, every field keeps its layout text and no image is loaded.
        if (mOrder != null) {
            ((TextView)findViewById(R.id.tv_goods_name)).setText(mOrder.title);
            ((TextView)findViewById(R.id.tv_goods_attribute)).setText(mOrder.sku_attr);
            ((TextView)findViewById(R.id.tv_my_integral)).setText(mOrder.score + "分");
            ((TextView)findViewById(R.id.tv_goods_price)).setText("价值：" + Tao800Util.getPrice(mOrder.price)
                + "元");
            ((TextView)findViewById(R.id.tv_order_id)).setText(mOrder.no + "");
            ((TextView)findViewById(R.id.tv_create_date)).setText(mOrder.created_at);
            ((TextView)findViewById(R.id.tv_consignee_name)).setText(mOrder.address.consignee_name);
            ((TextView)findViewById(R.id.tv_consignee_address)).setText(mOrder.address.info);
            // Only shipped_status 1 shows courier_no; any other value shows the not-shipped text.
            String courierNo = "尚未发货";
            if (mOrder.shipped_status == 1) {
                courierNo = mOrder.courier_no;
            }
            ((TextView)findViewById(R.id.tv_courier_no)).setText(courierNo);
            if (mOrderType == 0) {
                ((TextView)findViewById(R.id.tv_order_type)).setText("积分兑换");
            } else {
                ((TextView)findViewById(R.id.tv_order_type)).setText("积分抽奖");
            }
            // showed_status 0 shows the bar inviting the user to post; any other value removes the
            // bar from the layout.
            if (mOrder.showed_status == 0) {
                mBottomBar.setVisibility(View.VISIBLE);
                mBottomBar.setBottomText("您还没有晒贴?快来分享吧!", "", "我要晒贴");
            } else {
                mBottomBar.setVisibility(View.GONE);
            }
            Tao800Application.imageFetcher.loadImage(getImageUrl(mOrder), mGoodsImg);
        }
    }

    /**
     * 获取图片
     * 
     * @param order
     * @return
     */
    private String getImageUrl(GiftOrders order) {
        // Defaults to the normal image. On Wi-Fi it uses the big one; on any other network it uses
        // the big one only if the fetcher already caches it. For example, on mobile data with the
        // big image cached the big URL is used, and without it the normal URL.
        String url = order.image_url_normal;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            url = order.image_url_big;
        } else {
            // 有大图返回大图
            if (Tao800Application.imageFetcher.hasImageCache(order.image_url_big)) {
                url = order.image_url_big;
            }
        }
        return url;
    }

    /**
     * 注册监听事件
     */
    private void registerListener() {
        mBottomBar.setOnBottomClick(new CommonBottomBar.BottomBarListener() {

            @Override
            public void onBottomClick() {
                // showed_status is checked again at click time before PostNoteActivity is opened
                // with this order.
                if (mOrder.showed_status == 0) {
                    PostNoteActivity.invoke(UserGiftDetailActivity.this, mOrder);
                }
            }
        });
    }

    @Override
    protected void handleTitleBarEvent(int button) {
        switch (button) {
            case 3:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The extra keys must match the "gift_order" and "order_type" read in initExtra; orderType 0
     * labels the order as an exchange, any other value as a lottery.
     */
    public static void invoke(Activity activity, int orderType, GiftOrders mOrder) {
        Intent intent = new Intent(activity, UserGiftDetailActivity.class);
        intent.putExtra("gift_order", mOrder);
        intent.putExtra("order_type", orderType);
        activity.startActivity(intent);
    }

}
