/*
 * Part of the local API server that stands in for the app's backend (see LocalApiServer):
 * its live data, loaded from the seed file api/seed.json (times in it are relative to today, "d HH:mm"
 * or "+Nh"/"-Nm" from now) and changed by the requests. Tests read and change it through data().
 */
package localapi;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data {
	public static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/** The server's clock; a test may set it (e.g. Clock.offset) to match the app's. */
	public static Clock clock = Clock.systemDefaultZone();

	/** An account of the passport with its points ledger, check-ins, address, gift orders and trades. */
	public static class User {
		public String id, loginName, name, phone, password, partnerNick;
		public boolean active;
		public JSONObject school;
		public int spent;
		public final Set<String> checkins = new TreeSet<>();
		public JSONObject address;
		public final List<JSONObject> history = new ArrayList<>(), orders = new ArrayList<>(), trades = new ArrayList<>();

		public int points() {
			int sum = 0;
			for (JSONObject h : history) sum += h.optInt("score");
			return sum;
		}

		/** Adds a ledger entry (positive earns, negative spends). */
		public void addScore(int score, String description) throws Exception {
			history.add(new JSONObject().put("description", description).put("score", score).put("create_time", now()));
		}

		/** Sets the balance by one adjusting entry. */
		public void setPoints(int points) throws Exception {
			addScore(points - points(), "积分调整（系统操作记录）");
		}

		/** The invitation code: the id followed by the month, in base 36 (IntegralOperate decodes it so). */
		public String inviteCode() {
			return Long.toString(Long.parseLong(id + LocalDate.now(Data.clock).format(DateTimeFormatter.ofPattern("MM"))), 36);
		}

		public JSONObject json() throws Exception {
			JSONObject o = new JSONObject().put("id", id).put("name", name).put("phone_number", phone).put("active", active)
					.put("partner", partnerNick == null ? JSONObject.NULL : new JSONObject().put("nickname", partnerNick))
					.put("invite_code", inviteCode());
			if (school != null) o.put("school_spread_info", school);
			return o;
		}
	}

	public final JSONObject seed;
	public final List<JSONObject> deals, shops, banners, categories, tags, welfare, raffle, rules, recoms, schools, departments;
	public final JSONObject startinfo, site, version, ruledesc;
	public final JSONArray checkinScores;
	public final Map<String, User> users = new LinkedHashMap<>();
	/** session token -> user id */
	public final Map<String, String> sessions = new HashMap<>();
	/** phone -> the last SMS code sent */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** share access token -> provider host */
	public final Map<String, String> shareTokens = new HashMap<>();
	public final List<JSONObject> pushes, feedback = new ArrayList<>(), shares = new ArrayList<>(),
			analytics = new ArrayList<>(), shows = new ArrayList<>();
	/** device (imei) or user id -> ids of the push messages delivered to it */
	public final Map<String, Set<String>> pushDelivered = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 90000;

	Data(JSONObject seed) throws Exception {
		this.seed = seed;
		deals = list("deals");
		shops = list("shops");
		banners = list("banners");
		categories = list("categories");
		tags = list("tags");
		welfare = list("welfare");
		raffle = list("raffle");
		rules = list("rules");
		recoms = list("recoms");
		schools = list("schools");
		departments = list("departments");
		pushes = list("pushes");
		startinfo = seed.optJSONObject("startinfo");
		site = seed.optJSONObject("site");
		version = seed.optJSONObject("version");
		ruledesc = seed.optJSONObject("ruledesc");
		checkinScores = seed.optJSONArray("checkin_scores");
		for (JSONObject u : list("users")) {
			User user = new User();
			user.id = u.optString("id");
			user.loginName = u.optString("login_name");
			user.name = u.optString("name");
			user.phone = u.optString("phone_number");
			user.password = u.optString("password");
			user.active = u.optBoolean("active");
			user.partnerNick = u.isNull("partner") ? null : u.optString("partner");
			user.school = u.optJSONObject("school");
			user.spent = u.optInt("spent");
			user.address = u.optJSONObject("address");
			JSONArray days = u.optJSONArray("checkins");
			for (int i = 0; i < days.length(); i++) user.checkins.add(LocalDate.now(Data.clock).plusDays(days.optInt(i)).format(DAY));
			for (JSONObject h : list(u, "history")) user.history.add(h.put("create_time", time(h.optString("create_time"))));
			for (JSONObject o : list(u, "orders")) user.orders.add(o);
			for (JSONObject t : list(u, "trades")) user.trades.add(t);
			users.put(user.id, user);
		}
	}

	/** Loads the seed from the given file, or else from the classpath (api/seed.json) or stubs/api/data. */
	public static Data load(String path) throws Exception {
		String text;
		InputStream in = Data.class.getClassLoader().getResourceAsStream("api/seed.json");
		if (path == null && in != null) text = new String(Http.readAll(in), StandardCharsets.UTF_8);
		else text = Files.readString(Path.of(path != null ? path : "stubs/api/data/seed.json"));
		Data d = new Data(new JSONObject(text));
		d.loadFile("deal.png");
		d.loadFile("banner.png");
		d.loadFile("splash.png");
		d.loadFile("icon.png");
		d.loadFile("app.apk");
		return d;
	}

	private void loadFile(String name) throws Exception {
		InputStream in = Data.class.getClassLoader().getResourceAsStream("api/" + name);
		files.put(name, in != null ? Http.readAll(in) : Files.readAllBytes(Path.of("stubs/api/data/" + name)));
	}

	private List<JSONObject> list(String key) {
		return list(seed, key);
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	// ---- users and sessions ----

	/** The user whose id, login name, name or phone number this is, or null. */
	public User user(String key) {
		for (User u : users.values()) {
			if (key.equals(u.id) || key.equals(u.loginName) || key.equals(u.name) || key.equals(u.phone)) return u;
		}
		return null;
	}

	/** The user of the request's session cookie, or null. */
	public User session(Http.Req r) {
		String uid = sessions.get(r.cookies.get("session"));
		return uid == null ? null : users.get(uid);
	}

	public String startSession(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.id);
		return token;
	}

	public void setPoints(String user, int points) throws Exception {
		user(user).setPoints(points);
	}

	// ---- version and push ----

	public void setVersion(int versionCode, boolean mustUpdate) throws Exception {
		version.optJSONObject("version").put("version_code", versionCode).put("version_name", "1." + (versionCode - 1))
				.put("must_update", mustUpdate);
	}

	/** Adds a push message for every device (to == null) or for one device id or user id; returns its id. */
	public String addPush(String type, String data, String title, String message, String to) throws Exception {
		String id = newId();
		pushes.add(new JSONObject().put("id", id).put("type", type).put("data", data).put("title", title)
				.put("message", message).put("imgurl", "").put("to", to == null ? "" : to));
		return id;
	}

	// ---- times ----

	/** Renders a time relative to now: "d HH:mm" (d days from today), "+Nh", "-Nm", "+Nd" or "now". */
	public static String time(String rel) {
		return at(rel).format(FMT);
	}

	public static LocalDateTime at(String rel) {
		rel = rel.trim();
		LocalDateTime now = LocalDateTime.now(Data.clock).withNano(0);
		if (rel.equals("now")) return now;
		if (rel.matches("\\d{4}-.*")) return parse(rel);
		if (rel.indexOf(' ') > 0) {
			String[] p = rel.split(" ");
			return LocalDate.now(Data.clock).plusDays(Integer.parseInt(p[0].replace("+", ""))).atTime(LocalTime.parse(p[1]));
		}
		long n = Long.parseLong(rel.substring(0, rel.length() - 1).replace("+", ""));
		switch (rel.charAt(rel.length() - 1)) {
		case 'd': return now.plusDays(n);
		case 'h': return now.plusHours(n);
		default: return now.plusMinutes(n);
		}
	}

	public static String now() {
		return LocalDateTime.now(Data.clock).format(FMT);
	}

	/** Parses a time parameter: epoch seconds (10 digits), epoch ms (13), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "HH:mm" today. */
	public static LocalDateTime parse(String s) {
		s = s.trim();
		if (s.matches("\\d{10}")) s = s + "000";
		if (s.matches("\\d{13}")) return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(Long.parseLong(s)), clock.getZone());
		if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(s).atStartOfDay();
		if (s.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) return LocalDate.now(Data.clock).atTime(LocalTime.parse(s.length() < 5 ? "0" + s : s));
		return LocalDateTime.parse(s.length() == 16 ? s + ":00" : s, FMT);
	}
}
