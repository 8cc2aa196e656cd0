/*
 * Shows the deals of one category in a big-picture grid or a plain list and loads them from the
 * category deal endpoint. The category comes from the starting Intent and feeds the title, the
 * adapter source fields and the request's url_name parameter. The "mode_status" preference picks
 * the visible view on every resume, chooses the title-bar toggle icon and tags the analytics
 * event. Both adapters receive the same result list in handlerData, so switching modes needs no
 * new request. Pull-to-refresh, retry after an error and back-navigation (returning to the main
 * tabs when a push id is set) all go through the hooks of BaseCategoryDealListActivity.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Category;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/*********************************************
 * 首页详情界面专门处理分类请求
 */
public class CategoryActivity extends BaseCategoryDealListActivity implements BaseLayout.OnLoadErrorListener,
    PullToRefreshBase.OnRefreshListener {
  /**
   * Stays null when neither extra resolves to a category; then no request is sent and no title is
   * set.
   */
  private Category mCategory;// 传入的分类
  /**
   * Sent as the url_name request parameter and used in the analytics tag; it comes from the
   * Category object or directly from the extra.
   */
  private String mUrlName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: initExtra must run before the title, adapter and data steps that read
    // mCategory, and initView must run before initDealAdapter, which attaches adapters to the
    // views it finds.
    super.onCreate(savedInstanceState);
    setView(R.layout.layer_category);
    initExtra();
    setTitleBarData();
    initView();
    initDealAdapter();
    initData(false);
    registListener();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The preference is read again on each resume, so the visible mode matches it even if it
    // changed while this screen was hidden.
    initMode();
  }

  private void initMode() {
    // 0 selects the big-picture grid; any other value selects the list.
    if (PreferencesUtils.getInteger("mode_status") == 0) {
      showBigPicPage(false);
      return;
    }
    showListPage(false);
  }

  private void initExtra() {
    Intent intent = getIntent();
    if (intent != null) {
      // A Category extra takes precedence; the url-name extra is only consulted when no Category
      // was passed.
      mCategory = (Category) intent.getSerializableExtra("category");
      if (mCategory != null) {
        mUrlName = mCategory.urlName;
      } else {
        mUrlName = intent.getStringExtra("category_url_name");
        if (!TextUtils.isEmpty(mUrlName)) {
          // The lookup may return null, which leaves the screen without a category.
          mCategory = CategoryTable.getInstance().getCategoryByUrlName(mUrlName);
        }
      }
    }
  }

  private void initView() {
    mPullRefreshListView = (PullListView) findViewById(R.id.pull_lv);
    mListView = mPullRefreshListView.getRefreshableView();
    mPullRefreshGridView = (PullGridView) findViewById(R.id.pull_grid);
    mGridView = mPullRefreshGridView.getRefreshableView();
  }

  private void initDealAdapter() {
    mGridViewAdapter = new BigPageListModeAdapter(CategoryActivity.this);
    mGridView.setAdapter(mGridViewAdapter);
    mDealListAdapter = new DealListAdapter(CategoryActivity.this);
    mListView.setAdapter(mDealListAdapter);
    // The source type is "0" with the category id; without a category the adapters get no source
    // fields.
    if (mCategory != null) {
      mGridViewAdapter.setSourceType(String.valueOf(0));
      mGridViewAdapter.setSourceTypeId(mCategory.id);
      mDealListAdapter.setSourceType(String.valueOf(0));
      mDealListAdapter.setSourceTypeId(mCategory.id);
    }

  }


  /**
   * 初始数据加载
   * 
   * @param isRenew
   * 
   */
  private void initData(boolean isRenew) {
    // Grid pull-to-refresh is turned off while the request runs and turned back on in handlerData
    // or loadError.
    if (mCategory != null) {
      mPullRefreshGridView.setPullToRefreshEnabled(false);
      mPullRefreshGridView.setBackToTopView();
      mPullRefreshListView.setBackToTopView();
      // With no deals yet the progress state is always shown; with deals present it is shown only
      // in grid mode.
      if (mGridViewAdapter.getCount() == 0) {
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
      } else {
        if (isGridMode) {
          baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        }
      }
      ParamBuilder param = new ParamBuilder();
      param.append("url_name", mUrlName);
      param.append("channelid", Config.PARTNER_ID);
      param.append("image_type", "all");
      // Falls back to city id "1" when no city has been selected.
      param.append("cityid", Settings.city == null ? "1" : Settings.city.id);
      // onRefresh passes true and uses immediateLoadData; the first load from onCreate passes
      // false and uses reLoadData.
      if (isRenew) {
        immediateLoadData(Tao800API.parseGetUrl(param.getParamList(),
            "http://m.api.shop.example/api/prdofcategory.json"), 106);
      } else {
        reLoadData(Tao800API.parseGetUrl(param.getParamList(),
            "http://m.api.shop.example/api/prdofcategory.json"), 106);
      }
    }
  }

  /**
   * 注册监听事件
   */
  private void registListener() {
    baseLayout.setOnLoadErrorListener(this);
    mPullRefreshListView.setOnRefreshListener(this);
    mPullRefreshGridView.setOnRefreshListener(this);
    mPullRefreshGridView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
    mPullRefreshListView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
  }

  @Override
  protected void notifyTitleBar() {
    setTitleBarData();
  }

  @Override
  public void finish() {
    if (!TextUtils.isEmpty(mPushId)) {
      MainTabActivity.invoke(this);
    }
    super.finish();
  }

  /**
   * 设置标题栏
   */
  private void setTitleBarData() {
    if (mCategory != null) {
      // The title is the boutique label, a dash and the category name; with mode 0 the button
      // shows the list icon, otherwise the big-picture icon.
      String title = getString(R.string.bottom_today_boutique) + "-" + mCategory.name;
      if (PreferencesUtils.getInteger("mode_status") == 0) {
        setTitleBar(R.drawable.ic_global_back, title, R.drawable.btn_mode_list, "", "");
      } else {
        setTitleBar(R.drawable.ic_global_back, title, R.drawable.btn_mode_big, "", "");
      }

    }
  }

  @Override
  public void onAgainRefresh() {
    // Retry from the error layout is ignored while a load is running.
    if (!isLoading()) {
      baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
      againLoadData();
    }
  }

  @Override
  public void onRefresh() {
    if (!isLoading()) {
      initData(true);
    }
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected void handlerData(final List allData, List currentData, boolean isLastPage) {
    // Both adapters hold the same allData list, so both views show identical content.
    mPullRefreshGridView.setPullToRefreshEnabled(true);
    mPullRefreshListView.onRefreshComplete();
    mPullRefreshGridView.onRefreshComplete();
    baseLayout.setLoadStats(BaseLayout.LOADED_OK);
    mGridViewAdapter.setList(allData);
    mDealListAdapter.setList(allData);
    mGridViewAdapter.notifyDataSetChanged();
    mDealListAdapter.notifyDataSetChanged();
    // LOADED_NO_DATA replaces the LOADED_OK set above when the result is empty.
    if (Tao800Util.isEmpty(allData)) {
      baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
    }
    analysisForRequest();
  }

  /***
   * 数据分析
   */
  private void analysisForRequest() {
    if (PreferencesUtils.getInteger("mode_status") == 0) {
      // The tag records mode, url name and page; for example mode 0, url name u and page 2 give
      // "t:0,c:u,p:2".
      Analytics.onEvent(this, "today", "t:0,c:" + mUrlName + ",p:" + getCurrentLoadingPage());
    } else {
      Analytics.onEvent(this, "today", "t:1,c:" + mUrlName + ",p:" + getCurrentLoadingPage());
    }

  }

  /**
   * 加载失败处理
   * 
   * @param message
   * @param throwable
   * @param page
   */
  @Override
  protected void loadError(String message, Throwable throwable, int page) {
    mPullRefreshGridView.setPullToRefreshEnabled(true);
    mPullRefreshListView.onRefreshComplete();
    mPullRefreshGridView.onRefreshComplete();
    // The grid adapter's count decides the state: with no deals it is LOAD_FAILURE_NO_CACHE;
    // otherwise the layout gets LOADED_OK followed by LOAD_FAILURE_HAS_CACHE, and the adapters
    // keep their earlier list.
    if (mGridViewAdapter.getCount() == 0) {
      baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
    } else {
      baseLayout.setLoadStats(BaseLayout.LOADED_OK);
      baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
    }
  }

  /**
   * 标题条响应点击事件
   * 
   * @param index
   */
  @Override
  protected void handleTitleBarEvent(int index) {
    switch (index) {
      // Toggling is ignored while isRotatIng is set or when there are no deals to show; mode 0
      // switches to the list, any other mode to the grid.
      case 4:
        if (!isRotatIng) {
          if (mGridViewAdapter.getCount() == 0) {
            return;
          }
          if (PreferencesUtils.getInteger("mode_status") == 0) {
            showListPage(true);
          } else {
            showBigPicPage(true);
          }
        }
        break;
      // Index 3 closes the screen through finish, which may open the main tabs first.
      case 3:
        finish();
        break;
    }
  }

  /**
   * Only the url name is passed; initExtra resolves it through CategoryTable.
   */
  public static void invoke(Activity context, String url_name) {
    Intent intent = new Intent(context, CategoryActivity.class);
    intent.putExtra("category_url_name", url_name);
    context.startActivity(intent);
  }

  public static void invoke(Activity context, Category category) {
    Intent intent = new Intent(context, CategoryActivity.class);
    intent.putExtra("category", category);
    context.startActivity(intent);
  }

}
