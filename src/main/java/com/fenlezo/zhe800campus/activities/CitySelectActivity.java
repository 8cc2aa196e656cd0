/*
 * Lists cities from CityTable under a location row and lets the user pick one, which is stored in
 * Settings.city. Row 0 is a marker City whose id is LOCATION_LODING, and the geocoding callback
 * replaces it with a LOCATION_FAILED or LOCATION_SUCCESS marker. While the list scrolls or a
 * SideBar letter is touched, an overlay shows the section letter. A shared Handler hides the
 * overlay 1500 ms after scrolling stops. Picking a known city also saves its coordinates as
 * history preferences and closes the screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.adapters.CityAdapter;
import com.fenlezo.zhe800campus.beans.CityTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.listener.OnLocatedListener;
import com.fenlezo.zhe800campus.models.City;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseContainerActivity implements AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener, SideBar.OnTouchLetterListener {
  /**
   * Tells whether the overlay text was last set by the side bar; scrolling clears it so onScroll
   * takes over the text again.
   */
  private boolean isFromSideBar = true;
  /**
   * Last scroll state; the hide task checks it so the overlay stays up while scrolling continues.
   */
  private int scrollState;
  private ListView mListView;
  private Handler handler;
  private DisapearThread disapearThread;
  private TextView txtOverlay;
  private String latitude;
  private String longitude;
  private SideBar mSideBar;
  private CityAdapter mAdapter;
  private List<City> citylist = new ArrayList<City>();
  /**
   * The three negative values become the id string of the marker City in row 0 and mark its
   * location state.
   */
  public final static int LOCATION_LODING = -1;
  public final static int LOCATION_SUCCESS = -2;
  public final static int LOCATION_FAILED = -3;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setView(R.layout.layer_city);
    setTitleBar(R.drawable.ic_global_back, "城市选择", -1);
    initView();
    registerListener();
    // Location starts after the list is built, because onGeocoded rewrites row 0 of citylist.
    Settings.locating(new LocationListener());

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void initView() {
    handler = new Handler();
    disapearThread = new DisapearThread();
    txtOverlay = (TextView) findViewById(R.id.tv_pop);
    mSideBar = (SideBar) findViewById(R.id.sideBar);
    mListView = (ListView) findViewById(R.id.lv_city_list);
    mAdapter = new CityAdapter(CitySelectActivity.this);
    citylist = CityTable.getInstance().getCityList();
    if (!Tao800Util.isEmpty(citylist)) {
      // The marker is inserted only when cities exist; with an empty table the list and side bar
      // are hidden and no marker is added.
      citylist.add(0, new City(String.valueOf(LOCATION_LODING)));
    } else {
      mSideBar.setVisibility(View.GONE);
      mListView.setVisibility(View.GONE);
      baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
    }
    mAdapter.setList(citylist);
    mListView.setAdapter(mAdapter);
    mSideBar.setListView(mListView);
  }

  private void registerListener() {
    mListView.setOnScrollListener(this);
    mListView.setOnItemClickListener(this);
    mSideBar.setOnTouchLetterListener(this);
  }

  @Override
  protected void handleTitleBarEvent(int index) {
    switch (index) {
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
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
    isFromSideBar = false;
    if (scrollState == SCROLL_STATE_IDLE) {
      // Any pending hide is removed first, so only the latest post hides the overlay, 1500 ms
      // after the most recent idle state.
      handler.removeCallbacks(disapearThread);
      handler.postDelayed(disapearThread, 1500);
    } else {
      txtOverlay.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (!isFromSideBar) {
      // Row 0 shows "#", rows 1 to 4 show "$", and later rows show the upper-cased first pinyin
      // letter of the row in the middle of the visible range; for example firstVisibleItem 10 and
      // visibleItemCount 8 read row 10 + 4 = 14.
      if (firstVisibleItem == 0) {
        txtOverlay.setText("#");
      } else if (firstVisibleItem < 5) {
        txtOverlay.setText("$");
      } else {
        txtOverlay.setText(String.valueOf(citylist.get((visibleItemCount >> 1) + firstVisibleItem).pinyin.charAt(0))
            .toUpperCase());
      }
    }

  }

  @Override
  public void showSelectedLetter(int nIndex) {
    isFromSideBar = true;
    txtOverlay.setVisibility(View.VISIBLE);
    // Uses the same letter rule as onScroll, but indexed by the touched position directly.
    if (nIndex == 0) {
      txtOverlay.setText("#");
    } else if (nIndex < 5) {
      txtOverlay.setText("$");
    } else {
      txtOverlay.setText(String.valueOf(citylist.get(nIndex).pinyin.charAt(0)).toUpperCase());
    }
    handler.removeCallbacks(disapearThread);
    handler.postDelayed(disapearThread, 1500);

  }

  private class DisapearThread implements Runnable {

    @Override
    public void run() {
      // The overlay is hidden only when the list is idle at run time, so a scroll started within
      // the delay keeps it visible.
      if (scrollState == SCROLL_STATE_IDLE) {
        txtOverlay.setVisibility(View.GONE);
      }
    }
  }

  private class LocationListener extends OnLocatedListener {
    @Override
    protected void onLocated(Location location) {
      if (location != null) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        // The location is stored only when one was found; the latitude and longitude strings are
        // kept in fields.
        Settings.saveLocation(location);
      }
    }

    @Override
    protected void onGeocoded(MAddress address) {
      // Returns early when there is no city list, because then no marker row exists to replace.
      if (citylist == null || citylist.size() == 0) {
        return;
      }
      if (address == null) {
        // Row 0 is the marker, so removing it and inserting a new marker keeps the list length
        // unchanged.
        citylist.remove(0);
        citylist.add(0, new City(String.valueOf(LOCATION_FAILED)));
        mAdapter.setList(citylist);
        mAdapter.notifyDataSetChanged();
      } else {
        String cityName = address.locality;
        // With an empty locality the loading marker stays in place.
        if (TextUtils.isEmpty(cityName) == false) {
          citylist.remove(0);
          citylist.add(0, new City(String.valueOf(LOCATION_SUCCESS), cityName));
          mAdapter.setList(citylist);
          mAdapter.notifyDataSetChanged();
          final City city = CityTable.getInstance().getCityByName(cityName);
          // Settings.city is set only when the geocoded name matches a city in CityTable.
          if (city != null) {
            Settings.city = city;
          }
        }
      }
    }

  }

  public static void invoke(Activity context) {
    Intent intent = new Intent(context, CitySelectActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Since && binds tighter than ||, row 0 is ignored while its marker is loading or failed; it
    // is clickable only after a successful geocode, and other rows are always clickable.
    if (position != 0 || !String.valueOf(LOCATION_LODING).equals(mAdapter.getList().get(0).id)
        && !String.valueOf(LOCATION_FAILED).equals(mAdapter.getList().get(0).id)) {
      if (!TextUtils.isEmpty(mAdapter.getList().get(position).name)) {
        // The trimmed row name is matched in CityTable; a row without a match shows a "city not
        // yet opened" toast and the screen stays open.
        City city = CityTable.getInstance().getCityByName(mAdapter.getList().get(position).name.trim());
        if (city != null && !TextUtils.isEmpty(city.name)) {
          Settings.city = city;
          // The chosen city's coordinates are stored as history preferences before the screen
          // closes.
          PreferencesUtils.putString("lat_history", Settings.city.latitude);
          PreferencesUtils.putString("lng_history", Settings.city.longitude);
          finish();
        } else {
          Tao800Util.showToast(CitySelectActivity.this, "城市暂未开通");
        }
      }
    }
  }

}
