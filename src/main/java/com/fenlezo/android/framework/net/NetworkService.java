/*
 * Builds one Apache HttpClient on a thread-safe pooled connection manager and sends GET, POST and
 * DELETE requests through it. execute builds each request from an HttpRequester and sends it on
 * the calling thread: a query string, a url-encoded form or a hand-built multipart body, plus the
 * Cookie header. get and post pass the same call to a cached thread pool and deliver the status
 * and body on the main looper. getSync wraps execute for blocking callers. For both schemes,
 * sockets come from HostSocketFactory, which reads api.host on each connect.
 */
package com.fenlezo.android.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All HTTP traffic of the app goes through the one client of this service. When the system
 * property api.host (e.g. http://127.0.0.1:8800) is set, every connection goes to that address
 * whatever scheme and host the url names; path, query and Host header stay those of the url.
 */
public class NetworkService {

	public interface ICallback {
		/**
		 * Runs on the main thread; httpStatus is 0 and body null when no answer came.
		 */
		void onResponse(int httpStatus, String body);
	}

	/**
	 * Milliseconds, used alike for the connect timeout, the socket read timeout and the wait for a
	 * pooled connection.
	 */
	private static final int TIMEOUT = 10000;

	private final DefaultHttpClient httpClient;
	/**
	 * Unbounded cached pool: each async request takes an idle thread or a new one, so many
	 * parallel calls mean many threads.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public NetworkService() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		ConnManagerParams.setTimeout(params, TIMEOUT);
		// At most 20 connections per route and 50 in all; a request beyond that waits up to
		// TIMEOUT for a free one.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(params, 50);
		SchemeRegistry registry = new SchemeRegistry();
		// Both schemes use HostSocketFactory so that api.host applies to http and https urls
		// alike; the port given here is used when the url names none.
		registry.register(new Scheme("http", new HostSocketFactory(false), 80));
		registry.register(new Scheme("https", new HostSocketFactory(true), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		// Cookies are the callers' (CookieTable, HttpRequester), not kept by the client.
		httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
		httpClient.removeResponseInterceptorByClass(ResponseProcessCookies.class);
		// The address follows api.host when a connection opens, so connections are not kept.
		httpClient.setReuseStrategy(new NoConnectionReuseStrategy());
	}

	/**
	 * Callers that use the shared client directly also get no client-side cookie handling and no
	 * connection reuse.
	 */
	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * args[0] may be an HttpRequester whose params and cookie are sent.
	 */
	public void get(String url, ICallback callback, Object... args) {
		request("GET", url, callback, args);
	}

	public void post(String url, ICallback callback, Object... args) {
		request("POST", url, callback, args);
	}

	/**
	 * A POST whose answer nobody waits for.
	 */
	public void post(String url) {
		request("POST", url, null, null);
	}

	/**
	 * GETs the url on the calling thread; the body of a 200 answer, else an IOException.
	 */
	public String getSync(String url) throws Exception {
		HttpResponse response = execute("GET", url, null);
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status check, so the entity is consumed even when the status
		// leads to the exception.
		String body = readBody(response);
		if (status != 200) {
			throw new IOException("HTTP " + status + " " + url);
		}
		return body;
	}

	/**
	 * Sends a GET, POST or DELETE with the requester's params and cookie, on the calling thread.
	 * The caller reads the answer's entity.
	 */
	public HttpResponse execute(String method, String url, HttpRequester requester) throws IOException {
		// A null requester, or one without params, sends a bare request with no body and no added
		// query.
		Map<String, Object> params = requester == null ? null : requester.getParams();
		HttpRequestBase request;
		if ("POST".equals(method)) {
			HttpPost post = new HttpPost(url);
			// On POST a non-null but empty map still gets an empty form entity, while GET and
			// DELETE skip an empty map.
			if (params != null) {
				// A single File value anywhere in the map switches the whole map to multipart;
				// otherwise every value is sent as its toString() in a UTF-8 form body.
				post.setEntity(hasFile(params) ? multipart(params) : new UrlEncodedFormEntity(pairs(params), "UTF-8"));
			}
			request = post;
		} else {
			if (params != null && !params.isEmpty()) {
				// Joins with '&' when the url already has a query; e.g. url a?x=1 with params {y:
				// 2} becomes a?x=1&y=2.
				url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(pairs(params), "UTF-8");
			}
			// Any method other than POST and DELETE is sent as a GET.
			request = "DELETE".equals(method) ? new HttpDelete(url) : new HttpGet(url);
		}
		// A null or empty cookie adds no header.
		if (requester != null && !TextUtils.isEmpty(requester.getCookie())) {
			request.addHeader("Cookie", requester.getCookie());
		}
		// Throws on network failure; an HTTP error status still comes back as a response.
		return httpClient.execute(request);
	}

	/**
	 * Gives the entity decoded as UTF-8, or null when the response has none; reading it consumes
	 * the stream, so call it once per response.
	 */
	public static String readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}

	private void request(final String method, final String url, final ICallback callback, Object[] args) {
		// Only an HttpRequester in the first vararg is used; other args, or the null array from
		// post(url), mean no params and no cookie.
		final HttpRequester requester = args != null && args.length > 0 && args[0] instanceof HttpRequester
				? (HttpRequester) args[0] : null;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// When execute throws, status stays 0 and body null, which is how ICallback sees a
				// request that got no answer.
				int status = 0;
				String body = null;
				try {
					HttpResponse response = execute(method, url, requester);
					status = response.getStatusLine().getStatusCode();
					body = readBody(response);
				} catch (Exception e) {
					LogUtil.e(e);
				}
				if (callback != null) {
					final int s = status;
					final String b = body;
					// A Handler on the main looper is made for each answer, so the callback runs
					// on the UI thread whichever pool thread got the response.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(s, b);
						}
					});
				}
			}
		});
	}

	private static List<NameValuePair> pairs(Map<String, Object> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// A null value becomes an empty string instead of being dropped; the map's iteration
			// order decides the pair order.
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue().toString()));
		}
		return pairs;
	}

	private static boolean hasFile(Map<String, Object> params) {
		for (Object value : params.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	private static HttpEntity multipart(Map<String, Object> params) throws IOException {
		// A millisecond time stamp forms the boundary; the same string opens each part and, with a
		// trailing --, closes the body.
		String boundary = "----boundary" + System.currentTimeMillis();
		// The whole body, file bytes included, is built in memory before sending, so the file
		// sizes bound the memory used.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (value instanceof File) {
				File file = (File) value;
				// A file part carries the map key as field name, the file's own name and a generic
				// binary content type.
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					// Closed in finally so that a read error still releases the file.
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ (value == null ? "" : value.toString())).getBytes("UTF-8"));
			}
			// Each part ends with CRLF before the next boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		// The boundary is repeated in the content type so the server can split the parts.
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	/**
	 * Opens the socket to api.host when that property is set (read at connect time), else to the
	 * url's own host through the scheme's usual factory.
	 */
	private static class HostSocketFactory implements SocketFactory {
		private final boolean secure;
		/**
		 * Chosen on first use when api.host is unset and kept afterwards; factory() is
		 * synchronized so pool threads share one instance.
		 */
		private SocketFactory factory;

		HostSocketFactory(boolean secure) {
			this.secure = secure;
		}

		private synchronized SocketFactory factory() {
			if (factory == null) {
				factory = secure ? SSLSocketFactory.getSocketFactory() : PlainSocketFactory.getSocketFactory();
			}
			return factory;
		}

		private static URI apiHost() {
			String host = System.getProperty("api.host");
			// Read on every call, so setting or clearing the property affects the next connection;
			// an empty value counts as unset.
			return TextUtils.isEmpty(host) ? null : URI.create(host);
		}

		@Override
		public Socket createSocket() throws IOException {
			// With api.host set, an unconnected plain Socket is made for both schemes, and
			// connectSocket connects it.
			return apiHost() != null ? new Socket() : factory().createSocket();
		}

		@Override
		public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
				HttpParams params) throws IOException {
			URI apiHost = apiHost();
			// Without api.host, the scheme's own factory connects to the url's host and port.
			if (apiHost == null) {
				return factory().connectSocket(sock, host, port, localAddress, localPort, params);
			}
			if (sock == null) {
				sock = new Socket();
			}
			// Binds only when a local address or port was asked for; a negative port becomes 0.
			if (localAddress != null || localPort > 0) {
				sock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
			}
			sock.connect(new InetSocketAddress(apiHost.getHost(), apiHost.getPort() < 0 ? 80 : apiHost.getPort()),
					HttpConnectionParams.getConnectionTimeout(params));
			// The read timeout comes from the same params as the connect timeout, TIMEOUT unless a
			// caller changed them.
			sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			return sock;
		}

		@Override
		public boolean isSecure(Socket sock) {
			// True only for an SSLSocket, which the api.host path never creates.
			return sock instanceof javax.net.ssl.SSLSocket;
		}
	}
}
