/*
 * Tests of the points account screens reached from the user tab: the balance and its four history
 * pages, the list of ways to earn and the sign-in job it leads to, and an invitation award sent
 * through IntegralOperate. Recording with sentUrls starts before a screen opens, so every request
 * the screen sends can be checked for its scheme.
 */
package com.fenlezo.zhe800campus.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.IntegralStrategyActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.activities.UserIntegrationActivity;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 2: balance, income, expense and expiring points; the ways to earn them; awards. */
@RunWith(RobolectricTestRunner.class)
public class PointsAccountJobTest extends PointsTestBase {

	@Test
	public void balanceAndTheFourHistoriesFromTheUserCentre() {
		Activity centre = tab(mainAs("test"), USER_TAB);
		// Recording starts before the tap so that the balance and history requests are all
		// captured.
		List<String> sent = sentUrls();
		UserIntegrationActivity account = tap(centre, R.id.rlayout_record);
		awaitText(account, R.id.tv_score, "297");
		// the 500 points of the welcome gift, 250 of them unspent, run out within a month
		assertTrue(text(account, R.id.tv_history_score_tip).startsWith("提示:您有250分将于"));
		// The four pages must hold 7, 5, 2 and 5 rows; page waits for each exact count in turn.
		page(account, R.id.integration_viewPager, 0, R.id.fragment_list, 7);
		ListView income = page(account, R.id.integration_viewPager, 1, R.id.fragment_list, 5);
		assertEquals("+10", text(row(income, 0), R.id.tv_score));
		ListView expense = page(account, R.id.integration_viewPager, 2, R.id.fragment_list, 2);
		assertEquals("-200", text(row(expense, 0), R.id.tv_score));
		// The expiring page keeps its rows in a list with its own id, unlike the other three
		// pages.
		ListView expiring = page(account, R.id.integration_viewPager, 3, R.id.expired_integral_list, 5);
		assertEquals("500(250)", text(row(expiring, 0), R.id.tv_total_integral));
		// the histories carry the session cookie, so they go over https only
		assertTrue(sent.stream().anyMatch(u -> u.startsWith("https://sso.shop.example/m/jump_to")));
		assertTrue(sent.stream().noneMatch(u -> u.startsWith("http://sso.")));
	}

	@Test
	public void aWayToEarnLeadsToItsJob() {
		Activity centre = tab(mainAs("test"), USER_TAB);
		UserIntegrationActivity account = tap(centre, R.id.rlayout_record);
		IntegralStrategyActivity ways = tap(account, R.id.title_right_rl);
		ListView list = ((PullListView) ways.findViewById(R.id.list_integral)).getRefreshableView();
		AppHost.await(() -> rows(list) == 5);
		assertEquals("签到分享到微博", text(row(list, 0), R.id.tv_title));
		row(list, 0).findViewById(R.id.layout_item).performClick();
		// The dialog is found by its button's text, and that same button is the one tapped.
		awaitDialog(R.id.tv_ensure, "马上签到").findViewById(R.id.tv_ensure).performClick();
		assertTrue(started(ways, SignActivity.class));
	}

	@Test
	public void anInvitationThisMonthAwardsTheInviter() {
		mainAs("test");
		// The code sent is user 10002's invite code, so that user is the one the server should
		// award.
		new IntegralOperate().addIntegral(IntegralOperate.TYPE_ACTIVITE_REGIST, data().users.get("10002").inviteCode());
		// The award shows only in the server's stored points; the wait fails if they never reach
		// 70.
		AppHost.await(() -> data().users.get("10002").points() == 70);
	}
}
