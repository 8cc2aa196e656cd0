/*
 * Posts a share from a subclass of WeiboShareActivity to a LocalServer that stands in for the
 * provider, with the access token stored in Preferences beforehand. The subclass uses an empty
 * layout and records which of authenticate, success or failure it was told about. The server
 * decodes each form, records the Host and the fields, and accepts only the token tok. post()
 * builds and sets up the activity, shares one message and waits for the first recorded outcome.
 */
package com.fenlezo.android.framework.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.store.beans.Preferences;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeiboShareActivityTest {

	/**
	 * Overrides only the hooks the test observes, so no real layout or login flow is needed.
	 */
	public static class ShareActivity extends WeiboShareActivity {
		final List<String> results = new ArrayList<>();

		@Override
		public void initView() {
			setContentView(new FrameLayout(this));
		}

		@Override
		public void authenticate() {
			results.add("authenticate");
		}

		@Override
		public void onPostSuccess(String info) {
			results.add("success");
		}

		@Override
		public void onPostFailure(String info) {
			results.add("failure");
		}
	}

	private LocalServer server;
	private final List<String> posts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(ex -> {
			// The form is URL-decoded before any checks, so the comment text can be matched as
			// plain characters.
			String form = URLDecoder.decode(LocalServer.body(ex), "UTF-8");
			posts.add(ex.getRequestHeaders().getFirst("Host") + " " + form);
			boolean ok = form.contains("access_token=tok");
			LocalServer.reply(ex, ok ? 200 : 401, ok ? "{\"id\":1}" : "{\"error\":\"invalid_token\"}");
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ShareActivity post(String token) throws InterruptedException {
		// Saved with an expiry one hour ahead, in epoch seconds, so the token is still valid when
		// it is read.
		Preferences.getInstance().save("weibo_token_prefix2", token, System.currentTimeMillis() / 1000 + 3600);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("weibo_extra", new Weibo(2));
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		Message message = new Message();
		message.comment = "好物推荐";
		message.url = "http://w.shop.example/deal/1";
		activity.share(message);
		// Blocks until the activity has recorded any outcome; callers then check that there is
		// exactly one.
		LocalServer.await(() -> !activity.results.isEmpty());
		return activity;
	}

	@Test
	public void postReachesProviderAndSucceeds() throws Exception {
		assertEquals(List.of("success"), post("tok").results);
		// The Host header shows which provider host the post was addressed to.
		assertTrue(posts.get(0), posts.get(0).startsWith("open.t.qq.example"));
		assertTrue(posts.get(0), posts.get(0).contains("status=好物推荐"));
	}

	@Test
	public void rejectedTokenFails() throws Exception {
		// A stale token gets a 401 and must lead to failure alone, with no call to authenticate.
		assertEquals(List.of("failure"), post("stale").results);
	}
}
