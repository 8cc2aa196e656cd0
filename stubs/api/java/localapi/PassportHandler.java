/*
 * Part of the local API server that stands in for the app's backend (see LocalApiServer): the passport,
 * a sign-in service — accounts with passwords, session cookies, SMS codes (kept per phone and printed on
 * stdout instead of sent), register, bind phone, reset password, school info — plus jump_to and the
 * school and department look-ups of the campus verification.
 */
package localapi;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

class PassportHandler {
	private static final String[] SCHOOL_KEYS = { "school_special_code", "school_name", "department_name", "education", "name",
			"admission_date", "wireless_invite_code" };
	private final Data data;
	private final LocalApiServer server;
	private final Random random = new Random();

	PassportHandler(Data data, LocalApiServer server) {
		this.data = data;
		this.server = server;
	}

	void routes(LocalApiServer s) {
		s.on(null, "/m/sessions$", this::sessions);
		s.on("POST", "/m/users$", this::register);
		s.on("POST", "/m/phone_confirmations$", this::sendCode);
		s.on("POST", "/m/users/bind_phone_number$", this::bind);
		s.on("POST", "/m/passwords$", this::resetPassword);
		s.on("POST", "/m/users/update_school_spread_info$", r -> {
			Data.User u = data.session(r);
			if (u == null) return Http.json(401, new JSONObject().put("status", 1).put("message", "请先登录"));
			u.school = school(r);
			return Http.json(new JSONObject().put("status", 0).put("message", "认证信息已提交"));
		});
		s.on("GET", "/m/jump_to$", this::jumpTo);
		s.on("GET", "/basedata/school$", this::schools);
		s.on("GET", "/Department/?$", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject d : data.departments) {
				if (d.optString("school_id").equals(r.p("school_id"))) l.add(new JSONObject().put("id", d.get("id")).put("name", d.get("name")));
			}
			return Http.json(new JSONObject().put("objects", Http.arr(LocalApiServer.page(l, r))));
		});
	}

	/** The user's JSON with a new session cookie. */
	private Http.Resp loggedIn(Data.User u) throws Exception {
		return Http.json(u.json()).header("Set-Cookie", "session=" + data.startSession(u) + "; Path=/");
	}

	private Http.Resp sessions(Http.Req r) throws Exception {
		if (r.method.equals("DELETE") || r.p("_method").equalsIgnoreCase("delete")) {
			data.sessions.remove(r.cookies.get("session"));
			return Http.bytes("text/plain; charset=utf-8", "退出成功".getBytes(StandardCharsets.UTF_8));
		}
		if (r.has("login_name")) {
			Data.User u = data.user(r.p("login_name"));
			if (u == null || !u.password.equals(r.p("password"))) return Http.message(401, "用户名或密码错误");
			return loggedIn(u);
		}
		Data.User u = data.session(r);
		return u == null ? Http.message(401, "登录已过期，请重新登录") : Http.json(u.json());
	}

	/** Checks phone and SMS code; the message of the first fault, or null. The code is used up when right. */
	private String checkCode(Http.Req r) {
		String phone = r.p("phone_number");
		if (!phone.matches("1\\d{10}")) return "手机号格式不正确";
		if (!r.p("phone_confirmation").equals(data.smsCodes.get(phone))) return "验证码错误";
		data.smsCodes.remove(phone);
		return null;
	}

	private String checkPassword(Http.Req r) {
		if (r.p("password").length() < 6) return "密码至少6位";
		if (!r.p("password").equals(r.p("password_confirmation"))) return "两次输入的密码不一致";
		return null;
	}

	private Http.Resp register(Http.Req r) throws Exception {
		if (data.user(r.p("phone_number")) != null) return Http.message(409, "该手机号已注册");
		String fault = checkPassword(r);
		if (fault == null && !r.p("agreement").equals("true")) fault = "请同意用户协议";
		if (fault == null) fault = checkCode(r);
		if (fault != null) return Http.message(422, fault);
		Data.User u = new Data.User();
		u.id = data.newId();
		u.loginName = u.phone = u.name = r.p("phone_number");
		u.password = r.p("password");
		u.active = true;
		u.school = school(r);
		data.users.put(u.id, u);
		return loggedIn(u);
	}

	private JSONObject school(Http.Req r) throws Exception {
		JSONObject school = new JSONObject();
		for (String k : SCHOOL_KEYS) {
			if (r.params.containsKey("school_spread_info[" + k + "]")) school.put(k, r.p("school_spread_info[" + k + "]"));
		}
		return school.length() == 0 ? null : school;
	}

	private Http.Resp sendCode(Http.Req r) throws Exception {
		String phone = r.p("phone_number");
		if (!phone.matches("1\\d{10}")) return Http.message(422, "手机号格式不正确");
		boolean registered = data.user(phone) != null;
		if (r.p("registered").equals("true") && !registered) return Http.message(404, "该手机号尚未注册");
		if (!r.p("registered").equals("true") && registered) return Http.message(409, "该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		data.smsCodes.put(phone, code);
		System.out.println("[localapi] SMS code for " + phone + ": " + code);
		return Http.message(200, "验证码已发送");
	}

	private Http.Resp bind(Http.Req r) throws Exception {
		Data.User u = data.users.get(r.p("user_id"));
		if (u == null) return Http.message(404, "用户不存在");
		Data.User owner = data.user(r.p("phone_number"));
		if (owner != null && owner != u) return Http.message(409, "该手机号已绑定其他账号");
		String fault = checkCode(r);
		if (fault != null) return Http.message(422, fault);
		u.phone = r.p("phone_number");
		u.active = true;
		return Http.json(u.json());
	}

	private Http.Resp resetPassword(Http.Req r) throws Exception {
		Data.User u = data.user(r.p("phone_number"));
		if (u == null) return Http.message(404, "该手机号尚未注册");
		String fault = checkPassword(r);
		if (fault == null) fault = checkCode(r);
		if (fault != null) return Http.message(422, fault);
		u.password = r.p("password");
		return Http.message(200, "密码修改成功");
	}

	/** Serves the return_to address (with its own query and the other parameters) for the session's user. */
	private Http.Resp jumpTo(Http.Req r) throws Exception {
		if (data.session(r) == null) return Http.message(401, "请先登录");
		URI to = URI.create(r.p("return_to"));
		Http.Req inner = r.copy(to.getRawPath());
		inner.params.remove("return_to");
		Http.parseQuery(to.getRawQuery(), inner.params);
		return server.dispatch(inner);
	}

	/** Schools whose name holds the keyword, nearest to the given place first. */
	private Http.Resp schools(Http.Req r) throws Exception {
		double lng = parse(r.p("longitude")), lat = parse(r.p("latitude"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : data.schools) {
			if (s.optString("name").contains(r.p("keyword").trim())) l.add(s);
		}
		l.sort((a, b) -> Double.compare(dist(a, lng, lat), dist(b, lng, lat)));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : l) out.add(new JSONObject().put("id", s.get("id")).put("name", s.get("name")));
		return Http.json(new JSONObject().put("school", Http.arr(out)));
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dist(JSONObject s, double lng, double lat) {
		return Math.hypot(s.optDouble("lng") - lng, s.optDouble("lat") - lat);
	}
}
