/*
 * Drives three flows that start on the account page: resetting the password with an SMS code,
 * binding a phone to activate a new account, and picking a city in CitySelectActivity through both
 * the located row and the letter side bar. accountPage logs a user in, opens the page and waits
 * until the points text has something after its label, so every test starts from a loaded page.
 * The Geocoder shadow makes the located city one the app rejects, so tapping the first row can be
 * checked for its refusal.
 */
package com.fenlezo.zhe800campus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CitySelectActivity;
import com.fenlezo.zhe800campus.activities.UserAccountActivity;
import com.fenlezo.zhe800campus.activities.UserAccountBindActivity;
import com.fenlezo.zhe800campus.activities.UserRePwdActivity;
import com.fenlezo.zhe800campus.beans.CityTable;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.City;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** From the account page: reset the password, bind a phone, choose a city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountPhoneCityTest.LhasaGeocoder.class)
public class AccountPhoneCityTest extends AccountTestBase {

	/** The device's geocoder places every fix in a city the app does not serve. */
	@Implements(Geocoder.class)
	public static class LhasaGeocoder {
		/**
		 * Ignores its arguments, so every fix resolves to the same locality.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("拉萨市");
			return List.of(address);
		}
	}

	private UserAccountActivity accountPage(String user) {
		AppHost.login(user, "123456");
		tap(userCentre(), R.id.rlayout_login);
		UserAccountActivity account = AppHost.next(main);
		// The label alone means the points have not arrived; waiting until the text is longer than
		// the label keeps later reads from seeing a half-filled page.
		AppHost.await(() -> text(account, R.id.tv_userintegral).length() > "我的积分：".length());
		return account;
	}

	@Test
	public void resetPasswordWithTheSmsCode() {
		tap(accountPage("test"), R.id.rlayout_password);
		UserRePwdActivity reset = AppHost.next(main);
		// The code sent for this phone is kept for the real submit further down.
		String code = smsCode(reset, "13800000000");
		type(reset, R.id.edit_passowrd, "654321");
		type(reset, R.id.edit_password_confirm, "654321");
		// Picks a code that always differs from the real one, so the first submit is refused and
		// the screen stays open.
		type(reset, R.id.edit_verify_code, code.equals("000000") ? "111111" : "000000");
		tap(reset, R.id.btn_submit);
		awaitToast("验证码错误");
		assertFalse(reset.isFinishing());
		type(reset, R.id.edit_verify_code, code);
		tap(reset, R.id.btn_submit);
		AppHost.await(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The reset has to let the phone number log in with the new password.
		AppHost.login("13800000000", "654321");
	}

	@Test
	public void bindAPhoneActivatesTheAccount() {
		UserAccountActivity account = accountPage("newbie");
		assertEquals(View.VISIBLE, account.findViewById(R.id.rlayout_bindingphone).getVisibility());
		tap(account, R.id.tv_binding);
		UserAccountBindActivity bind = AppHost.next(main);
		String code = smsCode(bind, "13900000003");
		// Submitting before any code is typed must not reach the server at all.
		tap(bind, R.id.btn_submit);
		assertTrue(requests("/bind_phone_number").isEmpty());
		type(bind, R.id.et_verify_code, code);
		tap(bind, R.id.btn_submit);
		AppHost.await(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// After binding, the client's login user is active and the server's record holds the
		// phone.
		assertTrue(Session2.getLoginUser().isActive());
		assertEquals("13900000003", data().user("newbie").phone);
		back(account);
		assertEquals("手机号  13900000003", text(account, R.id.tv_bindingphone));
	}

	@Test
	public void chooseACityWithTheLetterBarAndTheLocatedRow() {
		UserAccountActivity account = accountPage("newbie");
		AppHost.await(() -> CityTable.getInstance().getCityList().size() > 0);
		assertEquals("北京", text(account, R.id.tv_city_choose));
		tap(account, R.id.rlayout_city);
		CitySelectActivity cities = AppHost.next(account);
		ListView list = (ListView) cities.findViewById(R.id.lv_city_list);
		// Waits until the geocoded city fills row 0; tapping it must give the not-yet-open toast.
		AppHost.await(() -> "拉萨市".equals(((City) list.getAdapter().getItem(0)).name));
		list.performItemClick(null, 0, 0);
		assertEquals("城市暂未开通", ShadowToast.getTextOfLatestToast());

		View bar = cities.findViewById(R.id.sideBar);
		// Touches the middle of slot 9 when the bar's height is cut into 28 equal slots, and the
		// popup must show H for that slot.
		float y = bar.getHeight() * 9.5f / 28;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		assertEquals("H", text(cities, R.id.tv_pop));
		// Lets the list scroll so its first visible row is the first city whose pinyin starts with
		// h, and the row before it is outside h.
		AppHost.idle(100);
		int h = list.getFirstVisiblePosition();
		assertTrue(((City) list.getAdapter().getItem(h)).pinyin.startsWith("h"));
		assertFalse(((City) list.getAdapter().getItem(h - 1)).pinyin.startsWith("h"));

		// Walks on from the first h row to the city to pick.
		while (!((City) list.getAdapter().getItem(h)).name.equals("杭州")) {
			h++;
		}
		list.performItemClick(null, h, 0);
		assertTrue(cities.isFinishing());
		assertEquals("杭州", Settings.city.name);
		// Choosing the city saves its latitude as text in preferences.
		assertEquals("30.274150", PreferencesUtils.getString("lat_history"));
		back(account);
		assertEquals("杭州", text(account, R.id.tv_city_choose));
	}
}
