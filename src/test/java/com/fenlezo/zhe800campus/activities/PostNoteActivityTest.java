/*
 * Walks the post-note screen from adding a picture to uploading. A content URI with three
 * registered bytes stands in for the picked image and is returned as the picker's result. The
 * first upload tap, with the subject and text still empty, must not start the service. The second
 * must start UploadQueueService with one image, after the service's static fields have been set
 * from the screen and the order.
 */
package com.fenlezo.zhe800campus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.models.Trades;
import com.fenlezo.zhe800campus.models.UploadImg;
import com.fenlezo.zhe800campus.services.UploadQueueService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostNoteActivityTest extends ScreenTestBase {

	/**
	 * The fields read here are private and static, so the instance passed to get is null.
	 */
	private static Object serviceField(String name) throws Exception {
		Field field = UploadQueueService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void postingAnOrderStartsTheUploadWithSubjectPictureUrlAndOrder() throws Exception {
		// An order that has no post yet and carries the URL the upload must use.
		Trades trades = new Trades(new JSONObject("{\"id\":\"1\",\"trade_id\":\"T100\",\"image_url\":{},"
				+ "\"topics\":{\"has_posted\":false,\"create_url\":\"http://zapi.shop.example/topics/create\"}}"));
		PostNoteActivity screen = launch(PostNoteActivity.class, host -> PostNoteActivity.invoke(host, trades));

		screen.findViewById(R.id.btn_add_pic).performClick();
		// The dialog's right button starts a picker for a result; only that intent matters here.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Three bytes behind the URI, so the copied file can be recognised by its length.
		shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		screen.findViewById(R.id.btn_upload).performClick();
		// Nothing was started because the subject and text are still empty.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		((EditText) screen.findViewById(R.id.theme_ed)).setText("好物");
		((EditText) screen.findViewById(R.id.edt_img_content)).setText("很好用");
		screen.findViewById(R.id.btn_upload).performClick();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadQueueService.class.getName(), started.getComponent().getClassName());
		ArrayList<UploadImg> images = started.getParcelableArrayListExtra("mImage");
		assertEquals(1, images.size());
		assertEquals("好物", images.get(0).mImgTheme);
		// mImgUrl is a local file whose length equals the three registered bytes, so the picture
		// was copied from the URI.
		assertEquals(3, new File(images.get(0).mImgUrl).length());
		// The service's static fields are set before it starts, so they can be read straight after
		// the start.
		assertEquals("好物", serviceField("mThemeContent"));
		assertEquals("很好用", serviceField("mImgContent"));
		assertEquals("http://zapi.shop.example/topics/create", serviceField("mUploadUrl"));
		assertEquals("T100", serviceField("mOrderId"));
	}
}
