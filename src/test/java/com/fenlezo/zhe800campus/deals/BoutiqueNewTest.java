/*
 * Tests the two-tab home screen by hosting it as a tab of MainTabActivity, then drives its filter
 * dialog, category panel and tomorrow screen as a user would. Each test starts from openAsATab,
 * which leaves home pointing at the hosted activity with main as its parent. Lists are read only
 * through AppHost.await, because rows from the local server show up some time after a screen
 * opens.
 */
package com.fenlezo.zhe800campus.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.AdvanceActivity;
import com.fenlezo.zhe800campus.activities.BoutiqueActivityNew;
import com.fenlezo.zhe800campus.activities.CategoryActivity;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * The two-tab home (BoutiqueActivityNew), which nothing starts: its code (getParent()) is written for a tab of the main
 * screen, so it is added there as one. Its filter, its category panel, and tomorrow's list (AdvanceActivity) behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoutiqueNewTest extends DealsTestBase {
	MainTabActivity main;
	BoutiqueActivityNew home;

	/**
	 * Adds a tab whose content is an intent for BoutiqueActivityNew, switches to it and idles so
	 * the activity is created; the shadow's parent is then set so that getParent() inside the
	 * activity returns main.
	 */
	@Before
	public void openAsATab() {
		main = AppHost.startMain();
		main.getTabHost().addTab(main.getTabHost().newTabSpec("new").setIndicator("new")
				.setContent(new android.content.Intent(main, BoutiqueActivityNew.class)));
		main.getTabHost().setCurrentTabByTag("new");
		AppHost.idle(0);
		home = (BoutiqueActivityNew) main.getCurrentActivity();
		org.robolectric.Shadows.shadowOf(home).setParent(main);
	}

	/**
	 * Waits until fragment page exists and has inflated its view, then returns the list inside its
	 * pull wrapper; page 0 holds the selling rows and page 1 is read after the right button is
	 * clicked.
	 */
	private AdapterView<?> list(int page) {
		AppHost.await(() -> home.mFragments[page] != null && home.mFragments[page].getView() != null);
		return ((PullToRefreshBase<?>) home.mFragments[page].getView().findViewById(R.id.fragment_list)).getRefreshableView();
	}

	/**
	 * Applies one filter choice through the dialog and returns the new rows; the count is recorded
	 * first and the wait ends only when it changes, so a filter that yields the same count as
	 * before never satisfies it.
	 */
	private List<Object> filtered(int button, boolean hideSoldOut) {
		int before = list(0).getAdapter().getCount();
		click(home, R.id.btn_filter_category);
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(button).performClick();
		if (hideSoldOut) {
			View slip = filter.findViewById(R.id.slip_btn_filter);
			// The slip switch is flipped with a raw drag from x=1 to x=1000 within 100 ms rather
			// than with a click.
			long t = SystemClock.uptimeMillis();
			slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			slip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1000, 1, 0));
		}
		filter.findViewById(R.id.btn_submit).performClick();
		AppHost.idle(0);
		AppHost.await(() -> list(0).getAdapter().getCount() != before);
		return rows(list(0));
	}

	@Test
	public void sellingTabFiltersByBeginHourAndComingTabListsLaterDeals() {
		assertEquals(20, rows(list(0)).size());
		assertEquals("正在热卖(26)", ((TextView) home.findViewById(R.id.rbt_left)).getText().toString());
		assertEquals("即将开始(2)", ((TextView) home.findViewById(R.id.rbt_right)).getText().toString());

		assertEquals(6, filtered(R.id.btn_0_hour, false).size());
		// With sold-out hidden, every row must have oos 0 and a begin_time that sorts before
		// today's yyyy-MM-dd string; the check compares strings, so it holds only when begin_time
		// starts in the same layout.
		List<Object> history = filtered(R.id.btn_history, true);
		assertEquals(18, history.size());
		for (Object d : history) {
			assertEquals(0, ((Deal) d).oos);
			assertTrue(((Deal) d).begin_time.compareTo(LocalDate.now().toString()) < 0);
		}

		click(home, R.id.rbt_right);
		assertEquals(Arrays.asList("台灯 护眼LED", "双肩背包 大容量防水"), titles(rows(list(1))));
	}

	@Test
	public void categoryPanelOpensACategory() {
		rows(list(0));
		click(home, R.id.titleText);
		assertEquals(View.VISIBLE, home.findViewById(R.id.panelContent).getVisibility());
		tap((AdapterView<?>) home.findViewById(R.id.gv_category), 1);
		assertEquals(View.GONE, home.findViewById(R.id.panelContent).getVisibility());
		assertEquals(6, rows(opened(home, CategoryActivity.class), R.id.pull_grid).size());
	}

	@Test
	public void tomorrowListFromSixPmWithItsQuestionsAndBothModes() {
		click(home, R.id.title_left_rl);
		AdvanceActivity tomorrow = opened(main, AdvanceActivity.class);
		assertEquals(6, rows(tomorrow, R.id.list_model_notice).size());
		assertEquals("1", request("prdoftomorrow.json").params.get("page"));

		click(tomorrow, R.id.title_right_rl);
		assertEquals(0, PreferencesUtils.getInteger("mode_status"));
		assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.layer_pull_gride_view).getVisibility());
		assertEquals(6, rows(tomorrow, R.id.big_page_tomorrow).size());

		((ViewGroup) tomorrow.findViewById(R.id.list_question)).getChildAt(3).findViewById(R.id.question_tv).performClick();
		assertEquals("http://www.deals.example/help/faq", loadedUrl(opened(tomorrow, CommonWebViewActivity.class), R.id.common_webview));
		assertFalse(tomorrow.isFinishing());
	}
}
