/*
 * Shows a pull-to-refresh list of recommended apps and hides any app already installed on the
 * device. onCreate first takes one snapshot of the installed packages into applicationInfos, then
 * builds the list, starts the first load and registers listeners. The base list activity delivers
 * results to handlerData and failures to loadError. handlerData filters the results against that
 * snapshot before giving them to the adapter. AddIntegral runs once per creation and awards points
 * for recorded recommendations that the logged-in user has since installed.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.image.ImageFetcher;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.RecomAdapter;
import com.fenlezo.zhe800campus.beans.MyApplicationInfoTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.MyApplicationInfo;
import com.fenlezo.zhe800campus.models.RecomApp;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用
 */
public class RecomsActivity extends BaseListActivity implements
        PullToRefreshBase.OnRefreshListener,
        BaseLayout.OnLoadErrorListener {

    private RecomAdapter mRecomAdapter;
    public ImageFetcher mImageFetcher;
    /**
     * Filled once in onCreate and never refreshed, so an app installed while this screen stays
     * open is still recommended until the activity is recreated.
     */
    private List<MyApplicationInfo> applicationInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.recom_layer);
        setTitleBar(R.drawable.ic_global_back, "热门应用推荐", -1);
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.setCompressFormat(Bitmap.CompressFormat.PNG);
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        // This must run before initData, because handlerData reads this list.
        applicationInfos = Tao800Util.getAllInstalledPages(this);
        // initView must come before initData so that mRecomAdapter exists when results arrive in
        // handlerData.
        initView();
        initData(false);
        registListener();
        AddIntegral();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onLowMemory() {
        // Flushes the fetcher's cache before the framework handles the low-memory callback.
        mImageFetcher.flushCache();
        super.onLowMemory();
    }

    private void initView() {
        mPullRefreshListView = (PullListView) findViewById(R.id.list_recom);
        mListView = mPullRefreshListView.getRefreshableView();
        mRecomAdapter = new RecomAdapter(this);
        mListView.setAdapter(mRecomAdapter);
    }

    private void registListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        baseLayout.setOnLoadErrorListener(this);
    }

    private void initData(boolean isRenew) {
        // A pull-to-refresh passes true and goes through immediateLoadData. The first load in
        // onCreate passes false and goes through reLoadData. Both request the same URL.
        if (isRenew) {
            immediateLoadData(Tao800API.generalRecomRrl(Config.CLIENT_TAG),
                    105);
        } else {
            reLoadData(Tao800API.generalRecomRrl(Config.CLIENT_TAG),
                    105);
        }
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        mPullRefreshListView.onRefreshComplete();
        if (Tao800Util.isEmpty(allData)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        } else {
            List<RecomApp> tempData = new ArrayList<RecomApp>();
            for (int i = 0; i < allData.size(); i++) {
                // The first pass drops entries whose packageName fails the isNull check, because
                // the installed-app comparison below calls equals on it.
                if (!Tao800Util.isNull(((RecomApp) allData.get(i)).packageName)) {
                    tempData.add((RecomApp) allData.get(i));
                }
            }
            // Drop apps that are already installed
            List<RecomApp> tempDat2 = new ArrayList<RecomApp>();
            // This must be reset after each candidate. Otherwise one match would also drop every
            // app after it. For example, with candidates a, b, c and only b installed, only a and
            // c are kept.
            Boolean isSame = false;
            for (int i = 0; i < tempData.size(); i++) {
                for (int j = 0; j < applicationInfos.size(); j++) {
                    if (tempData.get(i).packageName.equals(applicationInfos.get(j).packageName)) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    tempDat2.add(tempData.get(i));
                }
                isSame = false;
            }
            // If every candidate is filtered out, the state is still LOADED_OK and the list is
            // empty. LOADED_NO_DATA is shown only when the raw result is empty.
            baseLayout.setLoadStats(BaseLayout.LOADED_OK);
            mRecomAdapter.setList(tempDat2);
            mRecomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadError(String message, Throwable throwable, int requestPage) {
        mPullRefreshListView.onRefreshComplete();
        // An empty adapter shows the no-cache failure view. If earlier rows are still displayed,
        // the has-cache failure state is shown instead.
        if (mRecomAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    protected void handleTitleBarEvent(int actionId) {
        switch (actionId) {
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

    @Override
    public void onRefresh() {
        // The isLoading guard stops a pull from starting a second request while one is in flight.
        if (!isLoading()) {
            initData(true);
        }
    }

    @Override
    public void onAgainRefresh() {
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, RecomsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Matches the stored application records of the current user against the packages installed
     * now. For each match it calls addIntegral and then deletes the stored record by package name,
     * so a later visit does not award the same install again. It does nothing when no user is
     * logged in.
     */
    private void AddIntegral() {
        List<MyApplicationInfo> infos = MyApplicationInfoTable.getInstance().getAllApplicationInfo();
        List<MyApplicationInfo> myInfos = Tao800Util.getAllInstalledPages(this);

        if (Session2.isLogin()) {
            String userId = Session2.getLoginUser().getId();
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).userId.equals(userId)) {
                    for (int j = 0; j < myInfos.size(); j++) {
                        if (infos.get(i).packageName.equals(myInfos.get(j).packageName)) {
                            new IntegralOperate().addIntegral("zhe-app_recommend_download");
                            MyApplicationInfoTable.getInstance().removeDataByPackageName(infos.get(i).packageName);
                        }
                    }
                }
            }
        }
    }
}
