/*
 * Stands in for the app's backend, which cannot be had: a small HTTP server (JDK com.sun.net.httpserver) on
 * 127.0.0.1 that answers every request the app makes. The app's URLs name many hosts (several of them
 * placeholders) and the same endpoint under several first segments, so requests are routed on the end of
 * the path that identifies the endpoint, whatever the host. The answers are worked out from the live data
 * (Data, seeded from api/seed.json). Tests: LocalApiServer.start(0), System.setProperty("api.host",
 * server.baseUrl()), server.data() for the state, stop(). Run alone: main(port).
 */
package localapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class LocalApiServer {
	public interface Handler {
		Http.Resp handle(Http.Req r) throws Exception;
	}

	private record Route(String method, Pattern path, Handler handler) {
	}

	private final List<Route> routes = new ArrayList<>();
	private final Data data;
	private final HttpServer server;
	private final ExecutorService pool;
	/** Every request served, in order (method, host, path, params, cookies). */
	public final List<Http.Req> requests = Collections.synchronizedList(new ArrayList<>());

	private LocalApiServer(int port, Data data) throws IOException {
		this.data = data;
		new DealsHandler(data).routes(this);
		new PassportHandler(data, this).routes(this);
		new PointsHandler(data).routes(this);
		new MiscHandler(data).routes(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "localapi");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	/** Starts a server with fresh seed data on the port (0 = a free one). */
	public static LocalApiServer start(int port) throws Exception {
		return new LocalApiServer(port, Data.load(null));
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public Data data() {
		return data;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Serves on the port given (default 8800), with the seed file given as second argument if any. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
		LocalApiServer s = new LocalApiServer(port, Data.load(args.length > 1 ? args[1] : null));
		System.out.println("[localapi] serving on " + s.baseUrl());
	}

	/** Adds a route: method (null = any) and a pattern found in the path. The first route that matches answers. */
	void on(String method, String pathPattern, Handler h) {
		routes.add(new Route(method, Pattern.compile(pathPattern), h));
	}

	Http.Resp dispatch(Http.Req r) throws Exception {
		for (Route route : routes) {
			if ((route.method == null || route.method.equals(r.method)) && route.path.matcher(r.path).find()) {
				synchronized (data) {
					return route.handler.handle(r);
				}
			}
		}
		System.out.println("[localapi] no route: " + r.method + " " + r.host + r.path);
		return r.method.equals("GET") ? Http.html(r.host + r.path, "本地服务页面") : Http.message(404, "not found");
	}

	private void serve(HttpExchange ex) throws IOException {
		Http.Resp resp;
		try {
			Http.Req r = new Http.Req(ex);
			requests.add(r);
			resp = dispatch(r);
		} catch (Exception e) {
			e.printStackTrace();
			resp = Http.bytes("text/plain; charset=utf-8", String.valueOf(e).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			resp.status = 500;
		}
		ex.getResponseHeaders().set("Content-Type", resp.type);
		resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(resp.body);
		}
	}

	/**
	 * One page of a list, by the request's own keys. Callers that set "limit"/"offset" send the page index
	 * under limit and the page size under offset; a request with offset 0 (TradesTipReceiver, the department
	 * list) means the usual limit = count from offset 0. Otherwise the index is under page (or page_index,
	 * pageIndex, page_no) and the size under per_page (or page_size, pageSize, count); defaults 1 and 20.
	 * The last page holds fewer than a page size.
	 */
	static <T> List<T> page(List<T> all, Http.Req r) {
		int from, size;
		if (r.has("limit") && r.has("offset")) {
			int limit = r.i("limit", 1), offset = r.i("offset", 20);
			if (offset == 0) {
				from = 0;
				size = limit;
			} else {
				from = (Math.max(limit, 1) - 1) * offset;
				size = offset;
			}
		} else {
			int index = first(r, 1, "page", "page_index", "pageIndex", "page_no");
			size = first(r, 20, "per_page", "page_size", "pageSize", "count");
			from = (Math.max(index, 1) - 1) * size;
		}
		if (from >= all.size() || size <= 0) return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static int first(Http.Req r, int def, String... keys) {
		for (String k : keys) {
			if (r.has(k)) return r.i(k, def);
		}
		return def;
	}
}
