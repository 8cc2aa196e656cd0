/*
 * Pager adapter over views built beforehand. Each page is added to the container when it is
 * instantiated and removed when it is destroyed, so a view must have no other parent when its page
 * is shown.
 */
package com.fenlezo.zhe800campus.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 焦点图ViewPager的Adapter，每页为一个已建好的View
 */
public class BannerAdapter extends PagerAdapter {

	private List<View> mViews;

	public BannerAdapter(List<View> views) {
		mViews = views;
	}

	public View getItem(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		// The view itself is returned as the page key, which is why isViewFromObject only compares
		// identity.
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
