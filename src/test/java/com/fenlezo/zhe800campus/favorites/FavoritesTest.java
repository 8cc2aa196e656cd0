/*
 * Checks the user-centre favourites, the sale-reminder pages and the scan-result screen against
 * the local server and the app's tables. Tests seed DealTable, ShopTable, SellTipTable or
 * SellGroupTable directly, clearing first because they are shared singletons. They then open a
 * screen from the fourth tab or build it from an intent, and they build list rows through the
 * adapter and click them. Activities that a click starts are checked through the intents
 * Robolectric recorded, unless AppHost.next or buildActivity turns one into a live activity. deals
 * and page are also used by BackgroundJobsTest.
 */
package com.fenlezo.zhe800campus.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CaptureActivity;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.FavariteDealListActivity;
import com.fenlezo.zhe800campus.activities.FavoriteShopListActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.MyFavoriteActivity;
import com.fenlezo.zhe800campus.activities.ScanResultActivity;
import com.fenlezo.zhe800campus.activities.ShopDetailWebViewActivity;
import com.fenlezo.zhe800campus.activities.UserFavoriteActivity;
import com.fenlezo.zhe800campus.beans.DealTable;
import com.fenlezo.zhe800campus.beans.SellGroupTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.beans.ShopTable;
import com.fenlezo.zhe800campus.components.PageIndicatorView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.Shop;
import com.fenlezo.zhe800campus.parser.ModelParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Issue 13, jobs 1-3: my favourites, the sale reminders and the scan result. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** The deals of these ids as the server gives them now. */
	@SuppressWarnings("unchecked")
	static List<Deal> deals(String ids) throws Exception {
		// Makes the reminder-deal request itself, so the returned models carry the server's
		// current titles and times; ids is a comma list such as "1028,1041,1042".
		URL url = new URL(AppHost.server().baseUrl() + "/api/prdofreminder.json?image_type=all&ids=" + ids);
		// The body is read whole as UTF-8 before parsing; the cast to List<Deal> is unchecked,
		// hence the annotation on the method.
		return (List<Deal>) ModelParser.parseAsJSONArray(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8), 106);
	}

	/** The list of a favourites page once it holds {@code count} rows. */
	static ListView page(Fragment[] pages, int index, int count) {
		// A page slot may still be null or have no view when the screen opens, so the test waits
		// for both.
		AppHost.await(() -> pages[index] != null && pages[index].getView() != null);
		ListView list = ((PullListView) pages[index].getView().findViewById(R.id.fragment_list)).getRefreshableView();
		// Header rows count in the adapter, so they are subtracted before comparing: one header
		// and two deals give getCount 3, which leaves 2.
		AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	/** Row {@code i} as the list builds it (its click listeners are set by the adapter). */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Adapter positions include headers, so data row i sits at headers + i; a fresh view is
		// built on each call, never a recycled one.
		return adapter.getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static Object item(ListView list, int i) {
		// Uses the same offset as row, so item i and row i describe the same entry.
		return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	private static void confirmDelete() {
		// The positive button of the newest dialog confirms; idle(0) then runs the looper so that
		// the delete and the list refresh finish before the caller checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	private static Intent started(Activity from, Class<?> type) {
		// Removes the intent from the shadow's queue, so consecutive calls see the starts in
		// order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only for explicit intents; for an implicit intent getComponent is null and this line
		// throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Activity userCentre() {
		MainTabActivity main = AppHost.startMain();
		// Index 3 is the fourth bottom tab, the user centre.
		Activity centre = AppHost.tab(main, 3);
		return centre;
	}

	@Test
	public void myFavouritesRefreshDealsFromTheServerAndKeepShops() throws Exception {
		DealTable.getInstance().removeAll();
		ShopTable.getInstance().removeAll();
		// Seeds two favourites titled "old"; the page must show the server's titles instead.
		for (String id : new String[] { "1001", "1002" }) {
			Deal stale = new Deal();
			stale.id = id;
			stale.title = "old";
			DealTable.getInstance().save(stale);
		}
		Shop shop = new Shop();
		shop.mShopUrl = "http://shop.example/shop/7";
		shop.mShopName = "学院风小店";
		ShopTable.getInstance().save(shop);

		Activity centre = userCentre();
		centre.findViewById(R.id.rlayout_store).performClick();
		MyFavoriteActivity screen = AppHost.next(centre);

		ListView deals = page(screen.mUseFavoriteFragment, 0, 2);
		// A title other than the seeded one shows that the deals were reloaded from the server.
		assertFalse("old".equals(((Deal) item(deals, 0)).title));
		row(deals, 0).performClick();
		assertNotNull(started(screen, DealWebViewActivity.class).getSerializableExtra("deal"));
		// The id is read before deleting, since the row goes away.
		String removed = ((Deal) item(deals, 1)).id;
		row(deals, 1).performLongClick();
		confirmDelete();
		// Page 0 drops to one row once the delete has gone through.
		page(screen.mUseFavoriteFragment, 0, 1);
		assertFalse(DealTable.getInstance().hasFavorited(removed));

		((PageIndicatorView) screen.findViewById(R.id.btn_page_indicator)).getRadioButtonList().get(1).performClick();
		// Page 1 holds the shops; the one saved shop is listed as stored, not reloaded.
		ListView shops = page(screen.mUseFavoriteFragment, 1, 1);
		row(shops, 0).performClick();
		assertEquals("学院风小店", ((Shop) started(screen, ShopDetailWebViewActivity.class).getSerializableExtra("shop")).mShopName);
		row(shops, 0).performLongClick();
		confirmDelete();
		// Deleting the last shop empties the table, and the page shows its load_failure view.
		assertEquals(0, ShopTable.getInstance().getCount());
		// a shop kept again shows on a retry, no longer under the empty page
		View empty = screen.mUseFavoriteFragment[1].getView().findViewById(R.id.load_failure);
		assertEquals(View.VISIBLE, empty.getVisibility());
		ShopTable.getInstance().save(shop);
		// Clicking the empty view reloads from the table, which holds the shop again, so the list
		// fills and the empty view hides.
		empty.performClick();
		page(screen.mUseFavoriteFragment, 1, 1);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void saleRemindersShowTheBeginTimeBarAndMoveDealsToTheReopenList() throws Exception {
		// Both reminder tables are cleared so the row counts below see only these seeds.
		SellTipTable.getInstance().removeAll();
		SellGroupTable.getInstance().removeAll();
		for (Deal deal : deals("1028,1041,1042")) {
			SellTipTable.getInstance().save(deal);
		}
		Activity centre = userCentre();
		centre.findViewById(R.id.tv_my_favor).performClick();
		UserFavoriteActivity screen = AppHost.next(centre);

		ListView tips = page(screen.mUseFavoriteFragment, 0, 3);
		int ended = -1;
		for (int i = 0; i < 3; i++) {
			View row = row(tips, i);
			// Every reminder row shows the begin-time bar, whose text is the prefix followed by
			// the stored begin_time.
			assertEquals(View.VISIBLE, row.findViewById(R.id.deal_begin_time_layer).getVisibility());
			Deal deal = (Deal) item(tips, i);
			assertEquals("开卖时间：" + deal.begin_time, ((TextView) row.findViewById(R.id.deal_begin_time_tv)).getText().toString());
			boolean reopen = row.findViewById(R.id.deal_remind_tv).getVisibility() == View.VISIBLE;
			// The reopen control shows on every row except 1028, the deal still to begin.
			assertEquals(!deal.id.equals("1028"), reopen);
			// Row order follows the adapter, not the seed order, so the position of 1041 is looked
			// up here.
			if (deal.id.equals("1041")) ended = i;
		}
		// Reopening the ended deal moves it from the reminder table to the group table, leaving
		// page 0 with two rows.
		row(tips, ended).findViewById(R.id.deal_remind_tv).performClick();
		assertNotNull(SellGroupTable.getInstance().getDealById("1041"));
		assertNull(SellTipTable.getInstance().getDealById("1041"));
		page(screen.mUseFavoriteFragment, 0, 2);

		((PageIndicatorView) screen.findViewById(R.id.btn_page_indicator)).getRadioButtonList().get(1).performClick();
		ListView reopen = page(screen.mUseFavoriteFragment, 1, 1);
		View row = row(reopen, 0);
		// On the reopen page the same control reads as cancel, and clicking it empties the group
		// table.
		assertEquals("取消提醒", ((TextView) row.findViewById(R.id.deal_remind_tv)).getText().toString());
		row.findViewById(R.id.deal_remind_tv).performClick();
		assertEquals(0, SellGroupTable.getInstance().getCount());

		screen.findViewById(R.id.title_right_rl).performClick();
		started(screen, CaptureActivity.class);
		// Leaving the screen is what drops the expired tip, so the checks below must come after
		// this click.
		screen.findViewById(R.id.title_left_rl).performClick();
		started(screen, MainTabActivity.class);
		// the expired tip (1042) is dropped on leaving, the coming one stays
		assertNull(SellTipTable.getInstance().getDealById("1042"));
		assertNotNull(SellTipTable.getInstance().getDealById("1028"));
	}

	@Test
	public void olderFavouriteListsShowTheirTables() {
		DealTable.getInstance().removeAll();
		ShopTable.getInstance().removeAll();
		Deal deal = new Deal();
		deal.id = "1003";
		deal.title = "收藏的宝贝";
		DealTable.getInstance().save(deal);
		Shop shop = new Shop();
		shop.mShopUrl = "http://shop.example/shop/8";
		shop.mShopName = "收藏的店铺";
		ShopTable.getInstance().save(shop);

		// The older list screens are built directly from an explicit intent and read the tables
		// without a server reload.
		FavariteDealListActivity dealList = Robolectric.buildActivity(FavariteDealListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FavariteDealListActivity.class)).setup().get();
		ListView deals = ((PullListView) dealList.findViewById(R.id.list_favorite_deal)).getRefreshableView();
		assertEquals("收藏的宝贝", ((Deal) item(deals, 0)).title);
		// Pressed before the row is built, so the freshly built row reflects this mode when its
		// cancel control is clicked.
		dealList.findViewById(R.id.title_right_rl).performClick();
		row(deals, 0).findViewById(R.id.iv_deal_cancle).performClick();
		assertEquals(0, DealTable.getInstance().getCount());

		FavoriteShopListActivity shopList = Robolectric.buildActivity(FavoriteShopListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FavoriteShopListActivity.class)).setup().get();
		ListView shops = ((PullListView) shopList.findViewById(R.id.list_shop)).getRefreshableView();
		assertEquals("收藏的店铺", ((Shop) item(shops, 0)).mShopName);
		row(shops, 0).performClick();
		started(shopList, ShopDetailWebViewActivity.class);
	}

	/** ScanResultActivity as CaptureActivity starts it with the decoded deal id. */
	private static ScanResultActivity scan(String dealId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("deal_id", dealId);
		ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
		// The screen either finishes after handing off to a deal page or shows its content; the
		// wait covers both outcomes.
		AppHost.await(() -> screen.isFinishing() || screen.findViewById(R.id.content_layer).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void scanResultOpensABuyableDealOrOffersTheReminders() throws Exception {
		Activity centre = userCentre();
		centre.findViewById(R.id.title_right_rl).performClick();
		started(centre, CaptureActivity.class);
		SellTipTable.getInstance().removeAll();
		SellGroupTable.getInstance().removeAll();

		// 1001 is on sale, so the scan screen opens the deal page and finishes.
		ScanResultActivity onSale = scan("1001");
		assertTrue(onSale.isFinishing());
		assertEquals("1001", ((Deal) started(onSale, DealWebViewActivity.class).getSerializableExtra("deal")).id);
		// invoke only records a start from centre; building that intent checks that the same
		// hand-off happens on this path.
		ScanResultActivity.invoke(centre, "1001");
		ScanResultActivity invoked = Robolectric.buildActivity(ScanResultActivity.class, started(centre, ScanResultActivity.class)).setup().get();
		AppHost.await(invoked::isFinishing);
		assertEquals("1001", ((Deal) started(invoked, DealWebViewActivity.class).getSerializableExtra("deal")).id);

		ScanResultActivity soon = scan("1028");
		// A deal beginning soon offers only the sale-reminder choice, which saves to SellTipTable
		// and opens reminder page 0.
		assertEquals(View.GONE, soon.findViewById(R.id.tv_favorite_sell_group).getVisibility());
		soon.findViewById(R.id.tv_favorite_sell_tip).performClick();
		assertNotNull(SellTipTable.getInstance().getDealById("1028"));
		assertEquals(0, started(soon, UserFavoriteActivity.class).getIntExtra("favorite_type", -1));

		ScanResultActivity tomorrow = scan("1031");
		// A deal beginning tomorrow offers only the reopen choice, which saves to SellGroupTable,
		// opens page 1 and finishes the scan screen.
		assertEquals(View.GONE, tomorrow.findViewById(R.id.tv_favorite_sell_tip).getVisibility());
		tomorrow.findViewById(R.id.tv_favorite_sell_group).performClick();
		assertNotNull(SellGroupTable.getInstance().getDealById("1031"));
		assertEquals(1, started(tomorrow, UserFavoriteActivity.class).getIntExtra("favorite_type", -1));
		assertTrue(tomorrow.isFinishing());
	}
}
