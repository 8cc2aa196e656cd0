/*
 * Sends each passport request on a new thread through send, which attaches the stored cookie for
 * the session domain, saves the answer's Set-Cookie headers under that domain and hands status and
 * body to a Reply on the main thread. Each public call's Reply turns the status into its
 * callbacks: 200 is success, 0 means no answer arrived, and most other codes are failures that
 * carry the server's message. Replies that parse a user set the shared signed-in user; logout
 * clears it.
 */
package com.fenlezo.android.framework.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The passport session. The signed-in user is kept in UserTable, the cookies the passport sets in
 * CookieTable under the session domain: the domain argument where a call has one, else the last
 * one used. Callbacks run on the main thread: success with the server's body, failure with its
 * "message", connectTimeout when no answer came.
 */
public class Session2 {

	public interface IBaseCallBack {
		void onSuccess(String json);

		void onFail(String message);

		void connectTimeout();
	}

	public interface IGetVerifyCode {
		void onSuccess(String json);

		void onFail(String message);

		void connectTimeout();

		void onHadAccountWithPhone(String message);
	}

	public interface ILogoutCallback {
		void logoutSuccess(String json);

		void logoutFail();
	}

	public interface IModifyPassword {
		void modifySuccess(String message);

		void modifyFail(String message);

		void connectTimeout();
	}

	private interface Reply {
		/** status 0: no answer. */
		void onReply(int status, String body);
	}

	private static volatile BaseUser loginUser;
	/**
	 * Shared by every call; calls without a domain argument use whatever the last domain-setting
	 * call left here.
	 */
	private static volatile String sessionDomain = "zhe800.com";

	public static boolean isLogin() {
		// Read once into a local so the null check and isLogin() see the same object even if
		// logout clears the field meanwhile.
		BaseUser user = loginUser;
		return user != null && user.isLogin();
	}

	/**
	 * The signed-in user, null when nobody is.
	 */
	public static BaseUser getLoginUser() {
		return loginUser;
	}

	/**
	 * Signs in with name and password (form login_name, password).
	 */
	public static void doLogin(String url, String domain, String loginName, String password, IBaseCallBack callBack) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login_name", loginName);
		params.put("password", password);
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		// Must come before send, which reads the domain at once; the cookies this login receives
		// are then stored under the new domain.
		sessionDomain = domain;
		send("POST", url, requester, userReply(callBack));
	}

	/**
	 * Signs the stored user in again with the session cookie, when auto-login is on.
	 */
	public static void autoLogin(String url, String domain, IBaseCallBack callBack) {
		// Updated even when auto-login is off and nothing is sent, so later calls use this domain.
		sessionDomain = domain;
		if (!UserTable.getInstance().isAutoLogin()) {
			return;
		}
		// The empty requester carries no cookie, so send attaches the stored cookie for the
		// domain.
		send("POST", url, new HttpRequester(), userReply(callBack));
	}

	public static void doRegister(String url, HttpRequester requester, IBaseCallBack callBack) {
		send("POST", url, requester, userReply(callBack));
	}

	public static void doLogout(String url, String domain, final ILogoutCallback callBack) {
		sessionDomain = domain;
		send("DELETE", url, new HttpRequester(), new Reply() {
			@Override
			public void onReply(int status, String body) {
				// Only a 200 drops the user and the domain's cookies; any other status, including
				// 0 for no answer, leaves the session untouched.
				if (status == 200) {
					loginUser = null;
					CookieTable.getInstance().removeByDomain(sessionDomain);
					callBack.logoutSuccess(body);
				} else {
					callBack.logoutFail();
				}
			}
		});
	}

	/**
	 * A 200 answer is the user with the bound phone.
	 */
	public static void bindPhoneNum(String url, HttpRequester requester, final IBaseCallBack callBack) {
		send("POST", url, requester, userReply(callBack));
	}

	public static void modifyPassword(String url, HttpRequester requester, final IModifyPassword callBack) {
		send("POST", url, requester, new Reply() {
			@Override
			public void onReply(int status, String body) {
				if (status == 200) {
					// Success and failure both report the server's message field, or the raw body
					// when it has none.
					callBack.modifySuccess(message(body));
				} else if (status == 0) {
					callBack.connectTimeout();
				} else {
					callBack.modifyFail(message(body));
				}
			}
		});
	}

	/**
	 * 409 means the phone already has an account.
	 */
	public static void getVerifyCode(String url, HttpRequester requester, final IGetVerifyCode callBack) {
		send("POST", url, requester, new Reply() {
			@Override
			public void onReply(int status, String body) {
				if (status == 200) {
					callBack.onSuccess(body);
				} else if (status == 409) {
					callBack.onHadAccountWithPhone(message(body));
				} else if (status == 0) {
					callBack.connectTimeout();
				} else {
					callBack.onFail(message(body));
				}
			}
		});
	}

	/**
	 * A 200 answer is the user: he becomes the signed-in user, stored with auto-login on.
	 */
	private static Reply userReply(final IBaseCallBack callBack) {
		return new Reply() {
			@Override
			public void onReply(int status, String body) {
				if (status == 200) {
					// If the body doesn't parse or a table write throws, the caller gets onFail
					// with the raw body and onSuccess never runs; loginUser changes only after
					// both writes succeed.
					try {
						BaseUser user = new BaseUser(body);
						UserTable.getInstance().saveUser(user);
						UserTable.getInstance().updateAutoLogin(true);
						loginUser = user;
					} catch (Exception e) {
						LogUtil.e(e);
						callBack.onFail(body);
						return;
					}
					callBack.onSuccess(body);
				} else if (status == 0) {
					callBack.connectTimeout();
				} else {
					callBack.onFail(message(body));
				}
			}
		};
	}

	/**
	 * Sends the requester's params with its cookie, or the session domain's when it has none, keeps
	 * the cookies of the answer and replies on the main thread.
	 */
	private static void send(final String method, final String url, final HttpRequester requester, final Reply reply) {
		// Captured before the thread starts, so the cookie read and the cookies saved use one
		// domain even if a later call changes sessionDomain.
		final String domain = sessionDomain;
		new Thread() {
			@Override
			public void run() {
				// An exception before the status line is read leaves 0 and a null body, which
				// replies treat as no answer; a later one keeps the real status with whatever body
				// was read.
				int status = 0;
				String body = null;
				try {
					// A cookie the caller already set on the requester takes precedence.
					if (TextUtils.isEmpty(requester.getCookie())) {
						requester.setCookie(CookieTable.getInstance().getCookieByDomain(domain));
					}
					NetworkService network = ServiceManager.getNetworkService();
					HttpResponse response = network.execute(method, url, requester);
					status = response.getStatusLine().getStatusCode();
					body = NetworkService.readBody(response);
					for (Header header : response.getHeaders("Set-Cookie")) {
						CookieTable.getInstance().saveCookie(domain, header.getValue());
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				final int s = status;
				final String b = body;
				// Every reply runs on the main thread, so callbacks may update views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						reply.onReply(s, b);
					}
				});
			}
		}.start();
	}

	private static String message(String body) {
		try {
			// For example {"message":"bad code"} gives bad code; JSON without the field, text that
			// isn't JSON and null all come back as given.
			return new JSONObject(body).optString("message", body);
		} catch (Exception e) {
			return body;
		}
	}
}
