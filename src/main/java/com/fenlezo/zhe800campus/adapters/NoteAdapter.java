/*
 * Builds note rows from layer_item_note and reuses them through a ViewHolder kept in the row tag.
 * Each bind fills the author, time and title with fixed text, shows all four image slots with the
 * same icon drawable, and never reads the position or the list. Tapping the title opens the note
 * detail web page. Tapping any of the four images reads that image's screen position and passes it
 * to the listener from setImageOnClickListener, which has to be set before an image is tapped.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.NoteDetailWebViewActivity;
import com.fenlezo.zhe800campus.models.Note;

public class NoteAdapter extends AbstractListAdapter<Note> {

	/**
	 * Receives image taps; nothing in this adapter checks it for null.
	 */
	private OnClickImageListener mImageClickListener;
	/**
	 * One buffer shared by all rows and all four image listeners; each click overwrites it before
	 * reading it, so the values are valid only within that click.
	 */
	private int[] location = new int[2];

	public NoteAdapter(Activity context) {
		super(context);
	}

	private View newView() {
		return LayoutInflater
		.from(this.mContext)
		.inflate(R.layout.layer_item_note, null);
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row runs the eleven lookups; a recycled row gets its holder back
		// from the tag.
		if(convertView == null){
			convertView = newView();
			holder = new ViewHolder();
			holder.mNoteAuthorTv = (TextView) convertView
					.findViewById(R.id.note_author_tv);
			holder.mNoteTimeTv = (TextView) convertView
					.findViewById(R.id.note_time_tv);
			holder.mNoteNameTv = (TextView) convertView
					.findViewById(R.id.note_theme_tv);
			holder.mLeftIv = (ImageView) convertView
					.findViewById(R.id.img_left_iv);
			holder.mSecondIv = (ImageView) convertView
					.findViewById(R.id.img_second_iv);
			holder.mThirdIv = (ImageView) convertView
					.findViewById(R.id.img_third_iv);
			holder.mRightIv = (ImageView) convertView
					.findViewById(R.id.img_right_iv);

			holder.mLeftImgRlayout = (RelativeLayout) convertView
					.findViewById(R.id.left_img_rlayout);
			holder.mSecondImgRlayout = (RelativeLayout) convertView
					.findViewById(R.id.second_img_rlayout);
			holder.mThirdImgRlayout = (RelativeLayout) convertView
					.findViewById(R.id.third_img_rlayout);
			holder.mRightImgRlayout = (RelativeLayout) convertView
					.findViewById(R.id.right_img_rlayout);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mNoteAuthorTv.setText("火火活");
		holder.mNoteTimeTv.setText("2013-04-01");
		holder.mNoteNameTv.setText("漂亮的鞋子");
		// All four image containers are made visible on every bind, so a recycled row always shows
		// four slots.
		holder.mLeftImgRlayout.setVisibility(View.VISIBLE);
		holder.mSecondImgRlayout.setVisibility(View.VISIBLE);
		holder.mThirdImgRlayout.setVisibility(View.VISIBLE);
		holder.mRightImgRlayout.setVisibility(View.VISIBLE);

		holder.mLeftIv.setImageResource(R.drawable.icon);
		holder.mSecondIv.setImageResource(R.drawable.icon);
		holder.mThirdIv.setImageResource(R.drawable.icon);
		holder.mRightIv.setImageResource(R.drawable.icon);

		// Listeners are attached again on each bind, replacing those from the row's earlier use.
		holder.mNoteNameTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoteDetailWebViewActivity.invoke(mContext, "帖子详情", "http://w.campus-deals.example/faq");
			}
		});

		holder.mLeftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills location with the view's x at index 0 and y at index 1 in screen pixels;
				// these ints widen to the float left and top parameters.
				v.getLocationOnScreen(location);
				
				mImageClickListener.showImgDetail("0000000000", location[0], location[1]);
			}
		});

		holder.mSecondIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getLocationOnScreen(location);
				mImageClickListener.showImgDetail("0000000000", location[0], location[1]);
			}
		});

		holder.mThirdIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getLocationOnScreen(location);
				mImageClickListener.showImgDetail("0000000000", location[0], location[1]);
			}
		});

		holder.mRightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getLocationOnScreen(location);
				mImageClickListener.showImgDetail("0000000000", location[0], location[1]);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views found once per inflated row.
	 */
	class ViewHolder{
		TextView mNoteAuthorTv ;
		TextView mNoteTimeTv ;
		TextView mNoteNameTv ;
		ImageView mLeftIv ;
		ImageView mSecondIv ;
		ImageView mThirdIv ;
		ImageView mRightIv ;
		RelativeLayout mLeftImgRlayout ;
		RelativeLayout mSecondImgRlayout;
		RelativeLayout mThirdImgRlayout ;
		RelativeLayout mRightImgRlayout ;
	}

	public void setImageOnClickListener(OnClickImageListener listener) {
		this.mImageClickListener = listener;
	}

	/**
	 * Called with an image id and the tapped image's on-screen left and top.
	 */
	public interface OnClickImageListener {
		public void showImgDetail(String imgId,float left, float top);
	}
}
