/*
 * Tests of the points mall tab and its gift flows. Each test enters a gift's page through gift,
 * then walks the exchange or raffle screens against the local API server. ensure confirms one
 * dialog at a time by its button text, so the order of dialogs in each test fixes the statuses the
 * app routes on: confirm, view orders, set an address, points too few, a show to post first, or
 * logging in again. The last two tests build GoodsSkuView and WelfareRaffleDeals straight from
 * JSON, with no server involved.
 */
package com.fenlezo.zhe800campus.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.IntegralActivity;
import com.fenlezo.zhe800campus.activities.IntegralConfirmActivity;
import com.fenlezo.zhe800campus.activities.IntegralExchangeActivity;
import com.fenlezo.zhe800campus.activities.IntegralStrategyActivity;
import com.fenlezo.zhe800campus.activities.PostNoteActivity;
import com.fenlezo.zhe800campus.activities.ReceiveAddressActivity;
import com.fenlezo.zhe800campus.activities.UserGiftActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.components.GoodsSkuView;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.WelfareRaffleDeals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 3: the points mall tab, a gift's page, exchanging a gift (SKU, address) and entering a raffle; the statuses they route on. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallJobTest extends PointsTestBase {
	/**
	 * Page indexes of the mall's pager; they also choose the row count and the submit label that
	 * gift waits for.
	 */
	static final int WELFARE = 0, RAFFLE = 1;

	/** The gift page of row {@code row} of the mall's page {@code kind}, loaded. */
	static IntegralConfirmActivity gift(String user, int kind, int row) {
		IntegralActivity mall = (IntegralActivity) tab(mainAs(user), MALL_TAB);
		// The welfare page must list 4 gifts and the raffle page 3; any other count keeps the wait
		// going until it fails.
		ListView list = page(mall, R.id.integral_viewPager, kind, R.id.fragment_list, kind == WELFARE ? 4 : 3);
		row(list, row).performClick();
		IntegralConfirmActivity page = AppHost.next(mall);
		// Waits for the submit button to show the label of this kind of gift.
		awaitText(page, R.id.tv_exchange_submit, kind == WELFARE ? "我要兑换" : "我要抽奖");
		return page;
	}

	/**
	 * Confirms the dialog whose button text contains part, then lets AppHost.idle(0) run what the
	 * click set off.
	 */
	static void ensure(String part) {
		awaitDialog(R.id.tv_ensure, part).findViewById(R.id.tv_ensure).performClick();
		AppHost.idle(0);
	}

	@Test
	public void exchangesAGiftWithoutSkuAndOpensTheOrders() {
		IntegralConfirmActivity page = gift("test", WELFARE, 1);
		List<String> sent = sentUrls();
		assertEquals("皮面笔记本 A5", text(page, R.id.tv_goods_name));
		awaitText(page, R.id.tv_rules, "每个礼品每人限兑换一次");
		IntegralExchangeActivity exchange = tap(page, R.id.tv_exchange_submit);
		awaitText(exchange, R.id.tv_consignee, "张同学");
		exchange.findViewById(R.id.tv_exchange_submit).performClick();
		// Two dialogs in turn: the confirmation of the exchange, then the success dialog's way to
		// the orders.
		ensure("确认参与");
		ensure("查看订单");
		assertTrue(started(exchange, UserGiftActivity.class));
		assertEquals(197, data().users.get("10001").points());
		// the address and the exchange carry the session cookie, so they go over https only
		assertEquals(2, sent.stream().filter(u -> u.matches("https://.*/(profile/address|welfare/exchange)")).count());
		assertTrue(sent.stream().noneMatch(u -> u.matches("http://.*/(profile/address|welfare/exchange)")));
	}

	@Test
	public void aRaffleWithoutAddressSetsOneThenLacksPointsAndSoDoesAnExchange() {
		// The newbie user has no address yet, so the raffle first asks for one to be set.
		IntegralConfirmActivity raffle = gift("newbie", RAFFLE, 0);
		List<String> sent = sentUrls();
		raffle.findViewById(R.id.tv_exchange_submit).performClick();
		ensure("马上设置");
		ReceiveAddressActivity form = AppHost.next(raffle);
		type(form, R.id.ed_receiveman, "李同学");
		type(form, R.id.ed_detailaddress, "学院路1号");
		type(form, R.id.ed_mobilephonenum, "13900000002");
		form.findViewById(R.id.b_confirm).performClick();
		AppHost.await(form::isFinishing);
		// The spinners were left untouched, so city and district are whatever the form started
		// with.
		assertEquals("北京市东城区", data().users.get("10002").address.optString("city") + data().users.get("10002").address.optString("area"));

		// The second try gets past the address check; the server's answer about too few points
		// opens a dialog that leads to the ways to earn.
		raffle.findViewById(R.id.tv_exchange_submit).performClick();
		ensure("确认");
		ensure("积分攻略");
		assertTrue(started(raffle, IntegralStrategyActivity.class));
		assertTrue(sent.stream().anyMatch(u -> u.matches("https://.*/raffle/exchange")));
		assertTrue(sent.stream().noneMatch(u -> u.matches("http://.*/(profile/address|raffle/exchange)")));

		IntegralConfirmActivity mug = gift("newbie", WELFARE, 0);
		IntegralExchangeActivity exchange = tap(mug, R.id.tv_exchange_submit);
		awaitText(exchange, R.id.tv_consignee, "李同学");
		exchange.findViewById(R.id.tv_exchange_submit).performClick();
		awaitToast("请选择礼品类型");
		// With no SKU chosen the exchange stops at a toast; tapping the first item of the first
		// row picks one.
		GoodsSkuView sku = exchange.findViewById(R.id.goods_sku_view);
		((LinearLayout) sku.getChildAt(0)).getChildAt(0).performClick();
		exchange.findViewById(R.id.tv_exchange_submit).performClick();
		ensure("确认参与");
		ensure("积分攻略");
		assertEquals(20, data().users.get("10002").points());
	}

	@Test
	public void anUnpostedShowOrAnExpiredSessionStopsAnExchange() throws Exception {
		// This changes the shared server record of user 10001's first order; the finally block
		// puts the value back for later tests.
		JSONObject shipped = data().users.get("10001").orders.get(0);
		shipped.put("shipped", "-8 10:00");
		try {
			IntegralExchangeActivity exchange = tap(gift("test", WELFARE, 1), R.id.tv_exchange_submit);
			awaitText(exchange, R.id.tv_consignee, "张同学");
			exchange.findViewById(R.id.tv_exchange_submit).performClick();
			ensure("确认参与");
			ensure("马上去晒");
			assertTrue(started(exchange, PostNoteActivity.class));

			// With the server's sessions emptied, the next exchange is refused as not logged in.
			data().sessions.clear();
			exchange.findViewById(R.id.tv_exchange_submit).performClick();
			ensure("确认参与");
			awaitToast("请先登录");
			assertTrue(started(exchange, UserLoginActivity.class));
		} finally {
			shipped.put("shipped", "-2 10:00");
		}
	}

	@Test
	public void theMallOpenedOnItsOwnClosesOnBack() {
		// Starts the local server first; the mall then opens from a bare host activity and not
		// from the main tab.
		AppHost.server();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntegralActivity.invoke(host);
		IntegralActivity mall = AppHost.next(host);
		// Opened on its own, the mall finishes on back.
		mall.onBackPressed();
		assertTrue(mall.isFinishing());
	}

	@Test
	public void aSkuWiderThanARowInMidListTakesARowOfItsOwn() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GoodsSkuView sku = new GoodsSkuView(host);
		// Sixty copies make a name far wider than any row.
		String wide = "加长加宽".repeat(60);
		WelfareRaffleDeals deal = new WelfareRaffleDeals(new JSONObject().put("image_url", new JSONObject())
				.put("sku", new JSONObject().put("props", "颜色").put("items", new JSONArray()
						.put(new JSONObject().put("id", "1").put("name", "白色"))
						.put(new JSONObject().put("id", "2").put("name", wide))
						.put(new JSONObject().put("id", "3").put("name", "黑色")))));
		sku.setList(deal.propsItems, new TextView(host));
		// Three rows: the wide item alone in the middle row, with the short items before and after
		// it.
		assertEquals(3, sku.getChildCount());
		assertEquals(wide, ((TextView) ((LinearLayout) sku.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void aGiftWhoseSkuHasNoItemsOrARaffleWithNoSkuOrWinnersYetStillReads() throws Exception {
		WelfareRaffleDeals noItems = new WelfareRaffleDeals(new JSONObject().put("image_url", new JSONObject())
				.put("sku", new JSONObject().put("props", "颜色")));
		// A sku with no items array gives an empty item list, not null.
		assertEquals("颜色", noItems.props);
		assertEquals(0, noItems.propsItems.size());
		WelfareRaffleDeals raffle = new WelfareRaffleDeals(new JSONObject().put("image_url", new JSONObject())
				.put("sku", JSONObject.NULL).put("users", JSONObject.NULL));
		// JSON null for both sku and users leaves both lists null.
		assertNull(raffle.propsItems);
		assertNull(raffle.winnerUsers);
	}
}
