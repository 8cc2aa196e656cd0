/*
 * Runs a five-step profile form on one screen (name, school, department, enrollment time, grade),
 * where each step is a LinearLayout stacked over the previous one. mCurrentLayout is the shared
 * step index: setNextLayout increments it, and setPreLayout decrements it, and initTitleBar and
 * the network toasts read it. The school list needs a location fix first, so locating() runs
 * before any school search, and each edit of the school field searches again. Picking a school
 * loads its departments, and picking a grade passes the collected UserCheckInfo to
 * UserCheckInfoActivity.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MLocateFactory;
import com.fenlezo.android.framework.location.MLocationService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.adapters.UserDepartmentAdapter;
import com.fenlezo.zhe800campus.adapters.UserEnterSchoolTimeAdapter;
import com.fenlezo.zhe800campus.adapters.UserGradeAdapter;
import com.fenlezo.zhe800campus.adapters.UserSchoolAdapter;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.listener.OnLocatedListener;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.models.UserDepartment;
import com.fenlezo.zhe800campus.models.UserRegisterInfo;
import com.fenlezo.zhe800campus.models.UserSchool;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the item-click listener for all four lists; onItemClick tells them apart by comparing
 * the parent with each ListView field.
 */
public class UserCheckActivity extends BaseContainerActivity implements AdapterView.OnItemClickListener{

    private TextView mUserNameEdit;
    private TextView mUserSchoolEdit;
    private TextView mUserNameNextTv;
    private ListView mUserSchoolListView;
    private ListView mUserDepartmentListView;
    private ListView mUserEnterTimeListView;
    private LinearLayout mUserNameLayout;

    private LinearLayout mUserSchoolLayout;

    private LinearLayout mUserDepartmentLayout;

    private LinearLayout mUserEnterTimeLayout;

    /**
     * Maps each step index 0–4 to its layout, so back navigation can look up the current step and
     * the one before it (index minus one).
     */
    private HashMap<Integer, LinearLayout> mlayoutMap;

    private ListView mUserGradeListView;
    private LinearLayout mUserGradeLayout;


    private Animation mLeftInAnimation;

    private Animation mLeftOutAnimation;
    private Animation mRightInAnimation;
    private Animation mRightOutAnimation;

    private UserSchoolAdapter mUserSchoolAdapter;
    private UserDepartmentAdapter mUserDepartmentAdapter;
    private UserGradeAdapter mUserGradeAdapter;
    private UserEnterSchoolTimeAdapter mEnterSchoolTimeAdapter;
    /**
     * These keep the most recently parsed results, and the same list is handed to the matching
     * adapter.
     */
    private List<UserSchool> mSchoolList;
    private List<UserDepartment> mDepartmentList;
    /**
     * Set when a school row is picked and read by initDepartmentData as the school_id parameter.
     */
    private  String mSchoolId;
    private UserRegisterInfo userRegisterInfo;
    private UserCheckInfo userCheckInfo;
    private ProgressBar mUserSchoolPro;
    private ProgressBar mUserDepartmentPro;
    private RelativeLayout mSchoolErrorRlayout;
    private RelativeLayout mDepartmentErrorRlayout;

    /**
     * Static, so a fix is shared by every instance while the process lives; while either is empty,
     * initSchoolDataPre locates instead of searching.
     */
    private static String longitude;
    private static String latitude;

    /**
     * The order of these indexes is the order of the steps: moving forward adds one to
     * mCurrentLayout and moving back subtracts one.
     */
    private final static int USER_NAME_LAYOUT=0;
    private final static int USER_SCHOOL_LAYOUT=1;
    private final static int USER_DEPARTMENT_LAYOUT=2;
    private final static int USER_ENTER_TIME_LAYOUT=3;
    private final static int USER_GRADE_LAYOUT=4;

