/*
 * Shows a full-screen prompt to register, with two image buttons over a background image fetched
 * at start-up. onCreate builds the views, attaches the click handlers, then requests a banner list
 * for the current city and partner. If a first banner exists and has a largest image URL, that
 * image is loaded into the background view. Choosing to register opens the registration form and
 * closes this screen; choosing to leave just closes it.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Banner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册引导页面
 */
public class UserRegisterGuideActivity extends BaseContainerActivity implements View.OnClickListener {

    /**
     * 背景图
     */
    private ImageView mRegisterImage;
    /**
     * 注册 按钮
     */
    private ImageView mRegisterIv;

    /**
     * 离开 按钮
     */
    private ImageView mLeaveIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set with setContentView rather than the base setView, and no title bar is
        // set for this screen.
        setContentView(R.layout.layer_user_register_guide);
        initView();
        registerListeners();
        initData();
    }

    private void initView() {
        mRegisterImage = (ImageView) findViewById(R.id.iv_bg_register);
        mRegisterIv = (ImageView) findViewById(R.id.iv_register);
        mLeaveIv = (ImageView) findViewById(R.id.iv_not_register);
    }

    private void registerListeners() {
        mRegisterIv.setOnClickListener(this);
        mLeaveIv.setOnClickListener(this);
    }

    private void initData(){
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        // With no city chosen yet, the request falls back to city id "1".
        pb.append("cityid", Settings.city==null?"1":Settings.city.id);
        pb.append("pagetype", "3");
        pb.append("channelid",Config.PARTNER_ID);
        ServiceManager.getNetworkService().get(Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.discount.example/app/hotbanner.json"), new NetworkService.ICallback() {
            public void onResponse(int statusCode, String content) {
                // Any non-200 status or empty body is ignored without a message, leaving the
                // background view as it was.
                if (statusCode == 200 && !TextUtils.isEmpty(content)) {
                    try {
                        //服务器返回的是个数组，取第一个元素。
                        JSONArray jsonArray = new JSONArray(content);
                        // An empty array also leaves the background unchanged; only element 0 is
                        // ever used.
                        if(jsonArray.length()!=0) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            Banner mBanner = new Banner(object);
                            if (!TextUtils.isEmpty(mBanner.imgLargestUrl)) {
                                Tao800Application.imageFetcher.loadImage(mBanner.imgLargestUrl, mRegisterImage);
                            }
                        }
                    }catch (JSONException e){
                        // Malformed JSON is only logged, and the background stays unchanged.
                        LogUtil.e(e);
                    }


                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == mRegisterIv){
            // The guide finishes right after launching the form, so going back from the form does
            // not return here.
            UserRegisterActivity.invoke(this);
            finish();
        }else if(v == mLeaveIv){
            finish();
        }
    }

    /**
     * Title-bar events are ignored because this screen sets no title bar.
     */
    @Override
    protected void handleTitleBarEvent(int id) {

    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, UserRegisterGuideActivity.class);
        activity.startActivity(intent);
    }
}
