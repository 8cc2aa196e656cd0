/*
 * Shows the user's receiving address fetched from the server and opens ReceiveAddressActivity to
 * create or edit it. onCreate binds the text views and calls getAddressData. A status of 1 fills
 * the views; any other status sets isEmpty and shows a dialog offering to add an address. The
 * title bar's edit button and the dialog's confirm button open the editor with request code 6, and
 * onActivityResult fetches again when the editor returns RESULT_OK.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.IntegralResultDialog;
import com.fenlezo.zhe800campus.models.ReceiveAddressInfo;
import com.fenlezo.zhe800campus.utils.Tao800Util;

/**
 * 完善收货地址信息的界面
 */
public class ReceiveAddressCompleteActivity extends BaseContainerActivity implements IntegralResultDialog.OnDialogClick {

    private TextView tv_receiveman, tv_address, tv_mobilephone, tv_postcode;
    private ReceiveAddressInfo mReceiveAddressInfo;
    /**
     * This is true after a fetch whose status was not 1, and it makes the edit button open
     * STYLE_NEW instead of STYLE_UPDATE. It is false until a fetch completes.
     */
    private boolean isEmpty;
    /**
     * Created only in the no-address branch of getAddressData. onPositiveClick and onNegativeClick
     * both dismiss it.
     */
    private IntegralResultDialog integralResultDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.receive_address_complete);
        tv_receiveman = (TextView) findViewById(R.id.tv_receivemanvalue);
        tv_address = (TextView) findViewById(R.id.tv_addressvalue);
        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephonenumvalue);
        tv_postcode = (TextView) findViewById(R.id.tv_postcodevalue);
        getAddressData();
        setTitleBar(R.drawable.ic_global_back, "收货地址", R.drawable.btn_right_bg, "", "编辑");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void handleTitleBarEvent(int buttonCode) {
        switch (buttonCode) {
            case 3:
                break;
            // Code 4 is the edit button. A missing address opens a blank form, and an existing one
            // is passed along to be prefilled.
            case 4:
                if (isEmpty) {
                    ReceiveAddressActivity.invoke(this, ReceiveAddressActivity.STYLE_NEW);
                } else {
                    ReceiveAddressActivity.invoke(this, ReceiveAddressActivity.STYLE_UPDATE, mReceiveAddressInfo);
                }
                break;
        }
        if (buttonCode == 3)
            finish();

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPositiveClick() {
        // Starts the editor in STYLE_NEW with no address, matching the case where the fetch found
        // none.
        ReceiveAddressActivity.invoke(ReceiveAddressCompleteActivity.this, ReceiveAddressActivity.STYLE_NEW);
        integralResultDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNegativeClick() {
        finish(); //取消就关闭该界面
        integralResultDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor sets RESULT_OK only after the server answers with status 1, so a failed save
        // or a back press does not trigger a refetch.
        if (resultCode == RESULT_OK && requestCode == 6) {
            getAddressData();
        }
    }

    private void getAddressData() {
        // The loading state is cleared at the start of the callback for every response, including
        // failures.
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        HttpRequester requester = new HttpRequester();
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().get("https://api.mall.example/profile/address", new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                baseLayout.setLoadStats(BaseLayout.LOADED_OK);
                if (status == 200 && !TextUtils.isEmpty(result)) {
                    mReceiveAddressInfo = new ReceiveAddressInfo(result);
                    if (mReceiveAddressInfo.status == 1) {
                        isEmpty = false;
                        initView(mReceiveAddressInfo);
                    } else {
                        isEmpty = true;
                        integralResultDialog = new IntegralResultDialog(ReceiveAddressCompleteActivity.this);
                        integralResultDialog.setOnPositiveListener(ReceiveAddressCompleteActivity.this);
                        integralResultDialog.setDialogText("您还没有填写收货地址", "是否现在填写？", "", "确定", "取消");
                        // The response can arrive after the screen has started closing, and
                        // showing a dialog for a finishing activity can throw.
                        if (!ReceiveAddressCompleteActivity.this.isFinishing())
                            integralResultDialog.show();
                    }
                } else {
                    // A non-200 status or an empty body closes the screen, because there is
                    // nothing to show or edit.
                    Tao800Util.showToast(ReceiveAddressCompleteActivity.this, "获取地址失败，请重试");
                    finish();
                }
            }
        }, requester);
    }

    private void initView(ReceiveAddressInfo receiveAddressInfo) {
        tv_receiveman.setText(receiveAddressInfo.consignee_name);
        // The four parts are joined with no separator between them.
        tv_address.setText(receiveAddressInfo.province + receiveAddressInfo.city + receiveAddressInfo.area + receiveAddressInfo.address_info);
        tv_mobilephone.setText(receiveAddressInfo.phone_number);
        tv_postcode.setText(receiveAddressInfo.zipcode);
    }

    /**
     * Uses startActivity, so the caller gets no result back from this screen.
     */
    public static void invoke(Activity act) {
        Intent intent = new Intent(act, ReceiveAddressCompleteActivity.class);
        act.startActivity(intent);
    }
}
