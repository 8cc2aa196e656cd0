/*
 * Two Robolectric tests of the start path through AppHost.startMain. The first waits for the home
 * tab's deal list to fill, then checks the title of the first deal that follows the header rows
 * and any topic rows. The second switches to each tab in turn and checks the tab's activity type,
 * the TabHost's current index and that the tab's window is shown.
 */
package com.fenlezo.zhe800campus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.BoutiqueActivity;
import com.fenlezo.zhe800campus.activities.IntegralActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.UserCenterActivity;
import com.fenlezo.zhe800campus.activities.ZhiCategoryActivity;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.models.Deal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher to the main screen, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainScreenWithTodaysDeals() {
		MainTabActivity main = AppHost.startMain();
		BoutiqueActivity home = (BoutiqueActivity) main.getCurrentActivity();
		ListView list = ((PullListView) home.findViewById(R.id.list_model_boutique)).getRefreshableView();
		// Waits until the adapter holds more items than header rows, that is, at least one data
		// row.
		AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		int row = list.getHeaderViewsCount();
		// topic rows, when their answer came first, stand in front of the deals
		while (((Deal) list.getAdapter().getItem(row)).topicDealBanner != null) {
			row++;
		}
		Deal first = (Deal) list.getAdapter().getItem(row);
		assertEquals("纯棉印花短袖T恤 宽松学院风", first.title);
	}

	@Test
	public void eachTabShowsItsScreen() {
		MainTabActivity main = AppHost.startMain();
		Class<?>[] screens = { BoutiqueActivity.class, ZhiCategoryActivity.class, IntegralActivity.class, UserCenterActivity.class };
		// The order 1, 2, 3, 0 ends on the home tab, so its check is a real switch back and not
		// the starting state.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			Activity tab = AppHost.tab(main, i);
			assertTrue(screens[i].isInstance(tab));
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertTrue(tab.getWindow().getDecorView().isShown());
		}
	}
}
