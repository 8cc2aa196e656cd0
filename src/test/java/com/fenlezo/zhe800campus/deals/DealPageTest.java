/*
 * Tests DealWebViewActivity reached two ways: by tapping a row of the home BoutiqueActivity list,
 * and by building the activity directly from a deal link or a reminder intent. Assertions read the
 * web view's last loaded URL, the DealTable and SellTipTable stores and the local server's request
 * log. Each test therefore checks an effect the page leaves behind rather than the page's fields.
 */
package com.fenlezo.zhe800campus.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.BoutiqueActivity;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.ShopDetailWebViewActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.beans.DealTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.TaoBaoControlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The deal page, opened from the home list or by a deal link: its gates for a logged-out user, favourite, share, shop, reminder. */
@RunWith(RobolectricTestRunner.class)
public class DealPageTest extends DealsTestBase {
	BoutiqueActivity home;

	@Before
	public void openHome() {
		// Every test starts from tab 0 of a freshly started main screen.
		home = (BoutiqueActivity) tab(AppHost.startMain(), 0);
	}

	/** Taps the home list's deal of this id and returns the page it opens. */
	private DealWebViewActivity open(String id) {
		// Linear search by id over rows with headers left out, so index i goes straight to tap,
		// which adds the header offset itself.
		List<Object> deals = rows(home, R.id.list_model_boutique);
		for (int i = 0; i < deals.size(); i++) {
			if (id.equals(((Deal) deals.get(i)).id)) {
				tap(home, R.id.list_model_boutique, i);
				return opened(home, DealWebViewActivity.class);
			}
		}
		// Only rows already loaded are searched, so a deal on a later page also ends up here.
		throw new AssertionError("deal " + id + " not listed");
	}

	@Test
	public void dealPageLoadsTheDealAndTogglesFavouriteSharesAndOpensTheShop() {
		DealWebViewActivity page = open("1001");
		String url = loadedUrl(page, R.id.tuangou_webview);
		assertTrue(url, url.startsWith("http://m.deals.example/deal/1001?") && url.contains("dealId=1001") && url.contains("cType=0"));
		// a link of another app is handed on, and the configured download link is held back, not loaded by the page
		WebView web = page.findViewById(R.id.tuangou_webview);
		// A true result from shouldOverrideUrlLoading means the page's client took the URL itself
		// instead of letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1001"));
		// The download link comes from the site config, which exists only after
		// Tao800Application.mTaobaoSite is filled in, so the test waits for it first.
		AppHost.await(() -> Tao800Application.mTaobaoSite != null);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TaoBaoControlUtil.getTaoBaoSite().appDownloadUrl));

		// Two clicks on the same button: the first stores the deal as a favourite, the second
		// removes it again.
		click(page, R.id.favor_deal);
		assertTrue(DealTable.getInstance().hasFavorited("1001"));
		click(page, R.id.favor_deal);
		assertFalse(DealTable.getInstance().hasFavorited("1001"));

		click(page, R.id.share);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(page, R.id.title_right_rl);
		assertEquals("http://shop.shop.example/shop/1", loadedUrl(opened(page, ShopDetailWebViewActivity.class), R.id.wv_shop));
	}

	@Test
	public void aDealLinkFetchesTheDealByIdAndTakesASaleReminder() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhe800campus://deal?dealId=1028"));
		// The activity is built from the VIEW intent alone, with no list row behind it, so the
		// page has only the dealId query parameter to fetch the deal by.
		DealWebViewActivity page = Robolectric.buildActivity(DealWebViewActivity.class, link).setup().get();
		assertTrue(loadedUrl(page, R.id.tuangou_webview).contains("dealId=1028"));
		// The reminder lookup sends the deal id as its ids parameter.
		assertEquals("1028", request("prdofreminder.json").params.get("ids"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_sell_notify).getVisibility());
		click(page, R.id.iv_sell_notify);
		assertEquals("台灯 护眼LED", SellTipTable.getInstance().getDealById("1028").title);

		// a sale reminder that carries only the id opens the deal and uses up the reminder
		Intent reminder = new Intent().putExtra("dealid", "1028").putExtra("from_sell_tip", true);
		DealWebViewActivity reminded = Robolectric.buildActivity(DealWebViewActivity.class, reminder).setup().get();
		assertTrue(loadedUrl(reminded, R.id.tuangou_webview).contains("dealId=1028"));
		assertNull(SellTipTable.getInstance().getDealById("1028"));
	}

	@Test
	public void aLoggedOutUserMustLogInForMemberDealsAndIsToldOfPointsOnceADay() {
		// Deal 1009 covers the page with the hide-tip layer and loads no URL at all while nobody
		// is logged in.
		DealWebViewActivity member = open("1009");
		assertEquals(View.VISIBLE, member.findViewById(R.id.layer_hide_tip_rlayout).getVisibility());
		assertNull(shadowOf((WebView) member.findViewById(R.id.tuangou_webview)).getLastLoadedUrl());
		click(member, R.id.btn_member_tip_login);
		opened(member, UserLoginActivity.class);

		// Deal 1003 shows the same layer as a points notice; once it is cancelled the page loads,
		// and deal 1008 opened afterwards skips the layer because the notice is given once a day.
		DealWebViewActivity points = open("1003");
		assertEquals(View.VISIBLE, points.findViewById(R.id.layer_hide_tip_rlayout).getVisibility());
		click(points, R.id.iv_tip_cancel);
		assertTrue(loadedUrl(points, R.id.tuangou_webview).contains("dealId=1003"));
		DealWebViewActivity again = open("1008");
		assertEquals(View.GONE, again.findViewById(R.id.layer_hide_tip_rlayout).getVisibility());
		assertTrue(loadedUrl(again, R.id.tuangou_webview).contains("dealId=1008"));
	}
}
