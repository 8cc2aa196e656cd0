/*
 * Part of the local API server that stands in for the app's backend (see LocalApiServer): the deal side —
 * deal lists by category, tag, ids, search and time, tomorrow's deals, hot deals, banners, start info,
 * site control, categories, the tag grid, reminder sign-ups per deal, and the placeholder images.
 */
package localapi;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

class DealsHandler {
	static final String IMG = "http://img.deals.example/";
	private final Data data;

	DealsHandler(Data data) {
		this.data = data;
	}

	void routes(LocalApiServer s) {
		s.on("GET", "\\.(png|jpe?g|gif)$", r -> image(r.path));
		s.on("GET", "/prdofcategory\\.json$", r -> {
			String cat = r.p("url_name"), exclude = r.p("exclude_url_name");
			return deals(r, d -> onSale(d) && (cat.isEmpty() || inCat(d, cat)) && (exclude.isEmpty() || !inCat(d, exclude)));
		});
		s.on("GET", "/prdoftomorrow\\.json$", r -> deals(r, this::tomorrow));
		s.on("GET", "/deals/tomorrow$", r -> deals(r, this::tomorrow));
		s.on("GET", "/prdofreminder\\.json$", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (String id : r.p("ids").split(",")) {
				JSONObject d = deal(id.trim());
				if (d != null) found.add(d);
			}
			return Http.json(Http.arr(render(LocalApiServer.page(found, r), r)));
		});
		s.on("GET", "/deal_subscibe$", r -> {
			JSONObject d = deal(r.p("deal_id"));
			if (d == null) return Http.message(404, "商品不存在");
			d.put("subscribers", d.optInt("subscribers") + 1);
			return Http.json(new JSONObject().put("status", 0).put("count", d.optInt("subscribers")));
		});
		s.on("GET", "/deals/search$", this::search);
		s.on("GET", "/will_hot_deals$", r -> hot(r, this::laterToday));
		s.on("GET", "/hot_deals$", r -> {
			Predicate<JSONObject> slot = slot(r.p("beginTime"));
			return hot(r, d -> onSale(d) && !(r.p("oos").equals("0") && d.optInt("oos") == 1) && slot.test(d));
		});
		s.on("GET", "/guangdeal/?$", r -> {
			String tag = r.p("tao_tag_id");
			return Http.json(new JSONObject().put("objects", Http.arr(render(LocalApiServer.page(
					filter(d -> onSale(d) && d.optString("tag").equals(tag)), r), r))));
		});
		s.on("GET", "/guangcategory/?$", r -> {
			List<JSONObject> tags = new ArrayList<>();
			for (JSONObject t : data.tags) tags.add(new JSONObject(t.toString()).put("android_tag_image", IMG + "tags/" + t.get("tag_id") + ".png"));
			return Http.json(new JSONObject().put("objects", Http.arr(LocalApiServer.page(tags, r))));
		});
		s.on("GET", "/banner\\.json$", r -> banners(r, "home"));
		s.on("GET", "/hotbanner\\.json$", r -> banners(r, switch (r.p("pagetype")) {
			case "0" -> "hot";
			case "2" -> "zhi";
			case "3" -> "guide";
			default -> "topic";
		}));
		s.on("GET", "/startinfo\\.json$", r -> Http.json(images(new JSONObject(data.startinfo.toString()), "start")
				.put("update_time", LocalDate.now(Data.clock).atStartOfDay().format(Data.FMT))));
		s.on("GET", "/client\\.json$", r -> Http.json(data.site));
		s.on("GET", "/category\\.json$", r -> Http.json(Http.arr(data.categories)));
	}

	// ---- deals ----

	JSONObject deal(String id) {
		for (JSONObject d : data.deals) {
			if (d.optString("id").equals(id)) return d;
		}
		return null;
	}

	static LocalDateTime begin(JSONObject d) {
		return Data.at(d.optString("begin"));
	}

	static boolean onSale(JSONObject d) {
		LocalDateTime now = LocalDateTime.now(Data.clock);
		return !begin(d).isAfter(now) && Data.at(d.optString("expire")).isAfter(now);
	}

	private boolean tomorrow(JSONObject d) {
		return begin(d).toLocalDate().equals(LocalDate.now(Data.clock).plusDays(1));
	}

	private boolean laterToday(JSONObject d) {
		return begin(d).isAfter(LocalDateTime.now(Data.clock)) && begin(d).toLocalDate().equals(LocalDate.now(Data.clock));
	}

	static boolean inCat(JSONObject d, String cat) {
		return d.optJSONArray("cats").toString().contains("\"" + cat + "\"");
	}

	/** The deals that pass, newest first. */
	List<JSONObject> filter(Predicate<JSONObject> p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject d : data.deals) {
			if (p.test(d)) l.add(d);
		}
		l.sort(Comparator.comparing(DealsHandler::begin).reversed());
		return l;
	}

	private Http.Resp deals(Http.Req r, Predicate<JSONObject> p) throws Exception {
		return Http.json(Http.arr(render(LocalApiServer.page(filter(p), r), r)));
	}

	private Http.Resp hot(Http.Req r, Predicate<JSONObject> p) throws Exception {
		return Http.json(new JSONObject().put("deals", Http.arr(render(LocalApiServer.page(filter(p), r), r)))
				.put("selling_count", filter(DealsHandler::onSale).size()).put("to_selling_count", filter(this::laterToday).size()));
	}

	/** beginTime of the hot list: -2 (or none) all, -1 begun before today, else epoch seconds of an hour slot of today. */
	private static Predicate<JSONObject> slot(String beginTime) {
		if (beginTime.isEmpty() || beginTime.equals("-2")) return d -> true;
		if (beginTime.equals("-1")) return d -> begin(d).toLocalDate().isBefore(LocalDate.now(Data.clock));
		LocalDateTime from = Data.parse(beginTime);
		int next = 24;
		for (int h : new int[] { 24, 20, 15, 11 }) {
			if (h > from.getHour()) next = h;
		}
		LocalDateTime to = from.toLocalDate().atStartOfDay().plusHours(next);
		return d -> !begin(d).isBefore(from) && begin(d).isBefore(to);
	}

	private Http.Resp search(Http.Req r) throws Exception {
		List<String> words = new ArrayList<>(Arrays.asList(r.p("keywords").trim().toLowerCase().split("\\s+")));
		words.remove("");
		LocalDateTime now = LocalDateTime.now(Data.clock);
		List<JSONObject> l = filter(d -> {
			String text = (d.optString("title") + " " + d.optString("recommend_reason")).toLowerCase();
			for (String w : words) {
				if (!text.contains(w)) return false;
			}
			List<String> show = Arrays.asList(d.optString("showcase").split(","));
			if (r.has("showcase_in") && !show.contains(r.p("showcase_in"))) return false;
			if (r.has("showcase_not_in") && show.contains(r.p("showcase_not_in"))) return false;
			int price = d.optInt("price");
			if (r.has("price_from") && price < Double.parseDouble(r.p("price_from")) * 100) return false;
			if (r.has("price_to") && price > Double.parseDouble(r.p("price_to")) * 100) return false;
			if (r.has("begin_time_from") && begin(d).isBefore(Data.parse(r.p("begin_time_from")))) return false;
			if (r.has("begin_time_to") && begin(d).isAfter(Data.parse(r.p("begin_time_to")))) return false;
			return Data.at(d.optString("expire")).isAfter(now);
		});
		l.sort(Comparator.comparing(d -> !onSale(d)));
		return Http.json(Http.arr(render(LocalApiServer.page(l, r), r)));
	}

	/** The app's Deal object; hd1/hd2 picture sizes only when the request asks image_type=all. */
	List<JSONObject> render(List<JSONObject> deals, Http.Req r) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : deals) out.add(render(d, r.p("image_type").equals("all")));
		return out;
	}

	JSONObject render(JSONObject d, boolean allImages) throws Exception {
		String id = d.optString("id");
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "title", "price", "list_price", "oos", "showcase", "vip", "hot_label", "recommender_id",
				"recommend_reason", "baoyou", "fanjifen", "huiyuangou", "zhuanxiang", "dealDescTopTip" }) {
			if (d.has(k)) o.put(k, d.get(k));
		}
		o.put("tao_tag_id", d.optString("tag")).put("expire_status", 0);
		o.put("begin_time", begin(d).format(Data.FMT)).put("expire_time", Data.time(d.optString("expire")));
		o.put("today", begin(d).toLocalDate().equals(LocalDate.now(Data.clock)) ? 1 : 0);
		o.put("wap_url", "http://m.deals.example/deal/" + id).put("deal_url", "http://item.shop.example/item/" + id);
		JSONObject img = new JSONObject();
		for (String size : allImages ? new String[] { "small", "normal", "big", "hd1", "hd2" } : new String[] { "small", "normal", "big" }) {
			img.put(size, IMG + "deal/" + id + "/" + size + ".png");
		}
		o.put("image_url", img);
		if (d.has("shop")) o.put("shop", data.shops.get(d.optInt("shop")));
		return o;
	}

	// ---- banners and pictures ----

	private Http.Resp banners(Http.Req r, String page) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now(Data.clock);
		for (JSONObject b : data.banners) {
			if (!b.optString("page").equals(page)) continue;
			JSONObject o = images(new JSONObject(b.toString()), "banner");
			o.remove("page");
			if (o.has("begin")) {
				o.put("status", Data.at(o.optString("begin")).isAfter(now) ? 0 : Data.at(o.optString("end")).isAfter(now) ? 1 : 2);
				o.remove("begin");
				o.remove("end");
			}
			l.add(o);
		}
		return Http.json(Http.arr(LocalApiServer.page(l, r)));
	}

	private static JSONObject images(JSONObject o, String kind) throws Exception {
		String base = IMG + kind + "/" + o.get("id") + "_";
		return o.put("image_little_android_url", base + "little.png").put("image_middle_android_url", base + "middle.png")
				.put("image_largest_android_url", base + "largest.png");
	}

	/** A placeholder picture: banners, the start picture and icons have their own, everything else the deal one. */
	private Http.Resp image(String path) {
		String name = path.contains("/banner/") || path.contains("/tags/") ? "banner.png"
				: path.contains("/start/") || path.contains("/tp/") ? "splash.png" : path.contains("/icon") ? "icon.png" : "deal.png";
		return Http.bytes("image/png", data.files.get(name));
	}
}
