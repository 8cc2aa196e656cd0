package com.fenlezo.zhe800campus.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.models.Category;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class CategorySynchTaskTest {

	@Test
	public void fillsCategoryTableAndSendsCategorySwitch() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tao800/category.json", ex -> {
			byte[] body = "[{\"id\":\"5\",\"category_name\":\"母婴\",\"url_name\":\"muying\"}]"
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			CategorySynchTask task = new CategorySynchTask();
			task.execute();
			task.get();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			server.stop(0);
			System.clearProperty("api.host");
		}

		List<Category> list = CategoryTable.getInstance().getCategoryList();
		assertEquals(3, list.size());
		assertEquals("全部", list.get(0).name);
		assertEquals("muying", list.get(1).urlName);
		assertEquals("huodong", list.get(2).urlName);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("category_switch", sent.get(sent.size() - 1).getAction());
	}
}
