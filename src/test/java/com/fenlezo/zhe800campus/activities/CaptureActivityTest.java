/*
 * Feeds the capture screen a synthetic preview frame with a QR code in it and checks that
 * ScanResultActivity is started with the decoded text as deal_id. The surface callbacks are run by
 * hand so the activity opens its camera, and the private mCamera is then read to set a preview
 * size that matches the frame. The decode finishes off the test's own call stack, so the started
 * activity is polled for.
 */
package com.fenlezo.zhe800campus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.zhe800campus.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends ScreenTestBase {
	/**
	 * The preview size; the frame's buffer layout and the camera parameters must both use these
	 * values.
	 */
	private static final int W = 320, H = 240;

	/** An NV21 preview frame whose luminance plane shows a QR code of the text. */
	private static byte[] frame(String text) throws Exception {
		// A 200 by 200 matrix fits inside the 320 by 240 frame with a margin on every side.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds a full-size luminance plane followed by a quarter-size chroma plane for each
		// of the two channels, so 320 * 240 * 3 / 2 = 115200 bytes.
		byte[] yuv = new byte[W * H * 3 / 2];
		// Filling with 255 leaves a white border around the code and fills the chroma bytes.
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// Offsets 60 and 20 centre the code: (320 - 200) / 2 = 60 and (240 - 200) / 2 =
				// 20; dark modules become luminance 0.
				yuv[(y + 20) * W + x + 60] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return yuv;
	}

	@Test
	public void aDecodedFrameBeepsAndOpensTheScanResultWithTheDealId() throws Exception {
		// ShadowMediaPlayer needs media info for a data source, so the beep player is given empty
		// info for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		CaptureActivity screen = launch(CaptureActivity.class, CaptureActivity::invoke);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks itself, so surfaceCreated is delivered here.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(screen);
		Camera.Parameters parameters = camera.getParameters();
		// Without this the decoder would not read the buffer as a 320 by 240 frame.
		parameters.setPreviewSize(W, H);
		camera.setParameters(parameters);

		shadowOf(camera).invokePreviewCallback(frame("12345"));
		LocalServer.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("12345", result.getStringExtra("deal_id"));
	}
}
