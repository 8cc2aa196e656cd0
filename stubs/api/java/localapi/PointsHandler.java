/*
 * Part of the local API server that stands in for the app's backend (see LocalApiServer): points —
 * balance and awards (by user_id), rules, daily check-in, grade, score accounts and histories, the
 * points mall (0-yuan exchange and raffle) with its orders, returned-points trades, the delivery
 * address, and the "show" posts (晒单) uploaded for an order or a trade.
 */
package localapi;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PointsHandler {
	private static final String BBS = "http://bbs.deals.example/";
	private static final int[] GRADE_YUAN = { 500, 1000, 5000, 10000, 20000 };
	private final Data data;

	PointsHandler(Data data) {
		this.data = data;
	}

	void routes(LocalApiServer s) {
		s.on("GET", "/integral/user$", r -> {
			Data.User u = data.users.get(r.p("user_id"));
			return Http.json(new JSONObject().put("status", u != null).put("score", u == null ? 0 : u.points()));
		});
		s.on("GET", "/integral/point$", this::award);
		s.on("GET", "/integral/rule$", r -> Http.json(Http.arr(data.rules)));
		s.on("GET", "/integral/bill$", r -> {
			Data.User u = data.users.get(r.p("user_id"));
			return Http.json(new JSONObject().put("score_histories", Http.arr(u == null ? List.of() : histories(u, 0))));
		});
		s.on(null, "/checkins$", this::checkin);
		s.on("GET", "/profile/grade$", r -> {
			Data.User u = data.session(r);
			if (u == null) return Http.json(new JSONObject().put("status", 0).put("message", "请先登录"));
			return Http.json(new JSONObject().put("status", 1).put("grade", new JSONObject().put("grade", grade(u)).put("price", String.valueOf(u.spent))));
		});
		s.on("GET", "/(welfare|raffle)/all$", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : gifts(r.path)) l.add(render(g, raffle(r.path)));
			return Http.json(Http.arr(LocalApiServer.page(l, r)));
		});
		s.on("POST", "/(welfare|raffle)/exchange$", this::exchange);
		s.on("GET", "/(welfare|raffle)/[^/]+$", r -> {
			JSONObject g = gift(r.path.substring(r.path.lastIndexOf('/') + 1));
			return g == null ? Http.message(404, "礼品不存在") : Http.json(render(g, raffle(r.path)));
		});
		s.on("GET", "/ruledesc\\.json$", r -> Http.json(data.ruledesc.optJSONArray(r.p("ruletype").equals("1") ? "1" : "0")));
		s.on("GET", "/profile/orders/(welfare|raffle)$", r -> {
			Data.User u = data.session(r);
			if (u == null) return Http.message(401, "请先登录");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : u.orders) {
				if (raffle(r.path) == o.optString("kind").equals("raffle")) l.add(order(u, o));
			}
			Collections.reverse(l);
			return Http.json(new JSONObject().put("orders", Http.arr(LocalApiServer.page(l, r))).put("count", l.size()));
		});
		s.on("GET", "/trade/list$", r -> {
			Data.User u = data.session(r);
			if (u == null) return Http.message(401, "请先登录");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : u.trades) {
				if (!r.has("read_status") || r.p("read_status").equals(String.valueOf(t.optInt("read")))) l.add(trade(t));
			}
			Collections.reverse(l);
			return Http.json(new JSONObject().put("trades", Http.arr(LocalApiServer.page(l, r))));
		});
		s.on("POST", "/trade/change_status$", r -> {
			Data.User only = data.session(r);
			List<String> ids = List.of(r.p("id").split(","));
			for (Data.User u : data.users.values()) {
				for (JSONObject t : u.trades) {
					if ((only == null || only == u) && ids.contains(t.optString("id"))) t.put("read", 1);
				}
			}
			return Http.json(new JSONObject().put("status", 0));
		});
		s.on("GET", "/profile/address$", r -> {
			Data.User u = data.session(r);
			if (u == null) return Http.json(401, new JSONObject().put("status", 0).put("msg", "请先登录"));
			return Http.json(u.address == null ? new JSONObject().put("status", 0).put("msg", "您还没有设置收货地址")
					: new JSONObject().put("status", 1).put("msg", "").put("address", u.address));
		});
		s.on("POST", "/profile/address(/update)?$", this::saveAddress);
		s.on("GET", "/score_accounts$", this::scoreAccounts);
		s.on("GET", "/score_histories$", r -> {
			Data.User u = data.session(r);
			if (u == null) return Http.message(401, "请先登录");
			return Http.json(new JSONObject().put("score_histories", Http.arr(LocalApiServer.page(histories(u, r.i("type", 0)), r))));
		});
		s.on("POST", "/(orders|trades)/[^/]+/topics$", this::show);
	}

	static int grade(Data.User u) {
		int g = 1;
		for (int yuan : GRADE_YUAN) {
			if (u.spent >= yuan * 100) g++;
		}
		return g;
	}

	private static String today() {
		return "（" + LocalDate.now(Data.clock).format(Data.DAY) + "）";
	}

	// ---- awards and check-in ----

	private Http.Resp award(Http.Req r) throws Exception {
		Data.User u = data.users.get(r.p("user_id"));
		for (JSONObject rule : data.rules) {
			if (u != null && rule.optString("key").equals(r.p("point_key"))) {
				u.addScore(rule.optInt("score"), rule.optString("title") + "奖励积分" + today());
				return Http.json(new JSONObject().put("status", 0).put("operation_score", rule.optInt("score")));
			}
		}
		return Http.json(new JSONObject().put("status", 1).put("message", u == null ? "用户不存在" : "没有这种积分"));
	}

	/**
	 * POST checks in for today (status 1, the day's points once a day; 3 already checked in; 6 no bound phone;
	 * 0 no session). GET tells the state. "day" is the run of consecutive days, "days" every day checked in.
	 */
	private Http.Resp checkin(Http.Req r) throws Exception {
		Data.User u = data.session(r);
		if (u == null) return Http.json(new JSONObject().put("status", 0).put("message", "登录已过期"));
		LocalDate today = LocalDate.now(Data.clock);
		boolean post = r.method.equals("POST"), signed = u.checkins.contains(today.format(Data.DAY));
		if (post && !signed && r.p("check_phone").equals("1") && (!u.active || u.phone.isEmpty())) {
			return Http.json(new JSONObject().put("status", 6).put("message", "请先绑定手机号"));
		}
		int day = 0;
		while (u.checkins.contains(today.minusDays(day + (signed ? 0 : 1)).format(Data.DAY))) day++;
		if (!signed) day++;
		int score = checkinScore(day);
		if (post && !signed) {
			u.checkins.add(today.format(Data.DAY));
			u.addScore(score, "连续签到第" + day + "天奖励积分" + today());
		}
		return Http.json(new JSONObject().put("status", signed ? 3 : 1).put("signed", signed || post).put("score", score).put("day", day)
				.put("current_score", u.points()).put("tomorrow_score", checkinScore(day + 1)).put("days", Http.arr(u.checkins)));
	}

	private int checkinScore(int day) {
		return data.checkinScores.optInt(Math.min(day, data.checkinScores.length()) - 1);
	}

	// ---- points mall ----

	private static boolean raffle(String path) {
		return path.contains("/raffle");
	}

	private List<JSONObject> gifts(String path) {
		return raffle(path) ? data.raffle : data.welfare;
	}

	private JSONObject gift(String idOrUrlName) {
		for (List<JSONObject> l : List.of(data.welfare, data.raffle)) {
			for (JSONObject g : l) {
				if (g.optString("url_name").equals(idOrUrlName) || g.optString("id").equals(idOrUrlName)) return g;
			}
		}
		return null;
	}

	private static int status(JSONObject g) {
		LocalDateTime now = LocalDateTime.now(Data.clock);
		if (Data.at(g.optString("begun")).isAfter(now)) return 1;
		if (!Data.at(g.optString("ended")).isAfter(now)) return g.has("users") ? 4 : 3;
		return 2;
	}

	private static JSONObject images(String kind, String id) throws Exception {
		String base = DealsHandler.IMG + kind + "/" + id + "/";
		return new JSONObject().put("small", base + "small.png").put("normal", base + "normal.png").put("big", base + "big.png");
	}

	private static JSONObject render(JSONObject g, boolean raffle) throws Exception {
		JSONObject o = new JSONObject(g.toString());
		o.remove("begun");
		o.remove("ended");
		o.put("status", status(g)).put("begun_at", Data.time(g.optString("begun"))).put("ended_at", Data.time(g.optString("ended")))
				.put("required_jifen", String.valueOf(g.optInt("required_jifen"))).put("image_url", images(raffle ? "raffle" : "welfare", g.optString("id")));
		JSONObject sku = o.optJSONObject("sku");
		for (int i = 0; sku != null && i < sku.optJSONArray("items").length(); i++) {
			JSONObject item = sku.optJSONArray("items").optJSONObject(i);
			item.put("oos", item.optInt("stock") <= 0);
		}
		return o;
	}

	private Http.Resp exchange(Http.Req r) throws Exception {
		boolean raffle = raffle(r.path);
		Data.User u = data.session(r);
		JSONObject g = gift(r.p("id"));
		if (u == null) return answer(0, "请先登录");
		if (g == null) return answer(raffle ? 9 : 2, "礼品不存在");
		if (status(g) != 2) return answer(4, "活动未开始或已结束");
		if (!raffle && g.optInt("join_count") >= g.optInt("total_count")) return answer(2, "礼品已兑换完");
		if (grade(u) < g.optInt("required_user_rank", 1)) return answer(raffle ? 10 : 3, "您的会员等级不够");
		for (JSONObject o : u.orders) {
			if (o.optString("item").equals(g.optString("url_name"))) return answer(raffle ? 9 : 6, raffle ? "您已参加过本次抽奖" : "您已兑换过该礼品");
			if (o.has("shipped") && o.optInt("showed") == 0 && Data.at(o.optString("shipped")).plusDays(7).isBefore(LocalDateTime.now(Data.clock))) {
				return answer(7, "您有已收到的礼品还没有晒单，晒单后才能继续" + (raffle ? "抽奖" : "兑换"));
			}
		}
		if (u.address == null) return answer(8, "请先设置收货地址");
		int cost = g.optInt("required_jifen");
		if (u.points() < cost) return answer(5, "您的积分不足" + cost + "分");
		JSONObject skuItem = null;
		JSONObject sku = g.optJSONObject("sku");
		for (int i = 0; !raffle && sku != null && i < sku.optJSONArray("items").length(); i++) {
			if (sku.optJSONArray("items").optJSONObject(i).optString("id").equals(r.p("join_id"))) skuItem = sku.optJSONArray("items").optJSONObject(i);
		}
		if (sku != null && !raffle && (skuItem == null || skuItem.optInt("stock") <= 0)) return answer(9, "所选型号已兑换完");
		if (skuItem != null) skuItem.put("stock", skuItem.optInt("stock") - 1);
		g.put("join_count", g.optInt("join_count") + 1);
		u.addScore(-cost, (raffle ? "参加抽奖：" : "兑换礼品：") + g.optString("title") + today());
		String id = data.newId();
		u.orders.add(new JSONObject().put("id", id).put("kind", raffle ? "raffle" : "welfare").put("item", g.optString("url_name"))
				.put("score", cost).put("created", Data.now()).put("showed", 0).put("oversold", 0)
				.put("sku_attr", skuItem == null ? "" : sku.optString("props") + ":" + skuItem.optString("name"))
				.put("addr", new JSONObject(u.address.toString())));
		return answer(1, raffle ? "抽奖成功，开奖结果请留意我的礼品" : "兑换成功，礼品将在7个工作日内发出");
	}

	private static Http.Resp answer(int status, String message) throws Exception {
		return Http.json(new JSONObject().put("status", status).put("message", message));
	}

	private JSONObject order(Data.User u, JSONObject o) throws Exception {
		JSONObject g = gift(o.optString("item"));
		JSONObject a = o.has("addr") ? o.optJSONObject("addr") : u.address != null ? u.address : new JSONObject();
		String id = o.optString("id");
		String created = Data.time(o.optString("created")), shipped = o.has("shipped") ? Data.time(o.optString("shipped")) : "";
		return new JSONObject().put("id", id).put("no", (o.optString("kind").equals("raffle") ? "R" : "W") + created.substring(0, 10).replace("-", "") + id)
				.put("memo", 0).put("oversold", o.optInt("oversold")).put("shipped_status", shipped.isEmpty() ? 0 : 1)
				.put("showed_status", o.optInt("showed")).put("score", String.valueOf(o.optInt("score"))).put("created_at", created)
				.put("updated_at", shipped.isEmpty() ? created : shipped).put("shipped_at", shipped).put("user_id", u.id).put("user_name", u.name)
				.put("courier_no", o.optString("courier_no")).put("courier_name", o.optString("courier_name")).put("sku_attr", o.optString("sku_attr"))
				.put("tao_jifen_deal_id", g.optString("id"))
				.put("topics", new JSONObject().put("url", o.optInt("showed") == 1 ? BBS + "orders/" + id : "").put("create_url", BBS + "orders/" + id + "/topics"))
				.put("deal", new JSONObject().put("url_name", g.optString("url_name")).put("title", g.optString("title")).put("price", g.optInt("price"))
						.put("image_url", images(o.optString("kind"), g.optString("id"))))
				.put("addr", new JSONObject().put("consignee_name", a.optString("consignee_name"))
						.put("info", a.optString("province") + a.optString("city") + a.optString("area") + a.optString("address_info"))
						.put("phone_number", a.optString("phone_number")).put("telephone", a.optString("telephone")));
	}

	// ---- trades, address, shows ----

	private JSONObject trade(JSONObject t) throws Exception {
		JSONObject d = new DealsHandler(data).deal(t.optString("deal"));
		String id = t.optString("id");
		int price = d.optInt("price"), list = d.optInt("list_price");
		return new JSONObject().put("id", id).put("deal", d.optString("id")).put("title", d.optString("title")).put("list_price", list)
				.put("price", price).put("discount", String.format("%.1f", 10.0 * price / list)).put("read_status", t.optInt("read"))
				.put("trade_id", t.optString("trade_id")).put("score", String.valueOf(t.optInt("score"))).put("create_time", Data.time(t.optString("created")))
				.put("topics", new JSONObject().put("has_posted", t.optBoolean("posted")).put("url", t.optBoolean("posted") ? BBS + "trades/" + id : "")
						.put("create_url", BBS + "trades/" + id + "/topics"))
				.put("image_url", images("deal", d.optString("id")));
	}

	private Http.Resp saveAddress(Http.Req r) throws Exception {
		Data.User u = data.session(r);
		if (u == null) return Http.json(401, new JSONObject().put("status", 0).put("msg", "请先登录"));
		if (r.path.endsWith("/update") && u.address == null) return Http.json(new JSONObject().put("status", 0).put("msg", "您还没有设置收货地址"));
		for (String k : new String[] { "consignee_name", "province", "city", "area", "address_info" }) {
			if (!r.has(k) || r.p(k).equals("null")) return Http.json(new JSONObject().put("status", 0).put("msg", "收货地址信息不完整"));
		}
		if (!r.p("phone_number").matches("1\\d{10}")) return Http.json(new JSONObject().put("status", 0).put("msg", "手机号格式不正确"));
		JSONObject a = new JSONObject();
		for (String k : new String[] { "consignee_name", "province", "city", "area", "address_info", "phone_number", "area_code", "ext", "zipcode" }) {
			a.put(k, r.p(k));
		}
		u.address = a.put("telephone", r.p("phone"));
		return Http.json(new JSONObject().put("status", 1).put("msg", "保存成功").put("address", a));
	}

	private Http.Resp show(Http.Req r) throws Exception {
		Data.User u = data.session(r);
		if (u == null) return Http.json(new JSONObject().put("status", 401).put("errors", new JSONArray().put("请先登录")));
		if (!r.has("subject")) return Http.json(new JSONObject().put("status", 422).put("errors", new JSONArray().put("请填写晒单标题")));
		String[] p = r.path.split("/");
		String kind = p[p.length - 3], id = p[p.length - 2];
		for (JSONObject o : kind.equals("orders") ? u.orders : u.trades) {
			if (!o.optString("id").equals(id)) continue;
			if (kind.equals("orders")) o.put("showed", 1);
			else o.put("posted", true);
			JSONArray sizes = new JSONArray();
			for (byte[] f : r.files.values()) sizes.put(f.length);
			data.shows.add(new JSONObject().put("user_id", u.id).put("kind", kind).put("target", id).put("order_id", r.p("order_id"))
					.put("subject", r.p("subject")).put("content", r.p("content")).put("attachments", sizes));
			return Http.json(new JSONObject().put("status", 200).put("url", BBS + kind + "/" + id));
		}
		return Http.json(new JSONObject().put("status", 404).put("errors", new JSONArray().put("订单不存在")));
	}

	// ---- score accounts and histories ----

	/** History newest first; type 1 income only, 2 expense only. */
	private static List<JSONObject> histories(Data.User u, int type) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject h : u.history) {
			int score = h.optInt("score");
			if (type == 0 || (type == 1 && score > 0) || (type == 2 && score < 0)) l.add(h);
		}
		l.sort(Comparator.comparing((JSONObject h) -> h.optString("create_time")).reversed());
		return l;
	}

	/** Each income is an account that expires a year after it was earned; spending uses the oldest first. */
	private Http.Resp scoreAccounts(Http.Req r) throws Exception {
		Data.User u = data.session(r);
		if (u == null) return Http.message(401, "请先登录");
		List<JSONObject> incomes = histories(u, 1);
		Collections.reverse(incomes);
		int income = 0;
		for (JSONObject h : incomes) income += h.optInt("score");
		int used = Math.max(0, income - u.points()), expiring = 0;
		String expiringTime = "0";
		List<JSONObject> accounts = new ArrayList<>();
		LocalDateTime soon = LocalDateTime.now(Data.clock).plusDays(30);
		for (JSONObject h : incomes) {
			int score = h.optInt("score"), left = Math.max(0, score - used);
			used -= score - left;
			LocalDateTime expire = Data.at(h.optString("create_time")).plusYears(1);
			if (left == 0) continue;
			if (expire.isBefore(soon)) {
				expiring += left;
				if (expiringTime.equals("0")) expiringTime = expire.format(Data.FMT);
			}
			accounts.add(new JSONObject().put("description", h.optString("description")).put("begin_time", h.optString("create_time"))
					.put("expire_time", expire.format(Data.FMT)).put("end_time", expire.format(Data.FMT)).put("income", score).put("score", left));
		}
		return Http.json(new JSONObject().put("score", String.valueOf(u.points())).put("expiring_score", String.valueOf(expiring))
				.put("expiring_time", expiringTime).put("score_accounts", Http.arr(LocalApiServer.page(accounts, r))));
	}
}
