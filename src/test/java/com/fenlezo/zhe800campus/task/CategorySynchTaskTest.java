package com.fenlezo.zhe800campus.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import com.fenlezo.android.framework.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class CategorySynchTaskTest {

	@Test
	public void fillsCategoryTableAndSendsCategorySwitch() throws Exception {
		LocalServer server = new LocalServer(ex -> LocalServer.reply(ex, 200,
				"[{\"id\":\"5\",\"category_name\":\"母婴\",\"url_name\":\"muying\"}]"));
		try {
			CategorySynchTask task = new CategorySynchTask();
			task.execute();
			task.get();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			server.stop();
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
