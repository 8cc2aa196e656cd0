/*
 * Drives the app from the main screen into the second tab and checks its screens end to end
 * against the local server's fixed data. It covers the grid cells and banner, the deal list that a
 * cell, a banner or a deep link opens, the badges on the list's rows, and the web pages that a
 * deal and the last cell load. Each test starts from a fresh main screen. The helpers come from
 * DealsTestBase, so the expected titles and counts depend on the server's seeded data.
 */
package com.fenlezo.zhe800campus.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.MyTaobaoActivity;
import com.fenlezo.zhe800campus.activities.ZhiBuyActivity;
import com.fenlezo.zhe800campus.activities.ZhiCategoryActivity;
import com.fenlezo.zhe800campus.activities.ZhiDealsActivity;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.GuangListObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The "guang" tab: the tag grid, a tag's deals (from the grid, a banner or a link), the worth-buying page; and the Taobao pages. */
@RunWith(RobolectricTestRunner.class)
public class TagDealsTest extends DealsTestBase {
	MainTabActivity main;

	@Before
	public void openMain() {
		// startMain also starts the local server once and skips the guide, so every test begins on
		// the main tab screen.
		main = AppHost.startMain();
	}

	@Test
	public void tagGridOpensATagsDealsWithTheirPicturesAndTheWorthBuyingPage() {
		// Index 1 is the second bottom tab; the cast fails at once if that tab hosts a different
		// activity.
		ZhiCategoryActivity tags = (ZhiCategoryActivity) tab(main, 1);
		List<Object> cells = rows(tags, R.id.list_zhi);
		// Seven cells in all, the last of which (index 6 below) opens the worth-buying page
		// instead of a tag list.
		assertEquals(7, cells.size());
		assertEquals("宿舍神器", ((GuangListObject) cells.get(2)).tag_name);
		// The banner strip above the grid holds one banner, which the next test taps.
		assertEquals(1, bannerCount(tags.findViewById(R.id.alayout_zhi)));

		// Cell 2 is the tag checked above, so the list that opens should hold that tag's deals.
		tap(tags, R.id.list_zhi, 2);
		ZhiDealsActivity deals = opened(tags, ZhiDealsActivity.class);
		List<Object> found = rows(deals, R.id.list_zhi_deals);
		assertEquals(Arrays.asList("折叠床上书桌 宿舍神器", "床帘遮光 上下铺通用", "USB小风扇 静音三档", "婴儿湿巾 80抽10包",
				"儿童保温水杯", "收纳箱三件套 加厚"), titles(found));
		// An empty picture URL here would mean the row's HD image field was not filled from the
		// server answer.
		assertFalse(((Deal) found.get(0)).image_url_hd1.isEmpty());
		tap(deals, R.id.list_zhi_deals, 0);
		String url = loadedUrl(opened(deals, DealWebViewActivity.class), R.id.tuangou_webview);
		// The URL is passed as the failure message, so a mismatch shows what was loaded; it must
		// carry deal id 1011 and both query parameters.
		assertTrue(url, url.startsWith("http://m.deals.example/deal/1011?") && url.contains("cType=1") && url.contains("cId=3"));

		tap(tags, R.id.list_zhi, 6);
		assertTrue(loadedUrl(opened(tags, ZhiBuyActivity.class), R.id.zhi_webview).startsWith("http://zhi.shop.example/touch/zhi"));
	}

	@Test
	public void aBannerOrALinkOpensATagsDeals() {
		ZhiCategoryActivity tags = (ZhiCategoryActivity) tab(main, 1);
		tapBanner(tags.findViewById(R.id.alayout_zhi), 0);
		ZhiDealsActivity phones = opened(tags, ZhiDealsActivity.class);
		assertEquals(Arrays.asList("蓝牙耳机 入耳式运动款", "充电宝 10000毫安 轻薄", "机械键盘 青轴87键", "有线耳机 带麦克风"),
				titles(rows(phones, R.id.list_zhi_deals)));
		// the closed last deal, drawn in the cell of the first (new today, points back), shows neither badge
		GridView grid = (GridView) ((PullToRefreshBase<?>) phones.findViewById(R.id.list_zhi_deals)).getRefreshableView();
		// Row 0 built with no recycled view is new today and gives points back, so both badges
		// show.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_new).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_integral_back).getVisibility());
		// Reusing the same cell for row 3 checks that the adapter hides badges a recycled view
		// still carries, not only that it shows them when they apply.
		grid.getAdapter().getView(3, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_closed).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.iv_new).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.iv_integral_back).getVisibility());

		// A deep link carries the tag id and name in its query, as an outside link would.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhe800campus://zhideals?tagId=2&tagName=吃货必备"));
		ZhiDealsActivity deals = Robolectric.buildActivity(ZhiDealsActivity.class, link).setup().get();
		assertEquals(4, rows(deals, R.id.list_zhi_deals).size());
		// The list request must send the link's tagId as tao_tag_id, so the list shown came from
		// the link's tag.
		assertEquals("2", request("/guangdeal/").params.get("tao_tag_id"));
	}

	@Test
	public void userCentreOpensTheTaobaoCart() {
		tab(main, 3).findViewById(R.id.rlayout_shopping_cart).performClick();
		assertEquals("http://d.m.taobao.com/my_bag.htm", loadedUrl(opened(main, MyTaobaoActivity.class), R.id.wv_center));
	}
}
