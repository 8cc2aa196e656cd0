/*
 * Binds each Banner in the adapter's list to an item_action row and returns the row. The row gets
 * the banner's title, an image chosen by network type and cache state, and a status badge picked
 * from the banner's status code. A click listener passes the banner to BannerOnClickListener with
 * the tag "hot". Rows are recycled through a ViewHolder kept in the view's tag, so the child view
 * lookups run only when a row is first inflated.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.listener.BannerOnClickListener;
import com.fenlezo.zhe800campus.models.Banner;

public class ActionAdapter extends AbstractListAdapter<Banner> {

	public ActionAdapter(Activity context) {
		super(context);

	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		// The banner is read before the recycling branch, so each path below binds the item at
		// this position.
		final Banner mBanner = getList().get(position);
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_action,
					null);
			holder = new ViewHolder();
			holder.actionImg = (ImageView) view
					.findViewById(R.id.iv_action_img);
			holder.actionStatus = (TextView) view
					.findViewById(R.id.iv_action_type);
			holder.actonTitle = (TextView) view
					.findViewById(R.id.tv_action_title);
			view.setTag(holder);
		} else {
			// A recycled row already carries the ViewHolder set when it was inflated, so no
			// findViewById calls are repeated.
			holder = (ViewHolder) view.getTag();
		}

		holder.actonTitle.setText(mBanner.title);
		Tao800Application.imageFetcher.loadImage(getImageUrl(mBanner),
				holder.actionImg);
		// Status codes 0, 1 and 2 each map to a label and background pair; for any other value the
		// badge keeps whatever text and background it already had.
		if (mBanner.status == 0) {
			holder.actionStatus.setText(R.string.status_comming);
			holder.actionStatus.setBackgroundResource(R.drawable.ic_bg_comming);
		} else if (mBanner.status == 1) {
			holder.actionStatus.setText(R.string.status_bing);
			holder.actionStatus.setBackgroundResource(R.drawable.ic_bg_buy);
		} else if (mBanner.status == 2) {
			holder.actionStatus.setText(R.string.status_end);
			holder.actionStatus.setBackgroundResource(R.drawable.ic_bg_sell_out);
		}
		// A new listener is attached on every bind, so a recycled row opens the banner now at this
		// position rather than the one it showed before.
		view.setOnClickListener(new BannerOnClickListener(mContext, mBanner,
				"hot"));
		return view;
	}

	/**
	 * Uses the largest image on Wi-Fi; otherwise uses it only if the image fetcher already has it
	 * cached, and falls back to the middle image. For example, on mobile data with nothing cached,
	 * imgMiddleUrl is returned.
	 */
	private String getImageUrl(Banner mBanner) {
		String imgUrl = mBanner.imgMiddleUrl;
		if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
			imgUrl = mBanner.imgLargestUrl;
		} else if (Tao800Application.imageFetcher
				.hasImageCache(mBanner.imgLargestUrl)) {
			imgUrl = mBanner.imgLargestUrl;
		}
		return imgUrl;
	}

	/**
	 * Caches the three child views of an item_action row so rebinding skips the view lookups.
	 */
	class ViewHolder {
		ImageView actionImg;
		TextView actionStatus;
		TextView actonTitle;
	}
}
