/*
 * Shows one zero-cost exchange deal passed in the launching intent, reloads the user's delivery
 * address on every resume, and runs a two-step confirm-then-submit exchange through one shared
 * result dialog. The bottom button checks that the address has loaded, that its status is 1, and
 * that a gift type is picked when the deal has types, and only then opens the confirmation (status
 * 1000). The dialog's positive button reads mWelfareStatus, the status the dialog was last opened
 * for. Status 1000 sends the exchange POST, and the status in the server's reply then picks a
 * toast, a follow-up dialog or another screen.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.CommonBottomBar;
import com.fenlezo.zhe800campus.components.GoodsSkuView;
import com.fenlezo.zhe800campus.components.IntegralResultDialog;
import com.fenlezo.zhe800campus.models.ReceiveAddressInfo;
import com.fenlezo.zhe800campus.models.WelfareRaffleDeals;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeActivity extends BaseContainerActivity implements View.OnClickListener,
        IntegralResultDialog.OnDialogClick {
    private CommonBottomBar mBottomBar;
    private TextView mModifyTv;
    private ProgressBar mAddressBar;
    /**
     * Null until the first successful address response; status 0 leads to the create path and
     * status 1 fills the consignee, address and phone rows, and both the modify button and the
     * exchange button check it.
     */
    private ReceiveAddressInfo mReceiveAddressInfo;
    private WelfareRaffleDeals mDeal;

    private IntegralResultDialog mIntegralDialog;
    /**
     * -1 before any dialog, 1000 for the local confirmation, otherwise the status returned by the
     * exchange POST; onPositiveClick branches on it and ignores clicks while it is still -1.
     */
    private int mWelfareStatus = -1;
    /**
     * Local marker kept outside the server statuses handled in showIntegralDialog, so the
     * confirmation dialog has its own positive-button branch.
     */
    private int CONFIRM_STATUS = 1000;
    /**
     * Both trackers always end up pointing at the same label after a pick, so mLastChecked is the
     * label to un-highlight on the next pick.
     */
    private TextView mLastChecked;
    private TextView mNowChecked;
    /**
     * Replaced by mDeal.propsItems in initView, so it may become null; every use checks for null
     * and empty.
     */
    private List<WelfareRaffleDeals.PropsItem> mList = new ArrayList<WelfareRaffleDeals.PropsItem>();
    /**
     * Id of the picked gift type, sent as join_id; it stays null when nothing was picked, which
     * the bottom button allows only for deals without gift types.
     */
    private String joinId;
    private GoodsSkuView skuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_integral_exchange);
        setTitleBar(R.drawable.ic_global_back, "0元换购-详情", -1);
        // Must run before initView, which reads mDeal to fill the screen.
        initExtra();
        initView();
        registerListener();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, mDeal stays null and initView skips all deal-specific
            // fields.
            mDeal = (WelfareRaffleDeals) intent.getSerializableExtra("deal");
        }
        LogUtil.d("mDeal...." + mDeal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not in onCreate, means an address created or edited in
        // ReceiveAddressActivity shows up on return.
        getAddressData();
    }

    private void initView() {
        mBottomBar = (CommonBottomBar) findViewById(R.id.common_bottom_bar);
        mModifyTv = (TextView) findViewById(R.id.tv_modify);
        TextView joinTypeTv = (TextView) findViewById(R.id.tv_type);
        ImageView goodsImg = (ImageView) findViewById(R.id.img_goods);
        mAddressBar = (ProgressBar) findViewById(R.id.address_refresh_progress);
        skuView = (GoodsSkuView) findViewById(R.id.goods_sku_view);
        mIntegralDialog = new IntegralResultDialog(this);
        if (mDeal != null) {
            mList = mDeal.propsItems;
            Tao800Application.imageFetcher.loadImage(getImageUrl(mDeal), goodsImg);
            joinTypeTv.setText(!TextUtils.isEmpty(mDeal.props) ? mDeal.props : "");
            // For example, required_integral 50 puts "50积分" in the bottom bar next to the confirm
            // label.
            mBottomBar.setBottomText("本商品需要消耗", mDeal.required_integral + "积分", "确认兑换");
            ((TextView) findViewById(R.id.tv_describe)).setText(mDeal.title);
            ((TextView) findViewById(R.id.tv_exchange_notice)).setText(getString(R.string.exchange_notice_front) +
                mDeal.required_integral + getString(R.string.exchange_notice_back));
            // The sku picker is filled only when the deal has gift types; otherwise no type has to
            // be chosen.
            if (mList != null && mList.size() != 0) {
                skuView.setList(mList, joinTypeTv);
            }
        }
        ((TextView) findViewById(R.id.tv_ship)).setText(getString(R.string.ship_text));
    }

    /**
     * 图片
     */
    private String getImageUrl(WelfareRaffleDeals mDeal) {
        // Starts from the small image and switches to the normal one on Wi-Fi, or on other
        // networks when the normal image is already cached, so a large download only happens on
        // Wi-Fi.
        String imgUrl = mDeal.image_url_small;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imgUrl = mDeal.image_url_normal;
        }
        //判断是否有图片缓存如果有则用大图
        else if (Tao800Application.imageFetcher.hasImageCache(mDeal.image_url_normal)) {
            imgUrl = mDeal.image_url_normal;
        }
        return imgUrl;
    }

    private void registerListener() {
        mModifyTv.setOnClickListener(this);
        // 底部兑换按钮的点击事件
        mBottomBar.setOnBottomClick(new CommonBottomBar.BottomBarListener() {
            @Override
            public void onBottomClick() {
                // The checks run in order, so only the first unmet condition is reported.
                if (mReceiveAddressInfo == null) {
                    Tao800Util.showToast(IntegralExchangeActivity.this, "收货地址还没加载完毕！");
                } else if (mReceiveAddressInfo.status != 1) {
                    Tao800Util.showToast(IntegralExchangeActivity.this, "您还没有设置收货地址！");
                } else if (TextUtils.isEmpty(joinId) && mList != null && mList.size() != 0) {
                    Tao800Util.showToast(IntegralExchangeActivity.this, "请选择礼品类型！");
                } else {
                    // Set before showing so the positive button means "submit the exchange".
                    mWelfareStatus = CONFIRM_STATUS;
                    showIntegralDialog(CONFIRM_STATUS, "");
                }
            }
        });
        // dialog按钮的点击事件
        mIntegralDialog.setOnPositiveListener(this);
        skuView.setOnEachItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WelfareRaffleDeals.PropsItem propsItem = (WelfareRaffleDeals.PropsItem) view.getTag();
                // Tapping the label that is already selected does nothing; otherwise the new label
                // is highlighted and the previous one reset.
                if (view != mNowChecked) {
                    joinId = propsItem.id;
                    skuView.setTextBg((TextView) view, true);
                    if (mLastChecked != null) {
                        skuView.setTextBg(mLastChecked, false);
                    }
                    mNowChecked = mLastChecked = (TextView) view;
                }
            }
        });
    }

    /**
     * 获取收货地址
     */
    private void getAddressData() {
        // While the request is in flight the modify button is disabled and the address rows are
        // hidden, so half-loaded details cannot be acted on.
        mModifyTv.setEnabled(false);
        mAddressBar.setVisibility(View.VISIBLE);
        setAddressLayoutVisible(false);
        String url = "https://zapi.shop.example/profile/address";
        HttpRequester httpRequester = new HttpRequester();
        //设置请求需要的cookie
        httpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            public void onResponse(int status, String response) {
                // Restored on every response, whether or not it succeeded.
                mModifyTv.setEnabled(true);
                mAddressBar.setVisibility(View.GONE);
                setAddressLayoutVisible(true);
                // On a non-200 status or an empty body, mReceiveAddressInfo keeps its previous
                // value and the button switches to the retry label, which onClick maps back to
                // getAddressData.
                if (status == 200 && !TextUtils.isEmpty(response)) {
                    mReceiveAddressInfo = new ReceiveAddressInfo(response);
                    // Any other status leaves the button label and the rows unchanged.
                    if (mReceiveAddressInfo.status == 0) {
                        mModifyTv.setText("新建");
                    } else if (mReceiveAddressInfo.status == 1) {
                        mModifyTv.setText("修改");
                        ((TextView) findViewById(R.id.tv_consignee)).setText(mReceiveAddressInfo.consignee_name);
                        ((TextView) findViewById(R.id.tv_address)).setText(mReceiveAddressInfo.province +
                            mReceiveAddressInfo.city + mReceiveAddressInfo.area + mReceiveAddressInfo.address_info);
                        ((TextView) findViewById(R.id.tv_phone)).setText(mReceiveAddressInfo.phone_number);
                    }
                } else {
                    mModifyTv.setText("重新获取");
                    ((TextView) findViewById(R.id.tv_consignee)).setText("");
                    ((TextView) findViewById(R.id.tv_address)).setText("");
                    ((TextView) findViewById(R.id.tv_phone)).setText("");
                }
            }
        }, httpRequester);
    }

    /**
     * 当获取收货地址的时候,将三个Layout隐藏掉
     */
    private void setAddressLayoutVisible(boolean visible) {
        // INVISIBLE keeps the rows' space in the layout, so the screen does not shift while
        // loading.
        if (visible) {
            findViewById(R.id.llay_consignee).setVisibility(View.VISIBLE);
            findViewById(R.id.llay_address).setVisibility(View.VISIBLE);
            findViewById(R.id.llay_phone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llay_consignee).setVisibility(View.INVISIBLE);
            findViewById(R.id.llay_address).setVisibility(View.INVISIBLE);
            findViewById(R.id.llay_phone).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_modify) {
            // The label set by getAddressData picks the action, and the create and edit paths also
            // need the matching address status.
            if (mModifyTv.getText().equals("重新获取")) {
                getAddressData();               //  重新获取收货地址信息
            } else if (mModifyTv.getText().equals("新建") && mReceiveAddressInfo.status == 0) {
                ReceiveAddressActivity.invoke(this, 0);           //  跳转去新建页面
            } else if (mModifyTv.getText().equals("修改") && mReceiveAddressInfo.status == 1) {
                ReceiveAddressActivity.invoke(this, 1, mReceiveAddressInfo); //  跳转去修改页面
            }
        } else {
            // Other clicks, such as title bar views, go to the base class.
            super.onClick(v);
        }
    }

    /**
     * 确认兑换
     */
    private void exchangeConfirm() {
        // Dismissed in the callback on any response, success or failure.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("兑换中...");
        pd.show();
        String url = "https://zapi.shop.example/welfare/exchange";
        HttpRequester httpRequester = new HttpRequester();
        //设置post请求需要的参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mDeal.id);
        // May be null for deals without gift types.
        params.put("join_id", joinId);
        httpRequester.setParams(params);
        //设置请求需要的cookie
        httpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().post(url, new NetworkService.ICallback() {
            public void onResponse(int status, String response) {
                pd.dismiss();
                LogUtil.d("exchangeNetwork....." + status + "result" + response);
                // For example, a reply {"status":5,"message":"..."} stores 5 and opens the failure
                // dialog with the strategy button; a reply without a status field gives optInt's 0
                // and leads to the login path.
                if (status == 200 && !TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        mWelfareStatus = obj.optInt("status");
                        showIntegralDialog(mWelfareStatus, obj.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tao800Util.showToast(IntegralExchangeActivity.this, "请求失败,请重新尝试！");
                    }
                } else {
                    Tao800Util.showToast(IntegralExchangeActivity.this, "请求失败,请重新尝试！");
                }
            }
        }, httpRequester);
    }

    /**
     * 进行status的判断，从而进行不同的显示
     */
    private void showIntegralDialog(int status, String result) {
        // Statuses 1, 5, 7, 8 and 1000 fill and show the shared dialog; 0 shows the message and
        // opens login; every other status only shows the message and returns before show().
        switch (status) {
            case 0:
                Tao800Util.showToast(this, result);
                UserLoginActivity.invoke(this);
                return;
            case 1:
                mIntegralDialog.setDialogText("兑换成功", result, "", "查看订单", "取消");
                mIntegralDialog.mTitleTv.setTextColor(Color.parseColor("#E75F47"));
                break;
            case 2:
                Tao800Util.showToast(this, result);
                return;
            case 3:
                Tao800Util.showToast(this, result);
                return;
            case 4:
                Tao800Util.showToast(this, result);
                return;
            case 5:
                mIntegralDialog.setDialogText("兑换失败", result, "", "积分攻略", "取消");
                mIntegralDialog.mTitleTv.setTextColor(Color.parseColor("#7B7B7B"));
                break;
            case 6:
                Tao800Util.showToast(this, result);
                return;
            case 7:
                mIntegralDialog.setDialogText("兑换失败", result, getString(R.string.dialog_notice5), "马上去晒", "取消");
                mIntegralDialog.mTitleTv.setTextColor(Color.parseColor("#7B7B7B"));
                break;
            case 8:
                mIntegralDialog.setDialogText(getString(R.string.dialog_notice9), result, "", "马上设置", "取消");
                break;
            case 9:
                Tao800Util.showToast(this, result);
                return;
            case 1000:
                // The text is built locally and result is ignored; for example, required_integral
                // 30 gives "兑换该商品您将减少30积分".
                mIntegralDialog.setDialogText(getString(R.string.dialog_notice9), "兑换该商品您将减少" + mDeal.required_integral + "积分", "", "确认参与", "取消");
                break;
            default:
                Tao800Util.showToast(this, result);
                return;
        }
        mIntegralDialog.show();
    }

    /**
     * dialog上确认按钮的点击事件
     */
    @Override
    public void onPositiveClick() {
        // Any status other than -1 runs its action and then closes the dialog; statuses with no
        // action only close it.
        if (mWelfareStatus != -1) {
            switch (mWelfareStatus) {
                case 1:
                    UserGiftActivity.invoke(this);
                    break;
                case 5:
                    IntegralStrategyActivity.invoke(this);
                    break;
                case 7:
                    PostNoteActivity.invoke(this);
                    break;
                case 8:
                    ReceiveAddressActivity.invoke(this, 0);
                    break;
                case 1000:
                    // The reply sets mWelfareStatus again and may reopen this same dialog with a
                    // result.
                    exchangeConfirm();
                    break;
                default:
                    break;
            }
            mIntegralDialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick() {
        mIntegralDialog.dismiss();
    }

    @Override
    protected void handleTitleBarEvent(int action) {
        switch (action) {
            // Action 3 closes the screen; other actions are ignored.
            case 3:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 调用IntegralExchangeActivity的接口方法
     */
    public static void invoke(Activity activity, WelfareRaffleDeals deals) {
        Intent intent = new Intent(activity, IntegralExchangeActivity.class);
        intent.putExtra("deal", deals);
        activity.startActivity(intent);
    }
}