    private String mSpreaCode;         //分享码
    private int mCurrentLayout;        //当前布局的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_user_check);
        initExtra();
        initTitleBar();
        initView();
        bindLayout();
        initAdapter();
        initAnimation();
        locating();
        registerListener();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * 获取intent 数据
     * */
    private void initExtra(){
        Intent i = getIntent();
        if(i!=null){
            mSpreaCode = i.getStringExtra("spread_code");
            mCurrentLayout = i.getIntExtra("user_current_info", USER_NAME_LAYOUT);
            userCheckInfo = (UserCheckInfo) i.getSerializableExtra("user_check_info");
            userRegisterInfo = (UserRegisterInfo) i.getSerializableExtra("user_register_info");
            if(null == userCheckInfo){
                userCheckInfo = new UserCheckInfo();
                if(!TextUtils.isEmpty(mSpreaCode)){
                    userCheckInfo.userSpreadCode = mSpreaCode;
                }
            }
        }
    }

    private void initView(){
        mUserNameLayout = (LinearLayout) findViewById(R.id.user_name_rlayout);
        mUserSchoolLayout = (LinearLayout) findViewById(R.id.layer_user_school);
        mUserDepartmentLayout = (LinearLayout) findViewById(R.id.layer_user_department);
        mUserEnterTimeLayout = (LinearLayout) findViewById(R.id.layer_user_enter_school_time);
        mUserGradeLayout = (LinearLayout) findViewById(R.id.layer_user_grade);
        mSchoolErrorRlayout = (RelativeLayout) findViewById(R.id.rlayout_school_load_failure);
        mDepartmentErrorRlayout = (RelativeLayout) findViewById(R.id.rlayout_department_load_failure);

        mUserNameEdit = (TextView) findViewById(R.id.edt_user_name);
        mUserSchoolEdit = (TextView) findViewById(R.id.edt_user_school);
        mUserNameNextTv = (TextView) findViewById(R.id.tv_user_name_next);

        mUserSchoolListView = (ListView) findViewById(R.id.list_user_school);
        mUserDepartmentListView = (ListView) findViewById(R.id.list_user_department);
        mUserGradeListView = (ListView) findViewById(R.id.list_user_grade);
        mUserEnterTimeListView = (ListView) findViewById(R.id.list_user_enter_time);

        mUserSchoolPro = (ProgressBar) findViewById(R.id.pb_user_school_loading);
        mUserDepartmentPro = (ProgressBar) findViewById(R.id.pb_user_department_loading);

        // Only steps 1–4 are hidden here; each is revealed over the previous one as the user moves
        // forward.
        mUserSchoolLayout.setVisibility(View.GONE);
        mUserDepartmentLayout.setVisibility(View.GONE);
        mUserEnterTimeLayout.setVisibility(View.GONE);
        mUserGradeLayout.setVisibility(View.GONE);


    }
    /**
    *@description 设置监听项目
   */
    private void registerListener() {
        mUserNameNextTv.setOnClickListener(this);
        mUserSchoolLayout.setOnClickListener(this);
        mUserDepartmentLayout.setOnClickListener(this);
        mUserEnterTimeLayout.setOnClickListener(this);
        mUserGradeLayout.setOnClickListener(this);


        mUserSchoolListView.setOnItemClickListener(this);
        mUserDepartmentListView.setOnItemClickListener(this);
        mUserEnterTimeListView.setOnItemClickListener(this);
        mUserGradeListView.setOnItemClickListener(this);

        mSchoolErrorRlayout.setOnClickListener(this);
        mDepartmentErrorRlayout.setOnClickListener(this);
        // Any edit of the school field runs initSchoolDataPre again, so the list follows the typed
        // keyword.
        mUserSchoolEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initSchoolDataPre();
            }
        });


    }

    private void bindLayout(){
        // Capacity 5, one entry per step.
        mlayoutMap = new HashMap<Integer, LinearLayout>(5);
        mlayoutMap.put(USER_NAME_LAYOUT, mUserNameLayout);
        mlayoutMap.put(USER_SCHOOL_LAYOUT, mUserSchoolLayout);
        mlayoutMap.put(USER_DEPARTMENT_LAYOUT, mUserDepartmentLayout);
        mlayoutMap.put(USER_ENTER_TIME_LAYOUT, mUserEnterTimeLayout);
        mlayoutMap.put(USER_GRADE_LAYOUT, mUserGradeLayout);


    }

    /**
     * Grade and enrollment-time options are fixed string arrays from resources; the school and
     * department adapters start empty and are filled by network responses.
     */
    private void initAdapter(){
        // 年级--适配器
        List<String> userGradeList = Arrays.asList(getResources().getStringArray(R.array.user_grade));
        mUserGradeAdapter = new UserGradeAdapter(this);
        mUserGradeAdapter.setList(userGradeList);
        mUserGradeListView.setAdapter(mUserGradeAdapter);

        // 入学时间--适配器
        List<String> userEnterTimeList = Arrays.asList(getResources().getStringArray(R.array.user_enter_time));
        mEnterSchoolTimeAdapter = new UserEnterSchoolTimeAdapter(this);
        mEnterSchoolTimeAdapter.setList(userEnterTimeList);
        mUserEnterTimeListView.setAdapter(mEnterSchoolTimeAdapter);

        // 院校--适配器
        mUserSchoolAdapter = new UserSchoolAdapter(this);
        mUserSchoolListView.setAdapter(mUserSchoolAdapter);

        //专业--适配器
        mUserDepartmentAdapter  =  new UserDepartmentAdapter(this);
        mUserDepartmentListView.setAdapter(mUserDepartmentAdapter);
    }
    /**
    *@description 加载动画
   */
    private void initAnimation(){
        // setNextLayout pairs mLeftOutAnimation (current) with mRightInAnimation (next);
        // setPreLayout uses the opposite pair.
        mLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
    }

    /**
     *@description 初始化院校数据前检查 网络状态
    */
    private void initSchoolDataPre() {
        // The offline toast appears only while the school step is current; in any other step the
        // method goes on as if it were connected.
        if(!NetworkUtil.isConnected(this) && mCurrentLayout ==USER_SCHOOL_LAYOUT){
            Tao800Util.showToast(UserCheckActivity.this, getString(R.string.label_net_error));
        } else {
            // Without coordinates it locates first, and LocationListener then searches with
            // whatever is in the field, so the typed keyword is still used.
            if(TextUtils.isEmpty(latitude)|| TextUtils.isEmpty(longitude)){
                locating();
            }else {
                String keyWord = mUserSchoolEdit.getText().toString().trim();
                // An empty field lists schools with an empty keyword, and "bj" searches for "bj";
                // a single character such as "b" sends no request.
                if(TextUtils.isEmpty(keyWord)){
                    initSchoolData(true,"");
                }else if(keyWord.length() >1){
                    initSchoolData(true,keyWord);
                }


            }
        }

    }

    /**
    *@description 加载院校数据
     *@param keyword  根据关键字 搜索院校信息
   */
    private void initSchoolData(boolean refresh, String keyword) {

        // Each request shows the list and the spinner and hides the retry panel, undoing an
        // earlier error state.
        mUserSchoolListView.setVisibility(View.VISIBLE);
        mSchoolErrorRlayout.setVisibility(View.GONE);
        mUserSchoolPro.setVisibility(View.VISIBLE);

        ParamBuilder param = new ParamBuilder();
        if(TextUtils.isEmpty(keyword)){
            param.append("keyword", "");
        }else {
            param.append("keyword", keyword);
        }
        // Reads the static coordinates; both callers only get here once they are set.
        param.append("longitude", longitude);
        param.append("latitude", latitude);
        LogUtil.d("-------school URL-------"+Tao800API.parseGetUrl(param.getParamList(), "http://service.example/basedata/school"));
        // The cache time is 1000*60*60*24 = 86,400,000 ms, one day.
        DataRequest dataRequests = DataRequest.create().setCacheTime(1000 * 60 * 60 * 24).setParams(Tao800API.parseGetUrl(param.getParamList(), "http://service.example/basedata/school")).setConsumer(new IConsumer() {
            @Override
            public void onDataResponse(String data) {
                mUserSchoolPro.setVisibility(View.GONE);

                // An empty response leaves the adapter's earlier list in place; the toast shows
                // only when the school step is current.
                if (TextUtils.isEmpty(data) && mCurrentLayout ==USER_SCHOOL_LAYOUT) {

                    Tao800Util.showToast(UserCheckActivity.this, "暂无相关院校信息");
                }else{
                    // The parsed list replaces the adapter's contents even when it is empty, which
                    // clears old results from the list.
                    mSchoolList = (List<UserSchool>) ModelParser.parseAsJSONObject(data, 124, "school");
                    if (Tao800Util.isEmpty(mSchoolList) && mCurrentLayout ==USER_SCHOOL_LAYOUT) {
                        Tao800Util.showToast(UserCheckActivity.this, "暂无相关院校信息");
                    }
                    mUserSchoolAdapter.setList(mSchoolList);
                    mUserSchoolAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onDataError(String errorMessage, Throwable e) {

                mUserSchoolPro.setVisibility(View.GONE);
                mUserSchoolListView.setVisibility(View.GONE);
                mSchoolErrorRlayout.setVisibility(View.VISIBLE);

            }


        });
        // Text edits, retries and keyword searches after a fix pass true and call renew(); only a
        // first fix with an empty field passes false and calls submit().
        if(refresh){
            dataRequests.renew();
        }else
          dataRequests.submit();
    }
    /**
    *@description 加载院系数据
   */
    private void initDepartmentData() {
        // Unlike the school search, the list stays hidden until a response arrives, so rows from a
        // previously chosen school are not shown meanwhile.
        mUserDepartmentListView.setVisibility(View.GONE);
        mDepartmentErrorRlayout.setVisibility(View.GONE);
        mUserDepartmentPro.setVisibility(View.VISIBLE);
        ParamBuilder params = new ParamBuilder();
        params.append("format","json");
        params.append("school_id", mSchoolId);
        // One page starting at offset 0 with up to 500 departments; no further pages are
        // requested.
        params.append("offset", 0);
        params.append("limit", 500);
        DataRequest.create()
                .setParams(Tao800API.parseGetUrl(params.getParamList(), "http://service.example/basedata/api/v1/Department/"))
                .setConsumer(new IConsumer() {
                    @Override
                    public void onDataResponse(String data) {

                        mUserDepartmentPro.setVisibility(View.GONE);
                        mUserDepartmentListView.setVisibility(View.VISIBLE);
                        // An empty body hides the list again, and the toast appears only when the
                        // department step is current.
                        if(TextUtils.isEmpty(data)){
                            mUserDepartmentListView.setVisibility(View.GONE);
                            if( mCurrentLayout ==USER_DEPARTMENT_LAYOUT){
                                Tao800Util.showToast(UserCheckActivity.this, "暂无相关学院信息");
                            }
                        } else {
                            mDepartmentList=(List<UserDepartment>) ModelParser.parseAsJSONObject(data, 125,"objects");
                            if(Tao800Util.isEmpty(mDepartmentList) && mCurrentLayout ==USER_DEPARTMENT_LAYOUT){
                                Tao800Util.showToast(UserCheckActivity.this, "暂无相关学院信息");
                            }
                            mUserDepartmentAdapter.setList(mDepartmentList);
                            mUserDepartmentAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onDataError(String s, Throwable throwable) {
                        mUserDepartmentPro.setVisibility(View.GONE);
                        mUserDepartmentListView.setVisibility(View.GONE);
                        mDepartmentErrorRlayout.setVisibility(View.VISIBLE);
                    }
                })
                .renew();
    }
    /**
    *@description 监听触发事件
   */
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this method matches the view against its
        // own fields.
        super.onClick(v);
        if(v == mUserNameNextTv){
            // A name of only whitespace counts as empty after trim() and keeps the user on this
            // step.
            if(TextUtils.isEmpty(mUserNameEdit.getText().toString().trim())){
                Tao800Util.showToast(this, "请填写真实姓名");
            }else {
                userCheckInfo.userName =mUserNameEdit.getText().toString().trim();
                setNextLayout(mUserNameLayout, mUserSchoolLayout);
            }
        } else if (v == mSchoolErrorRlayout){
            initSchoolDataPre();
        }else if(v == mDepartmentErrorRlayout){
            // Retrying the department request while offline on the department step only shows a
            // toast; otherwise the request is sent again.
            if(!NetworkUtil.isConnected(this) && mCurrentLayout == USER_DEPARTMENT_LAYOUT){
                Tao800Util.showToast(UserCheckActivity.this, getString(R.string.label_net_error));
            }else
                initDepartmentData();
        }

    }

    @Override
    protected void handleTitleBarEvent(int eventId) {

        // Event 3 acts like onBackPressed: it steps back one layout, or closes the activity on the
        // first step.
        switch (eventId){
            case 3:
                if(mCurrentLayout !=USER_NAME_LAYOUT)
                    setPreLayout(mlayoutMap.get(mCurrentLayout),mlayoutMap.get(mCurrentLayout-1));
                else
                   finish();
                break;
            default:
                break;
        }


    }

    /***
     * 动态切换titlebar
     */
    private void initTitleBar(){
        // The title follows mCurrentLayout, so it must be called after each change of the index;
        // the default branch covers any index outside 0–4.
        switch (mCurrentLayout){
            case USER_NAME_LAYOUT:
                setTitleBar(R.drawable.ic_global_back, "我的姓名", -1);
                break;
            case USER_SCHOOL_LAYOUT:
                setTitleBar(R.drawable.ic_global_back, "填写学校", -1);
                break;
            case USER_DEPARTMENT_LAYOUT:
                setTitleBar(R.drawable.ic_global_back, "我的专业", -1);
                break;
            case USER_ENTER_TIME_LAYOUT:
                setTitleBar(R.drawable.ic_global_back, "入学时间", -1);
                break;
            case USER_GRADE_LAYOUT:
                setTitleBar(R.drawable.ic_global_back, "填写年级", -1);
                break;
            default:
                setTitleBar(R.drawable.ic_global_back, "我的个人信息", -1);
                break;
        }

    }
    /**
    *@description rlayout 切换方法
     *@param currentLayout 切换前的布局  nextLayout 切换后的布局
   */
    private void setNextLayout(LinearLayout currentLayout, LinearLayout nextLayout) {
        // The check runs before the increment, so the keyboard closes when leaving the name or
        // school step, the two steps with text fields.
        if(mCurrentLayout <= USER_SCHOOL_LAYOUT)
            hideKeyBoard();
        // The current layout is not hidden; the next one is drawn over it, so going back only has
        // to hide the top layout.
        currentLayout.startAnimation( mLeftOutAnimation);
        nextLayout.startAnimation( mRightInAnimation);
        nextLayout.setVisibility(View.VISIBLE);
        // Incremented before initTitleBar so the title matches the new step.
        mCurrentLayout++;
        initTitleBar();
    }

    private void setPreLayout(LinearLayout currentLayout, LinearLayout preLayout) {
        if(mCurrentLayout <= USER_SCHOOL_LAYOUT)
            hideKeyBoard();
        currentLayout.startAnimation(mRightOutAnimation);
        preLayout.startAnimation(mLeftInAnimation);
        // The earlier layout was never hidden by setNextLayout, so hiding the current one uncovers
        // it.
        currentLayout.setVisibility(View.GONE);
        mCurrentLayout--;
        initTitleBar();
    }

    @Override
    public void onBackPressed() {
        // On the name step the default back action runs; on any later step it moves back one step.
        if(mCurrentLayout!=USER_NAME_LAYOUT){
            setPreLayout(mlayoutMap.get(mCurrentLayout), mlayoutMap.get(mCurrentLayout - 1));
        } else
        super.onBackPressed();
    }

    private void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The name field's window token is the activity window's, so this also closes the keyboard
        // opened by the school field.
        imm.hideSoftInputFromWindow(mUserNameEdit.getWindowToken(),0);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's list. mSchoolId must be set before initDepartmentData,
        // which reads it.
        if (parent == mUserSchoolListView) {
            userCheckInfo.userSchool = mUserSchoolAdapter.getList().get(position).schoolName;
            setNextLayout(mUserSchoolLayout, mUserDepartmentLayout);
            mSchoolId=mUserSchoolAdapter.getList().get(position).schoolId;
            initDepartmentData();
        } else if (parent == mUserDepartmentListView) {
            userCheckInfo.userDepartment = mUserDepartmentAdapter.getList().get(position).departmentName;
            setNextLayout(mUserDepartmentLayout,mUserEnterTimeLayout);
        } else if (parent == mUserEnterTimeListView) {
            userCheckInfo.userEnterTime = mEnterSchoolTimeAdapter.getList().get(position);
            setNextLayout(mUserEnterTimeLayout,mUserGradeLayout);
        } else if (parent == mUserGradeListView) {
            // Adds this activity to the global stack, when that stack exists, before the summary
            // screen starts.
            if(Tao800Application.globalActivityStack!=null)
                Tao800Application.globalActivityStack.add(UserCheckActivity.this);
            userCheckInfo.userGrade = mUserGradeAdapter.getList().get(position);
            // userRegisterInfo comes only from the intent, so its presence decides between the
            // registration flow and the ordinary flow.
            if(userRegisterInfo!=null && (userCheckInfo!=null)){//新用户 注册流程中
                UserCheckInfoActivity.invoke(this,userRegisterInfo, userCheckInfo);
            }else if(userCheckInfo!=null)//老用户 普通流程中
                UserCheckInfoActivity.invoke(this,userCheckInfo,false);
        }
    }

    /**
     * Only the first listener is used; with none, LocationListener starts the school search once a
     * fix arrives. The spinner shows while locating.
     */
    public void locating(final OnLocatedListener... geoers) {

        mUserSchoolListView.setVisibility(View.VISIBLE);
        mSchoolErrorRlayout.setVisibility(View.GONE);
        mUserSchoolPro.setVisibility(View.VISIBLE);

        // Both location types are passed together to the location service.
        MLocationService.create(Application.getInstance())
                .setLocateTypes(MLocateFactory.LocateType.baidu_location, MLocateFactory.LocateType.amap_location)
                .setMLocationListener(geoers.length == 0 ? new LocationListener() : geoers[0]).submit();

    }

    /**
     * None of the three launchers sets user_current_info or user_check_info, so the screen opens
     * on the name step with a new UserCheckInfo.
     */
    public static void invoke(Activity activity) {
        Intent i = new Intent(activity, UserCheckActivity.class);
        activity.startActivity(i);
    }

    public static void invoke(Activity activity,String spread_code) {
        Intent i = new Intent();
        i.setClass(activity, UserCheckActivity.class);
        i.putExtra("spread_code",spread_code);
        activity.startActivity(i);
    }

    public static void invoke(Activity activity,UserRegisterInfo userRegisterInfo) {
        Intent i = new Intent();
        i.setClass(activity, UserCheckActivity.class);
        i.putExtra("user_register_info",userRegisterInfo);
        activity.startActivity(i);
    }

    /**
     * Geocoded addresses are ignored; only the raw coordinates are used.
     */
    private class LocationListener extends OnLocatedListener {

        @Override
        protected void onGeocoded(MAddress address) {

        }

        @Override
        protected void onLocated(Location location) {
            // A null fix shows the school retry panel, and a click on it tries to locate again.
            if(location == null) {
                mUserSchoolPro.setVisibility(View.GONE);
                mUserSchoolListView.setVisibility(View.GONE);
                mSchoolErrorRlayout.setVisibility(View.VISIBLE);
            } else {
                latitude =String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                if (!TextUtils.isEmpty(longitude)&& !TextUtils.isEmpty(latitude)) {
                    // The keyword rules match initSchoolDataPre, except that an empty field sends
                    // the request with refresh false, so submit() is called instead of renew().
                    String keyWord = mUserSchoolEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                         initSchoolData(false, "");
                    } else if (keyWord.length() > 1) {
                        initSchoolData(true, keyWord);
                    }
                }
            }
        }

    }


}
