/*
 * Lets the user create or edit one receiving address and post it to the server. onCreate reads the
 * style and an optional existing address from the intent, fills the province spinner from the
 * local address table, and then initPage preselects the stored province, city and district. The
 * spinner callbacks cascade: a province choice reloads the cities, a city choice reloads the
 * districts, and each choice keeps its name in a field. The confirm button gathers the form,
 * postAddressData validates and posts it, and a server status of 1 returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.beans.ReceiveAddressTable;
import com.fenlezo.zhe800campus.models.ReceiveAddress;
import com.fenlezo.zhe800campus.models.ReceiveAddressInfo;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 
 包含新建地址和修改地址的界面 用style做区分
*/

public class ReceiveAddressActivity extends BaseContainerActivity implements android.widget.AdapterView.OnItemSelectedListener {
    private Button confirmButton;
    private Spinner provinceSpinner, citySpinner, districtSpinner;
    private EditText et_ReceiveMan, et_ReceiveAddress, et_MobilePhoneNum, et_PostCode;
    /**
     * onItemSelected indexes these lists by spinner position, so each one must line up with the
     * name list its spinner's adapter was built from.
     */
    private List<ReceiveAddress> receiveProvinceList, receiveCityList, receiveDistrictList;
    List<String> provinceNameList;
    private ReceiveAddressInfo receiveAddressInfo;
    //三个下拉框的当前选择
    private String province;
    private String city;
    private String district;
    //记录下拉框
    private int mSelectedCount = 0;
    /**
     * STYLE_NEW and STYLE_UPDATE choose the endpoint and the messages. The intent extra defaults
     * to -1 when it is absent, which matches neither.
     */
    private int style;
    public static final int STYLE_NEW = 0;
    public static final int STYLE_UPDATE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.receive_address);
        Intent intent = getIntent();
        style = intent.getIntExtra("style", -1);
        // Null when the two-argument invoke started the screen. When it is non-null, initPage
        // prefills the form and onItemSelected skips the first callbacks.
        receiveAddressInfo = (ReceiveAddressInfo) intent.getSerializableExtra("receiveAddressInfo");
        confirmButton = (Button) findViewById(R.id.b_confirm);
        receiveProvinceList = ReceiveAddressTable.getInstance().getAllProvinces();
        //从数据库映射
        provinceNameList = ReceiveAddressTable.getInstance().getAdressNameList(receiveProvinceList);
        provinceSpinner = (Spinner) findViewById(R.id.sp_province);
        citySpinner = (Spinner) findViewById(R.id.sp_city);
        districtSpinner = (Spinner) findViewById(R.id.sp_district);
        et_ReceiveMan = (EditText) findViewById(R.id.ed_receiveman);
        et_ReceiveAddress = (EditText) findViewById(R.id.ed_detailaddress);
        et_MobilePhoneNum = (EditText) findViewById(R.id.ed_mobilephonenum);
        et_PostCode = (EditText) findViewById(R.id.ed_postcode);
        // The province adapter is set before initPage, so its setSelection has items to select.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.category_item_select_bg, provinceNameList);
        provinceSpinner.setAdapter(adapter);
        setTitleBar(R.drawable.ic_global_back, "收货地址", -1);
        // This must come after the views are bound and the province adapter is set, because it
        // fills the fields and selects spinner items by index.
        initPage(receiveAddressInfo);
        // Listeners are attached after initPage. The spinners still report the prefilled
        // selections on a later layout pass, which is why onItemSelected counts and skips them.
        registerListener();
    }

    private void registerListener() {
        confirmButton.setOnClickListener(this);
        provinceSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_confirm:
                // Built fresh from the current form. It is not the address passed in through the
                // intent.
                ReceiveAddressInfo receiveAddressInfo = getReceiveAddressInfo();
                postAddressData(receiveAddressInfo, style);
                break;
        }
    }

    @Override
    protected void handleTitleBarEvent(int buttonCode) {
        switch (buttonCode) {
            case 3:
                finish();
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example in edit mode where the city has districts: callbacks seen at counts 0, 1 and 2
        // are each skipped and counted, and from the fourth callback on, selections are handled.
        if (mSelectedCount <= 2 && receiveAddressInfo != null) {
            mSelectedCount++;
            return;
        }
        if (parent == provinceSpinner) {
            // Selecting a province rebuilds only the city list. The district list and district
            // value stay as they were until a city callback arrives, or are cleared when the
            // province has no cities.
            province = receiveProvinceList.get(position).name;
            // Cities are looked up by the chosen province's id. The city adapter is replaced, so
            // the city spinner then reports its own selection.
            receiveCityList = ReceiveAddressTable.getInstance().getReceiveAddressByParentId(receiveProvinceList.get(position).id);
            List<String> cityNameList = ReceiveAddressTable.getInstance().getAdressNameList(receiveCityList);
            // A province without cities blanks city and district, so the submitted address carries
            // empty strings for both.
            if (Tao800Util.isEmpty(cityNameList)) {
                city = "";
                district = "";
                citySpinner.setVisibility(View.INVISIBLE);
                districtSpinner.setVisibility(View.INVISIBLE);
            } else {
                ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.category_item_select_bg, cityNameList);
                citySpinner.setAdapter(adapter);
                citySpinner.setVisibility(View.VISIBLE);
            }

        } else if (parent == citySpinner) {
            // This depends on receiveCityList still belonging to the province whose city names the
            // spinner is showing.
            city = receiveCityList.get(position).name;
            receiveDistrictList = ReceiveAddressTable.getInstance().getReceiveAddressByParentId(receiveCityList.get(position).id);
            List<String> districtNameList = ReceiveAddressTable.getInstance().getAdressNameList(receiveDistrictList);
            if (Tao800Util.isEmpty(districtNameList)) {
                district = "";
                districtSpinner.setVisibility(View.INVISIBLE);
            } else {
                ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.category_item_select_bg, districtNameList);
                districtSpinner.setAdapter(adapter);
                districtSpinner.setVisibility(View.VISIBLE);
            }
        } else if (parent == districtSpinner) {
            // Only the district name is stored, because districts have no further level to load.
            district = receiveDistrictList.get(position).name;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns without a
     * request. Example: an empty name with a malformed phone number shows only the name toast.
     */
    private void postAddressData(ReceiveAddressInfo receiveAddressInfo, int addressStyle) {
        if (TextUtils.isEmpty(receiveAddressInfo.consignee_name)) {
            Tao800Util.showToast(ReceiveAddressActivity.this, "收货人姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(receiveAddressInfo.address_info)) {
            Tao800Util.showToast(ReceiveAddressActivity.this, "地址不能为空");
            return;
        }
        if (TextUtils.isEmpty(receiveAddressInfo.phone_number)) {
            Tao800Util.showToast(ReceiveAddressActivity.this, "手机号不能为空");
            return;
        }
        if (!Tao800Util.isMobilePhone(receiveAddressInfo.phone_number)) {
            Tao800Util.showToast(ReceiveAddressActivity.this, "手机号格式不正确");
            return;
        }
        // The dialog is dismissed in the callback whatever the response, so it never outlives the
        // request.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(style == ReceiveAddressActivity.STYLE_NEW ? "正在新增地址..." : "正在修改地址...");
        pd.show();
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = getParams(receiveAddressInfo);
        requester.setParams(params);
        // Attaches the cookie stored for the site's domain to the request.
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        String baseUrl = "";
        // If style is -1 or any value other than the two constants, no case matches and baseUrl
        // stays empty.
        switch (addressStyle) {
            case STYLE_NEW:
                baseUrl = "https://api.mall.example/profile/address";
                break;
            case STYLE_UPDATE:
                baseUrl = "https://api.mall.example/profile/address/update";
                break;
        }

        ServiceManager.getNetworkService().post(baseUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                pd.dismiss();
                // Only a 200 response with a non-empty body is parsed. Any other response just
                // closes the dialog and leaves the form open with no message.
                if (status == 200 && !TextUtils.isEmpty(result)) {
                    ReceiveAddressInfo receiveAddressInfo = new ReceiveAddressInfo(result);
                    // Status 0 shows the failure toast, and status 1 succeeds. Any other status
                    // value shows nothing.
                    if (receiveAddressInfo.status == 0) {
                        Tao800Util.showToast(ReceiveAddressActivity.this, style == ReceiveAddressActivity.STYLE_NEW ? "新增地址失败" : "修改地址失败");
                    } else if (receiveAddressInfo.status == 1) {
                        Tao800Util.showToast(ReceiveAddressActivity.this, style == ReceiveAddressActivity.STYLE_NEW ? "新增地址成功" : "修改地址成功");
                        // ReceiveAddressCompleteActivity reloads the address only when it gets
                        // RESULT_OK for request code 6.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }, requester);
    }

    /**
     * phone and ext are sent with whatever values the model holds, because getReceiveAddressInfo
     * sets neither of them.
     */
    private Map<String, Object> getParams(ReceiveAddressInfo receiveAddressInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("consignee_name", receiveAddressInfo.consignee_name);
        params.put("province", receiveAddressInfo.province);
        params.put("city", receiveAddressInfo.city);
        params.put("area", receiveAddressInfo.area);
        params.put("address_info", receiveAddressInfo.address_info);
        params.put("phone_number", receiveAddressInfo.phone_number);
        params.put("area_code", receiveAddressInfo.area_code);
        params.put("phone", receiveAddressInfo.phone);
        params.put("ext", receiveAddressInfo.ext);
        params.put("zipcode", receiveAddressInfo.zipcode);
        return params;
    }

    /**
     * The cities and districts are loaded here directly, because the spinner callbacks that would
     * normally load them are skipped in edit mode.
     */
    private void initPage(ReceiveAddressInfo receiveAddressInfo) {
        if (receiveAddressInfo != null) {
            province = receiveAddressInfo.province;
            city = receiveAddressInfo.city;
            district = receiveAddressInfo.area;
            et_ReceiveAddress.setText(receiveAddressInfo.address_info);
            et_MobilePhoneNum.setText(receiveAddressInfo.phone_number);
            et_PostCode.setText(receiveAddressInfo.zipcode);
            et_ReceiveMan.setText(receiveAddressInfo.consignee_name);
            if (!Tao800Util.isEmpty(receiveProvinceList)) {
                for (int i = 0; i < receiveProvinceList.size(); i++) {
                    // Matching uses exact name equality. If no province matches, receiveCityList
                    // keeps its previous value, which is null on first load, and the city block
                    // below is skipped.
                    if (receiveProvinceList.get(i).name.equals(receiveAddressInfo.province)) {
                        provinceSpinner.setSelection(i);
                        receiveCityList = ReceiveAddressTable.getInstance().getReceiveAddressByParentId(receiveProvinceList.get(i).id);
                        List<String> cityNameList = ReceiveAddressTable.getInstance().getAdressNameList(receiveCityList);
                        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.category_item_select_bg, cityNameList);
                        citySpinner.setAdapter(adapter);
                        break;
                    }
                }
                if (!Tao800Util.isEmpty(receiveCityList)) {
                    for (int i = 0; i < receiveCityList.size(); i++) {
                        if (receiveCityList.get(i).name.equals(receiveAddressInfo.city)) {
                            citySpinner.setSelection(i);
                            receiveDistrictList = ReceiveAddressTable.getInstance().getReceiveAddressByParentId(receiveCityList.get(i).id);
                            List<String> districtNameList = ReceiveAddressTable.getInstance().getAdressNameList(receiveDistrictList);
                            // With no districts the district spinner gets no adapter and fires no
                            // callback. Bumping the count here means one fewer callback is
                            // swallowed.
                            if (Tao800Util.isEmpty(districtNameList)) {
                                districtSpinner.setVisibility(View.INVISIBLE);
                                mSelectedCount++;
                                return;
                            }
                            districtSpinner.setVisibility(View.VISIBLE);
                            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.category_item_select_bg, districtNameList);
                            districtSpinner.setAdapter(adapter);
                            break;
                        }
                    }

                    // receiveDistrictList is still null when no city name matched, and then this
                    // loop is skipped.
                    if (!Tao800Util.isEmpty(receiveDistrictList)) {
                        for (int i = 0; i < receiveDistrictList.size(); i++) {
                            if (receiveDistrictList.get(i).name.equals(receiveAddressInfo.area)) {
                                districtSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Province, city and district come from the last handled spinner callbacks. In edit mode they
     * start as the address passed in, since the first callbacks are swallowed.
     */
    private ReceiveAddressInfo getReceiveAddressInfo() {
        // Province, city and district come from the last spinner callbacks that were handled; in
        // edit mode they start as the address passed in.
        ReceiveAddressInfo receiveAddressInfo = new ReceiveAddressInfo();
        receiveAddressInfo.consignee_name = et_ReceiveMan.getText().toString().trim();
        receiveAddressInfo.province = province;
        receiveAddressInfo.city = city;
        receiveAddressInfo.area = district;
        receiveAddressInfo.address_info = et_ReceiveAddress.getText().toString().trim();
        receiveAddressInfo.phone_number = et_MobilePhoneNum.getText().toString().trim();
        receiveAddressInfo.zipcode = et_PostCode.getText().toString().trim();
        // area_code is always sent empty. The other text fields are trimmed, so a field holding
        // only spaces fails the emptiness checks.
        receiveAddressInfo.area_code = "";
        return receiveAddressInfo;
    }

    /**
     * Request code 6 is the value ReceiveAddressCompleteActivity.onActivityResult checks before it
     * refetches.
     */
    public static void invoke(Activity act, int style) {
        Intent intent = new Intent(act, ReceiveAddressActivity.class);
        intent.putExtra("style", style);
        act.startActivityForResult(intent, 6);
    }

    public static void invoke(Activity act, int style, ReceiveAddressInfo receiveAddressInfo) {
        Intent intent = new Intent(act, ReceiveAddressActivity.class);
        intent.putExtra("receiveAddressInfo", receiveAddressInfo);
        intent.putExtra("style", style);
        act.startActivityForResult(intent, 6);
    }
}
