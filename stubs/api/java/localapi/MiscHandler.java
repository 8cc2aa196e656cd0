/*
 * Part of the local API server that stands in for the app's backend (see LocalApiServer): the rest —
 * analytics collector, feedback, version answer with its tips, recommended apps and their packages,
 * push messages (each delivered once per device or user), and the share providers (OAuth authorize
 * and post) that the app's Weibo/QQ/Kaixin/Renren sharing talks to.
 */
package localapi;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

class MiscHandler {
	private final Data data;

	MiscHandler(Data data) {
		this.data = data;
	}

	void routes(LocalApiServer s) {
		s.on(null, "/collect$", r -> {
			data.analytics.add(new JSONObject(r.params));
			return Http.json(new JSONObject().put("status", 0));
		});
		s.on("POST", "/user/feedback$", this::feedback);
		s.on("GET", "/version$", r -> Http.json(data.version));
		s.on("GET", "/recommend/[^/]+/android\\.json$", r -> Http.json(Http.arr(LocalApiServer.page(data.recoms, r))));
		s.on("GET", "\\.apk$", r -> Http.bytes("application/vnd.android.package-archive", data.files.get("app.apk")));
		s.on("GET", "/pushv3/public$", this::push);
		// Any redirect_uri gets a fresh token in the fragment at once in this stub, with no
		// sign-in or consent page and no client_id check, unlike a real OAuth 2.0 provider, which
		// signs the user in and checks the client before it redirects.
		s.on("GET", "/oauth2/authorize$", r -> Http.redirect(r.p("redirect_uri") + "#access_token=" + token(r.host) + "&expires_in=86400"));
		s.on("POST", "/share/add$", r -> {
			if (!data.shareTokens.containsKey(r.p("access_token"))) return Http.json(401, new JSONObject().put("error", "invalid_token"));
			JSONObject post = new JSONObject(r.params).put("provider", r.host).put("id", data.shares.size() + 1);
			post.remove("access_token");
			data.shares.add(post);
			return Http.json(new JSONObject().put("id", post.optInt("id")));
		});
	}

	private String token(String host) {
		String token = UUID.randomUUID().toString().replace("-", "");
		data.shareTokens.put(token, host);
		return token;
	}

	/** Kept when content is given and the key is the MD5 the app computes over the fields. */
	private Http.Resp feedback(Http.Req r) throws Exception {
		if (r.p("content").trim().isEmpty()) return Http.json(new JSONObject().put("status", 1).put("message", "反馈内容不能为空"));
		String text = "FEEDBACK_KEY_PREFIX_" + r.p("platform") + r.p("product") + r.p("version") + r.p("contact") + r.p("content") + r.p("extinfo");
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		if (!md5.equalsIgnoreCase(r.p("key"))) return Http.json(new JSONObject().put("status", 2).put("message", "校验失败"));
		data.feedback.add(new JSONObject(r.params));
		return Http.json(new JSONObject().put("status", 0).put("message", "感谢您的反馈"));
	}

	/** The messages not yet delivered to this device (imei) or to the session's user; they are marked delivered. */
	private Http.Resp push(Http.Req r) throws Exception {
		Data.User u = data.session(r);
		String device = r.p("imei");
		Set<String> delivered = data.pushDelivered.computeIfAbsent(u != null ? u.id : device, k -> new HashSet<>());
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : data.pushes) {
			String to = m.optString("to");
			if (delivered.contains(m.optString("id")) || !(to.isEmpty() || to.equals(device) || (u != null && to.equals(u.id)))) continue;
			delivered.add(m.optString("id"));
			JSONObject o = new JSONObject(m.toString());
			o.remove("to");
			out.add(o);
		}
		return Http.json(new JSONObject().put("topics", Http.arr(out)).put("message", ""));
	}
}
