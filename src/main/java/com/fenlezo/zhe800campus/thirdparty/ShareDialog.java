/*
 * Shows a titled list of share targets and sends prepared content to the chosen one. Callers use
 * one of the four share methods; each fills every shared field (text, link, image, id, notice key,
 * SMS text) and then shows the dialog. onItemClick reads only those fields, so values from an
 * earlier share are always overwritten before use.
 */
package com.fenlezo.zhe800campus.thirdparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.WbShareActivity;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.thirdparty.weixin.WXAgent;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.wxapi.WXEntryActivity;

/**
 * 分享对话框：新浪微博、微信好友、微信朋友圈、短信、邮件
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * List positions of the targets. They must match the order of mNames and ICONS, which are
	 * indexed by the same position.
	 */
	private static final int SINA = 0;
	private static final int WEIXIN = 1;
	private static final int WEIXIN_TIMELINE = 2;
	private static final int SMS = 3;
	private static final int MAIL = 4;

	private static final int[] ICONS = { R.drawable.ic_sina_nor, R.drawable.ic_weixin_nor,
			R.drawable.ic_weixin_nor, R.drawable.icon, R.drawable.mail };

	private Activity mActivity;
	private String[] mNames;

	private String mContent;
	private String mSmsContent;
	private String mUrl;
	private String mImageUrl;
	private String mId;
	// share_deal / share_sign / share_register, or null when a share earns no points
	private String mShareNotice;

	public ShareDialog(Activity activity, String title) {
		// a screen inside a tab has no window of its own
		super(activity.getParent() != null ? activity.getParent() : activity);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_share_list);
		((TextView) findViewById(R.id.title)).setText(title);
		// The order here fixes the position codes above, so inserting an entry shifts every case
		// in onItemClick.
		mNames = new String[] { activity.getString(R.string.app_name_sina), "微信好友", "微信朋友圈", "短信",
				activity.getString(R.string.send_mail) };
		ListView listView = (ListView) findViewById(R.id.lv_share_list);
		listView.setAdapter(new ShareAdapter());
		listView.setOnItemClickListener(this);
	}

	public void dealShare(Deal deal) {
		mContent = mActivity.getString(R.string.app_share_deal_title) + deal.title;
		// Prefers the deal's wap link, falls back to its deal link when that is empty, then passes
		// the result through shareConcatMid.
		mUrl = Tao800Util.shareConcatMid(TextUtils.isEmpty(deal.wap_url) ? deal.deal_url : deal.wap_url);
		mImageUrl = deal.image_url_normal;
		mId = deal.id;
		mShareNotice = "share_deal";
		mSmsContent = mContent;
		show();
	}

	/**
	 * Shares the app download link with no image, id or notice key, so this share carries no
	 * points notice.
	 */
	public void softShare() {
		mContent = mActivity.getString(R.string.app_share_my_soft_title);
		mUrl = Tao800API.APK_URL;
		mImageUrl = null;
		mId = null;
		mShareNotice = null;
		mSmsContent = mContent;
		show();
	}

	public void signShare() {
		mContent = mActivity.getString(R.string.sign_share_content);
		mUrl = Tao800API.APK_URL;
		mImageUrl = null;
		mId = null;
		mShareNotice = "share_sign";
		mSmsContent = mContent;
		show();
	}

	public void registerShare(String userId) {
		mContent = mActivity.getString(R.string.activite_register_content);
		mUrl = Tao800Util.shareConcatMid(Tao800API.ACTIVITE_REGISETER_URL);
		mImageUrl = null;
		mId = userId;
		mShareNotice = "share_register";
		// Only this share gives SMS its own text; the other three copy mContent.
		mSmsContent = mActivity.getString(R.string.sms_content);
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed first, so the dialog is already gone when another screen or app opens.
		dismiss();
		switch (position) {
		case SINA:
			WbShareActivity.invoke(mActivity, new Weibo(1), mContent, mUrl, mImageUrl, mId, mShareNotice);
			break;
		case WEIXIN:
		case WEIXIN_TIMELINE:
			// The notice key is handed to WXEntryActivity before sending, because the WeChat
			// result arrives there and not here.
			WXEntryActivity.setShareType(mShareNotice);
			// Both WeChat rows share this call; the last flag is true only for the timeline
			// position. A false return shows a toast asking the user to install WeChat.
			if (!WXAgent.sendWebPage(mUrl, mActivity.getString(R.string.app_name), mContent,
					position == WEIXIN_TIMELINE))
				Tao800Util.showToast(mActivity, "请先安装微信");
			break;
		case SMS:
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			// The link is appended straight after the text with no separator, so text "Hi" and
			// link "L" give "HiL".
			sms.putExtra("sms_body", mSmsContent + mUrl);
			mActivity.startActivity(sms);
			break;
		case MAIL:
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			mail.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.mail_subject));
			mail.putExtra(Intent.EXTRA_TEXT, mContent + mUrl);
			// If no installed app can take the mailto intent, ActivityNotFoundException is caught
			// and a toast is shown instead.
			try {
				mActivity.startActivity(mail);
			} catch (ActivityNotFoundException e) {
				Tao800Util.showToast(mActivity, R.string.mail_noacount);
			}
			break;
		}
	}

	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNames.length;
		}

		@Override
		public Object getItem(int position) {
			return mNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a row view when the list passes one in. The icon and name are set every time,
			// so a recycled row never keeps another position's values.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.list_item_share, parent, false);
			((ImageView) convertView.findViewById(R.id.img_share)).setImageResource(ICONS[position]);
			((TextView) convertView.findViewById(R.id.txt_share)).setText(mNames[position]);
			return convertView;
		}
	}
}
