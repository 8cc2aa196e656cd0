/*
 * Fills a city picker list with a fixed layout: position 0 is the located city, positions 1 to 4
 * are hot cities, and the full list starts at position 5. Section headers appear only at 0, 1 and
 * 5. getPositionForSection turns index characters into positions, with '#' going to the located
 * city, '$' to the hot cities, and a letter to the first city from position 5 on whose pinyin
 * starts with it. getSectionForPosition and getSections give fixed values.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CitySelectActivity;
import com.fenlezo.zhe800campus.models.City;

public class CityAdapter extends AbstractListAdapter<City> implements SectionIndexer {
	public CityAdapter(Activity context) {
		super(context);
	}

	private View newView() {
		return LayoutInflater.from(mContext).inflate(R.layout.list_item_city, null);
	}

	class ViewHolder {
		LinearLayout mCityLableLayout;
		TextView mCityLableTv;
		ProgressBar mLocationBar;
		TextView mCityNameTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = newView();
			holder.mCityLableLayout = (LinearLayout) convertView.findViewById(R.id.layout_city_lable);
			holder.mLocationBar = (ProgressBar) convertView.findViewById(R.id.location_refresh_progress);
			holder.mCityNameTv = (TextView) convertView.findViewById(R.id.tv_city_name);
			holder.mCityLableTv = (TextView) convertView.findViewById(R.id.tv_city_lable);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		City city = getList().get(position);
		// Both views are reset on every bind because rows are recycled, and the branches below
		// hide them again as needed.
		holder.mCityLableLayout.setVisibility(View.VISIBLE);
		holder.mLocationBar.setVisibility(View.VISIBLE);
		// Header text goes only at the start of each block; for example, position 3 hides its
		// label.
		if (position == 0) {
			holder.mCityLableTv.setText("定位城市");
		} else if (position == 1) {
			holder.mCityLableTv.setText("热门城市");
		} else if (position == 5) {
			holder.mCityLableTv.setText("所有城市");
		} else { // 隐藏
			holder.mCityLableLayout.setVisibility(View.GONE);
		}

		if (position == 0) {
			// Position 0 is a placeholder while locating: an empty name plus an id equal to
			// LOCATION_LODING shows the locating text with the spinner still visible.
			// LOCATION_FAILED shows the failure text and hides the spinner, and any other case
			// shows the city name.
			if (TextUtils.isEmpty(city.name) && city.id.equals(String.valueOf(CitySelectActivity.LOCATION_LODING))) { // 正在定位
				holder.mCityNameTv.setText("定位中……");
			} else if (TextUtils.isEmpty(city.name) && city.id.equals(String.valueOf(CitySelectActivity.LOCATION_FAILED))) { // 定位失败或者城市无法匹配
				holder.mCityNameTv.setText("地址解析失败");
				holder.mLocationBar.setVisibility(View.GONE);
			} else {// 定位城市
				holder.mLocationBar.setVisibility(View.GONE);
				holder.mCityNameTv.setText(city.name);
			}
		} else {
			holder.mLocationBar.setVisibility(View.GONE);
			holder.mCityNameTv.setText(city.name);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// section is compared as a character code, so '#' and '$' are checked before any letter.
		if (section == '#') {
			return 0;
		} else if (section == '$') {
			return 1;
		}

		// The search starts at 5, so hot cities are never matched. It compares the uppercased
		// first pinyin character, so section 'B' matches "beijing". It returns -1 when nothing
		// matches, and an empty pinyin would fail at charAt(0).
		for (int i = 5; i < getCount(); i++) {
			String pinyin = getList().get(i).pinyin;
			char firstChar = pinyin.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
