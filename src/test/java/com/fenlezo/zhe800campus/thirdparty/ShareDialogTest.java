package com.fenlezo.zhe800campus.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.WbAuthenticatedActivity;
import com.fenlezo.zhe800campus.activities.WbShareActivity;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import localapi.LocalApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Each share target from ShareDialog to its end: Weibo post and points, SMS invitation, WeChat answer and points. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	private LocalApiServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = LocalApiServer.start(0);
		System.setProperty("api.host", server.baseUrl());
		Session2.doLogin(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", "13800000000", "123456", new Session2.IBaseCallBack() {
			public void onSuccess(String json) {
				Tao800Util.saveInviteCode(json);
			}

			public void onFail(String msg) {
			}

			public void connectTimeout() {
			}
		});
		LocalServer.await(() -> Session2.isLogin() && !PreferencesUtils.getString("invite_code").isEmpty());
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("api.host");
	}

	private static Deal deal() throws Exception {
		return new Deal(new JSONObject().put("id", "1001").put("title", "纯棉印花短袖T恤").put("wap_url", "http://m.shop.example/deal/1001")
				.put("image_url", new JSONObject().put("normal", "http://img.shop.example/1001.png")));
	}

	private static void pick(int target) {
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.lv_share_list);
		targets.performItemClick(null, target, target);
	}

	private int points() {
		return server.data().user("10001").points();
	}

	private long pointCalls() {
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> r.path.endsWith("/integral/point") && "tao800-deal_share".equals(r.params.get("point_key"))).count();
		}
	}

	@Test
	public void dealSharedToWeiboAuthorisesOnTheWebPostsAndEarnsPoints() throws Exception {
		int before = points();
		new ShareDialog(host, "分享到").dealShare(deal());
		pick(0);
		WbShareActivity share = Robolectric.buildActivity(WbShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// no Weibo app here: SsoHandler opens the web authorisation, whose redirect carries the token
		ShadowActivity.IntentForResult auth = shadowOf(share).getNextStartedActivityForResult();
		WbAuthenticatedActivity page = Robolectric.buildActivity(WbAuthenticatedActivity.class, auth.intent).setup().get();
		WebView web = page.findViewById(R.id.web_oauth);
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorize.getHeaderField("Location"));
		shadowOf(share).receiveResult(auth.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

		share.findViewById(R.id.title_right_tv).performClick();
		LocalServer.await(() -> points() == before + 2);
		JSONObject post = server.data().shares.get(0);
		assertTrue(post.getString("status").contains("http://m.shop.example/i/deal/1001?mId=" + PreferencesUtils.getString("invite_code")));
		assertEquals("http://img.shop.example/1001.png", post.getString("pic"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void invitationBySmsOpensTheSmsScreenWithTheInviteLink() {
		new ShareDialog(host, "邀请朋友注册").registerShare(Session2.getLoginUser().getId());
		pick(3);
		Intent sms = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(
				Tao800API.ACTIVITE_REGISETER_URL + "?mId=" + server.data().user("10001").inviteCode()));
	}

	@Test
	public void weChatAnswerToADealShareAwardsThePointsOnce() throws Exception {
		int before = points();
		new ShareDialog(host, "分享到").dealShare(deal());
		pick(1);
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
		assertTrue(sent.message.mediaObject.webpageUrl.startsWith("http://m.shop.example/i/deal/1001?mId="));

		Intent answer = new Intent(host, WXEntryActivity.class).putExtra("_wxapi_command_type", SendMessageToWX.COMMAND_TYPE)
				.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		LocalServer.await(() -> points() == before + 2);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, pointCalls());
		assertEquals(before + 2, points());
		assertTrue(entry.isFinishing());
	}
}
