/*
 * End-to-end tests of the user centre's gift, address and order screens. Each logs in through
 * PointsTestBase.mainAs and walks real activities against the local API server, tapping views and
 * waiting on texts, dialogs and toasts. After the taps, the server's Data is read to check what
 * was stored. The show-posting test also plays the system's part: it answers the picture chooser
 * with a Uri whose content the resolver's shadow serves, and it runs the upload service by hand
 * from the intent the app started.
 */
package com.fenlezo.zhe800campus.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.PostNoteActivity;
import com.fenlezo.zhe800campus.activities.ReceiveAddressActivity;
import com.fenlezo.zhe800campus.activities.ReceiveAddressCompleteActivity;
import com.fenlezo.zhe800campus.activities.UserAccountActivity;
import com.fenlezo.zhe800campus.activities.UserGiftActivity;
import com.fenlezo.zhe800campus.activities.UserGiftDetailActivity;
import com.fenlezo.zhe800campus.activities.UserTradeListActivity;
import com.fenlezo.zhe800campus.beans.ReceiveAddressTable;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.GiftOrders;
import com.fenlezo.zhe800campus.services.UploadQueueService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

/** Jobs 4 to 6: my gifts and a gift's detail, the delivery address, returned-points orders and posting a show. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndAddressJobTest extends PointsTestBase {

	@Test
	public void myGiftsListBothKindsWithCountsAndAShippedGiftOffersAShow() {
		Activity centre = tab(mainAs("test"), USER_TAB);
		UserGiftActivity gifts = tap(centre, R.id.rlayout_gift);
		// Each page has to show exactly one row; the radio button's label then carries that count
		// in parentheses.
		ListView welfare = page(gifts, R.id.viewPager, 0, R.id.fragment_list, 1);
		awaitText(gifts, R.id.rbt_left, "兑换商品(1)");
		ListView raffle = page(gifts, R.id.viewPager, 1, R.id.fragment_list, 1);
		awaitText(gifts, R.id.rbt_right, "抽奖商品(1)");
		// an oversold raffle prize not shipped only explains itself
		row(raffle, 0).performClick();
		awaitDialog(R.id.tv_dialog_title, "超卖提示");

		// A shipped welfare gift opens its detail page, whose submit button leads to the show
		// screen with the order passed as a serializable extra.
		row(welfare, 0).performClick();
		UserGiftDetailActivity detail = AppHost.next(gifts);
		assertEquals("SF1000000001", text(detail, R.id.tv_courier_no));
		assertEquals("积分兑换", text(detail, R.id.tv_order_type));
		PostNoteActivity show = tap(detail, R.id.tv_exchange_submit);
		assertEquals("501", ((GiftOrders) show.getIntent().getSerializableExtra("gift_order")).id);
	}

	@Test
	public void editsTheAddressFromMyAccountCheckingEachFieldOnce() throws Exception {
		Activity centre = tab(mainAs("test"), USER_TAB);
		UserAccountActivity account = tap(centre, R.id.rlayout_login);
		ReceiveAddressCompleteActivity view = tap(account, R.id.rlayout_receiveaddress);
		// The address view shows province, city, district and street run together with no
		// separators.
		awaitText(view, R.id.tv_addressvalue, "北京市北京市海淀区颐和园路5号");
		ReceiveAddressActivity form = tap(view, R.id.title_right_rl);
		// the form's address table finds a district by its id, and nothing for an id it lacks
		assertEquals("海淀区", ReceiveAddressTable.getInstance().getReceiveAddressById("110108").name);
		// An id missing from the table gives null and does not throw.
		assertNull(ReceiveAddressTable.getInstance().getReceiveAddressById("110199"));
		// The empty name is checked first; each later click fixes one field and then runs into the
		// next check.
		type(form, R.id.ed_receiveman, "");
		form.findViewById(R.id.b_confirm).performClick();
		awaitToast("收货人姓名不能为空");
		type(form, R.id.ed_receiveman, "张同学");
		// A ten-digit number fails the phone check.
		type(form, R.id.ed_mobilephonenum, "2380000000");
		form.findViewById(R.id.b_confirm).performClick();
		awaitToast("手机号格式不正确");
		type(form, R.id.ed_mobilephonenum, "13800000000");
		type(form, R.id.ed_detailaddress, "颐和园路5号学生宿舍8号楼808");
		form.findViewById(R.id.b_confirm).performClick();
		AppHost.await(form::isFinishing);
		// the spinners were left as they came: the saved address keeps its province, city and district
		JSONObject saved = data().users.get("10001").address;
		assertEquals("北京市北京市海淀区", saved.optString("province") + saved.optString("city") + saved.optString("area"));
		// The form's result is handed back to the address view by hand, so the view reloads and
		// shows the new street.
		returnTo(view, form);
		awaitText(view, R.id.tv_addressvalue, "8号楼808");
	}

	@Test
	public void postsAShowForAReturnedPointsOrder() {
		Activity centre = tab(mainAs("test"), USER_TAB);
		UserTradeListActivity trades = tap(centre, R.id.rlayout_order);
		ListView list = ((PullListView) trades.findViewById(R.id.list_trade)).getRefreshableView();
		// Waits until both of the user's orders are listed.
		AppHost.await(() -> rows(list) == 2);
		assertEquals("订单号: T0000000702", text(row(list, 0), R.id.tv_order_id));
		row(list, 0).findViewById(R.id.tv_post_notes).performClick();
		PostNoteActivity post = AppHost.next(trades);

		post.findViewById(R.id.btn_add_pic).performClick();
		// The right button of the add-picture dialog starts the picture chooser for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/8");
		// The content resolver's shadow serves these four bytes whenever the app opens this Uri.
		shadowOf(post.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		// Delivers the chooser's answer as the system would, with the Uri as the result data.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		type(post, R.id.theme_ed, "坚果很新鲜");
		type(post, R.id.edt_img_content, "包装完好");
		post.findViewById(R.id.btn_upload).performClick();

		// Robolectric records a started service's intent without running the service, so the test
		// creates UploadQueueService itself and runs one start command with that intent.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UploadQueueService.class, upload).create().startCommand(0, 1);
		awaitToast("晒单成功");
		// The newest show the server stored is the last one in its list.
		JSONObject show = data().shows.get(data().shows.size() - 1);
		assertEquals("坚果很新鲜", show.optString("subject"));
		assertEquals("[4]", show.optJSONArray("attachments").toString());
		assertTrue(data().users.get("10001").trades.get(1).optBoolean("posted"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted once the upload has finished.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
