/*
 * Tests the home tab BoutiqueActivity and the screens it opens. Each test starts from a fresh main
 * screen and logs out afterwards, so a login in one test does not carry into the next. Lists are
 * read through the DealsTestBase helpers, which wait for data from the local server. A few tests
 * reach private fields and inner classes by reflection to drive timers and adapters directly.
 * homeRows and carousel provide the fixed starting points: 24 home rows with the four topic rows
 * first, and the banner header.
 */
package com.fenlezo.zhe800campus.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.ActionListActivity;
import com.fenlezo.zhe800campus.activities.BoutiqueActivity;
import com.fenlezo.zhe800campus.activities.CampusOfferActivity;
import com.fenlezo.zhe800campus.activities.CategoryActivity;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.activities.DealSearchActivity;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SearchResultActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.activities.SpecialTopicActivity;
import com.fenlezo.zhe800campus.activities.TomorrowActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.activities.UserRegisterPreActivity;
import com.fenlezo.zhe800campus.adapters.BigListAdapter;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.components.AdvertiseView;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Category;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.widget.SlideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The home tab (today's deals) and the screens it leads to: categories, campus offers, tomorrow, search, topics. */
@RunWith(RobolectricTestRunner.class)
public class HomeDealsTest extends DealsTestBase {
	MainTabActivity main;
	BoutiqueActivity home;

	@Before
	public void openHome() {
		main = AppHost.startMain();
		home = (BoutiqueActivity) tab(main, 0);
	}

	@After
	public void logOut() {
		logout();
	}

	/** The home list with the 4 topic rows in front: when the first page came before the topics, a pull down puts them there. */
	private List<Object> homeRows() {
		rows(home, R.id.list_model_boutique);
		// Topics and the first page arrive separately, so the topic field must be filled before
		// row 0 can be checked.
		AppHost.await(() -> ReflectionHelpers.getField(home, "mTopicDealList") != null);
		if (((Deal) rows(home, R.id.list_model_boutique).get(0)).topicDealBanner == null) {
			swipe(home, R.id.list_model_boutique, false);
		}
		// 24 rows are the 4 topic rows plus the 20 ordinary deals of page 1.
		AppHost.await(() -> rows(home, R.id.list_model_boutique).size() == 24);
		return rows(home, R.id.list_model_boutique);
	}

	@Test
	public void homeListsTodaysDealsPagesRefreshesFlipsAndShowsItsEntries() {
		List<Object> deals = homeRows();
		// Index 4 is the first ordinary deal after the four topic rows.
		assertEquals("纯棉印花短袖T恤 宽松学院风", ((Deal) deals.get(4)).title);
		assertEquals(6, bannerCount(carousel()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_campus_category).getVisibility());

		// a swipe up to the end loads page 2: the other 4 of the 24 deals on sale (the baby category left out)
		swipe(home, R.id.list_model_boutique, true);
		AppHost.await(() -> rows(home, R.id.list_model_boutique).size() == 28);
		assertFalse(titles(rows(home, R.id.list_model_boutique)).contains("婴儿湿巾 80抽10包"));
		// A pull down reloads from page 1, so the list falls back from 28 rows to 24.
		swipe(home, R.id.list_model_boutique, false);
		AppHost.await(() -> rows(home, R.id.list_model_boutique).size() == 24);

		// The right title button switches to picture mode: mode_status becomes 0 and the grid
		// layer shows the same 24 rows.
		click(home, R.id.title_right_rl);
		assertEquals(0, PreferencesUtils.getInteger("mode_status"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layer_pull_gride_view).getVisibility());
		assertEquals(24, rows(home, R.id.list_pull_gride_view).size());

		assertEquals(View.VISIBLE, home.findViewById(R.id.rlayout_sign).getVisibility());
		click(home, R.id.btn_to_sign);
		opened(home, SignActivity.class);
	}

	@Test
	public void aRecycledGridCellShowsNoDiscountForADealWithoutAListPrice() {
		// The row objects are the ones the adapters hold, so zeroing list_price on deal 5 here
		// changes what its grid cell shows.
		List<Object> deals = homeRows();
		((Deal) deals.get(5)).list_price = 0;
		GridView grid = (GridView) ((PullGridView) home.findViewById(R.id.list_pull_gride_view)).getRefreshableView();
		rows(grid);
		// Cell 4 is built fresh and shows a discount ending in 折; it is then reused as convertView
		// for deal 5, so the old text must be cleared rather than left behind.
		View cell = grid.getAdapter().getView(4, null, grid);
		assertTrue(((TextView) cell.findViewById(R.id.tv_deal_discount)).getText().toString().endsWith("折"));
		grid.getAdapter().getView(5, cell, grid);
		assertEquals("", ((TextView) cell.findViewById(R.id.tv_deal_discount)).getText().toString());
	}

	@Test
	public void theBannerCarouselTurnsOnOneTimerAndWrapsAfterItsLastBanner() throws Exception {
		int count = bannerCount(carousel());
		AdvertiseView ads = (AdvertiseView) carousel().findViewById(R.id.advertise_view);
		// Keeps the scheduler the view made first; after startCircleView that one is shut down, so
		// restarting does not leave the old timer running.
		ScheduledExecutorService first = ReflectionHelpers.getField(ads, "mScheduleService");
		ads.startCircleView();
		assertTrue(first.isShutdown());
		// The timer is stopped so only the ticks run by hand below move the pager.
		ads.stopCircleView();
		// Idles so the stop takes effect before CircleTask, built by reflection with ads as its
		// enclosing instance, is ticked.
		AppHost.idle(0);
		// each tick of the timer turns one banner on; the one after the last is the first
		Runnable tick = ReflectionHelpers.callConstructor(Class.forName(AdvertiseView.class.getName() + "$CircleTask")
				.asSubclass(Runnable.class), ReflectionHelpers.ClassParameter.from(AdvertiseView.class, ads));
		ViewPager pager = (ViewPager) ads.findViewById(R.id.vp_advertise);
		// Runs count+1 ticks so one of them passes the last banner: with 6 banners a tick from
		// item 5 must land on 0.
		for (int i = 0; i <= count; i++) {
			int next = (pager.getCurrentItem() + 1) % count;
			tick.run();
			AppHost.idle(0);
			assertEquals(next, pager.getCurrentItem());
		}
	}

	@Test
	public void aSlideViewWithoutBackgroundPaintsItsPageAndReportsTheLastPageOnlyPastIt() {
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		SlideView slides = new SlideView(home);
		boolean[] last = new boolean[1];
		slides.setOnSlideListener(new SlideView.OnSlideListener() {
			public void onSlide(View slide) {
			}

			public void onLastPage(boolean cancelled) {
				last[0] = true;
			}
		});
		// the middle page chosen before the view has its size
		slides.setAdapterAndPosition(new BaseAdapter() {
			public int getCount() {
				return colours.length;
			}

			public Object getItem(int i) {
				return i;
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View old, ViewGroup parent) {
				View page = old != null ? old : new View(home);
				page.setBackgroundColor(colours[i]);
				return page;
			}
		}, 1);
		// The frame is measured and laid out by hand at screen width by 100 px and drawn to a
		// bitmap; the centre pixel is green only if page 1 was kept through the sizing.
		FrameLayout frame = new FrameLayout(home);
		frame.addView(slides);
		int w = home.getResources().getDisplayMetrics().widthPixels;
		frame.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, w, 100);
		Bitmap shot = Bitmap.createBitmap(w, 100, Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(shot));
		assertEquals(Color.GREEN, shot.getPixel(w / 2, 50));

		slides.alignToNextPage();
		slides.alignCurrPage();
		// the page's scroll re-posts itself until its Scroller ends, so the clock moves past its end first
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		AppHost.idle(0);
		// Page 2 is the last of three, yet onLastPage has not been called, because that report
		// comes only on a move past the last page.
		assertEquals(2, slides.getCurrentPage());
		assertFalse(last[0]);
	}

	@Test
	public void aPhoneNearItsMemoryLimitFlipsToPicturesWithoutAnimation() throws Exception {
		long total;
		// The first line of /proc/meminfo holds the total in kB; it is multiplied by 1024 to get
		// bytes.
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			total = Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024;
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.threshold = 64L << 20;
		// above the system's threshold, but within the app's margin of 1% of the total memory
		memory.availMem = memory.threshold + total / 200;
		// With 8 GiB of total memory availMem is 64 MiB plus about 41 MiB, above the threshold but
		// below the threshold plus 1% of the total (about 82 MiB).
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		homeRows();
		click(home, R.id.title_right_rl);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layer_pull_gride_view).getVisibility());
		// The check comes right after the click, with no idle time for an animation: the grid is
		// already visible and the list already gone.
		assertEquals(View.GONE, home.findViewById(R.id.list_model_boutique).getVisibility());
	}

	@Test
	public void topicRowsOpenTheCampusOfferAndTheTopicOfTheirType() {
		// The first four rows are topic rows; row 2 opens the campus offer and row 0 a special
		// topic that lists its own deals.
		List<Object> topics = homeRows().subList(0, 4);
		assertEquals(Arrays.asList("耳机专场", "10元以下", "校园特供", "吃货专题"),
				topics.stream().map(d -> ((Deal) d).topicDealBanner.title).collect(Collectors.toList()));
		tap(home, R.id.list_model_boutique, 2);
		opened(home, CampusOfferActivity.class);
		tap(home, R.id.list_model_boutique, 0);
		assertEquals(Arrays.asList("蓝牙耳机 入耳式运动款", "有线耳机 带麦克风"),
				titles(rows(opened(home, SpecialTopicActivity.class), R.id.list_special_topic)));
	}

	@Test
	public void categoryPanelOpensACategoryAndTheActivityList() {
		rows(home, R.id.list_model_boutique);
		click(home, R.id.titleText);
		GridView panel = (GridView) home.findViewById(R.id.gv_category);
		assertEquals(View.VISIBLE, home.findViewById(R.id.panelContent).getVisibility());
		List<Object> cats = rows(panel);
		// The panel starts with an all entry and ends with an activity entry whose urlName leads
		// to ActionListActivity instead of a category.
		assertEquals("全部", ((Category) cats.get(0)).name);
		assertEquals("huodong", ((Category) cats.get(cats.size() - 1)).urlName);

		// A tap closes the panel before the category screen opens.
		tap(panel, 2);
		assertEquals(View.GONE, home.findViewById(R.id.panelContent).getVisibility());
		CategoryActivity men = opened(home, CategoryActivity.class);
		assertEquals(Arrays.asList("男士运动速干短裤", "男士纯色衬衫 免烫修身", "篮球 7号标准球", "男款休闲帆布鞋 低帮"),
				titles(rows(men, R.id.pull_grid)));

		tap(panel, cats.size() - 1);
		ActionListActivity actions = opened(home, ActionListActivity.class);
		assertEquals(3, rows(actions, R.id.list_actions).size());
		tap(actions, R.id.list_actions, 0);
		assertTrue(loadedUrl(opened(actions, CommonWebViewActivity.class), R.id.common_webview).startsWith("http://m.deals.example/hd/kaixueji"));
	}

	@Test
	public void bannersOpenTheirCategoryTopicAndPage() {
		// Banners 0, 1 and 4 are of three kinds: a category, a topic and a web page.
		tapBanner(carousel(), 0);
		assertEquals(6, titles(rows(opened(home, CategoryActivity.class), R.id.pull_grid)).size());

		tapBanner(carousel(), 1);
		SpecialTopicActivity topic = opened(home, SpecialTopicActivity.class);
		List<Object> deals = rows(topic, R.id.list_special_topic);
		assertEquals(Arrays.asList("折叠床上书桌 宿舍神器", "床帘遮光 上下铺通用", "USB小风扇 静音三档", "收纳箱三件套 加厚"), titles(deals));

		tapBanner(carousel(), 4);
		assertTrue(loadedUrl(opened(home, CommonWebViewActivity.class), R.id.common_webview).startsWith("http://m.deals.example/hd/kaixueji"));
	}

	@Test
	public void campusOfferOpensADealOnlyForALoggedInUserWithSchoolInfo() {
		rows(home, R.id.list_model_boutique);
		// Logged in without school info, a tapped offer deal shows the notice, and its check
		// button leads to registration.
		AppHost.login("newbie", "123456");
		click(home, R.id.layer_baoyou);
		CampusOfferActivity offer = opened(home, CampusOfferActivity.class);
		List<Object> deals = rows(offer, R.id.pull_lv);
		assertEquals(8, deals.size());
		tap(offer, R.id.pull_lv, 0);
		assertEquals(View.VISIBLE, offer.findViewById(R.id.layer_notice).getVisibility());
		click(offer, R.id.btn_check);
		opened(offer, UserRegisterPreActivity.class);

		// Logged out, the same button leads to login instead; the login result is handed to the
		// offer screen by hand through receiveResult, after which it opens the page for row 0.
		logout();
		tap(offer, R.id.pull_lv, 0);
		assertEquals(View.VISIBLE, offer.findViewById(R.id.layer_notice).getVisibility());
		click(offer, R.id.btn_check);
		UserLoginActivity login = opened(offer, UserLoginActivity.class);
		((EditText) login.findViewById(R.id.edit_usename)).setText("13800000000");
		((EditText) login.findViewById(R.id.edit_passwrod)).setText("123456");
		click(login, R.id.btn_login);
		AppHost.await(login::isFinishing);
		shadowOf(offer).receiveResult(new android.content.Intent(offer, UserLoginActivity.class), shadowOf(login).getResultCode(), null);
		DealWebViewActivity page = opened(offer, DealWebViewActivity.class);
		assertTrue(loadedUrl(page, R.id.tuangou_webview).contains("dealId=" + ((Deal) deals.get(0)).id));
	}

	@Test
	public void tomorrowSlidesEndWithTheClosingPictureAndTakeReminders() throws Exception {
		rows(home, R.id.list_model_boutique);
		click(home, R.id.title_left_rl);
		TomorrowActivity tomorrow = opened(main, TomorrowActivity.class);
		View slides = tomorrow.findViewById(R.id.tomorrow_slideview);
		// Reads the slide view's private adapter: 6 deals plus one closing picture flagged
		// isLastSlideView, 7 slides in all.
		BigListAdapter adapter = ReflectionHelpers.getField(slides, "mAdapter");
		AppHost.await(() -> adapter.getCount() > 0);
		assertEquals(7, adapter.getCount());
		assertEquals("卫衣 连帽加绒", adapter.getList().get(0).title);
		Deal closing = adapter.getList().get(6);
		assertTrue(closing.isLastSlideView);
		assertEquals("http://w.fenlezo.com/tp/last_android.jpg", closing.image_url_normal);

		// Builds slide 0 directly and clicks its remind button, which stores the deal in
		// SellTipTable.
		View first = adapter.getView(0, null, null);
		first.findViewById(R.id.deal_remind_tv).performClick();
		assertEquals("卫衣 连帽加绒", SellTipTable.getInstance().getDealById(adapter.getList().get(0).id).title);
	}

	@Test
	public void searchFromHomeShowsMatchingDealsThatOpen() {
		rows(home, R.id.list_model_boutique);
		click(home, R.id.title_search_rl);
		DealSearchActivity search = opened(main, DealSearchActivity.class);
		((EditText) search.findViewById(R.id.et_search_prompt_text)).setText("耳机");
		click(search, R.id.tv_search_button);
		SearchResultActivity results = opened(search, SearchResultActivity.class);
		assertEquals(Arrays.asList("蓝牙耳机 入耳式运动款", "有线耳机 带麦克风"), titles(rows(results, R.id.pull_lv)));
		assertEquals("9", request("/deals/search").params.get("showcase_not_in"));
		tap(results, R.id.pull_lv, 1);
		assertTrue(loadedUrl(opened(results, DealWebViewActivity.class), R.id.tuangou_webview).contains("dealId=1018"));
	}

	@Test
	public void searchHistoryKeepsTheTenNewestFirst() {
		// openSearch returns main, the activity that started the search screen.
		DealSearchActivity search = (DealSearchActivity) AppHost.next(openSearch());
		EditText box = (EditText) search.findViewById(R.id.et_search_prompt_text);
		ListView history = (ListView) search.findViewById(R.id.lv_search_list);
		// the empty field on first open: the button cancels, it neither searches nor stores
		click(search, R.id.tv_search_button);
		assertNull(shadowOf(search).getNextStartedActivity());
		// Eleven searches, k0 to k10, leave only the ten newest with k10 first, so k0 is dropped.
		for (int i = 0; i < 11; i++) {
			box.setText("k" + i);
			click(search, R.id.tv_search_button);
		}
		box.setText("");
		assertEquals(Arrays.asList("k10", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2", "k1"), rows(history));
		// the oldest entry searched again becomes the newest
		tap(history, 9);
		// Typing and clearing the box again means the reordered history is read, as before, with
		// the box empty.
		box.setText("x");
		box.setText("");
		assertEquals("k1", rows(history).get(0));
		assertEquals(10, rows(history).size());
		// Position 10 lies past the ten entries and is the footer row; clicking it clears the
		// history, leaving no rows besides footers.
		history.getAdapter().getView(10, null, history).performClick();
		assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
	}

	private Activity openSearch() {
		rows(home, R.id.list_model_boutique);
		click(home, R.id.title_search_rl);
		return main;
	}

	/** The banner carousel: the first header of the home list. */
	private View carousel() {
		// Position 0 of the wrapped adapter is the first header, and its view is built fresh on
		// each call.
		ListView list = ((PullListView) home.findViewById(R.id.list_model_boutique)).getRefreshableView();
		return list.getAdapter().getView(0, null, list);
	}
}
