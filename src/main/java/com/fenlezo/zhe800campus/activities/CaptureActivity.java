/*
 * Scans barcodes from the camera preview, one frame at a time. A one-shot preview callback hands
 * each frame to a background HandlerThread for zxing decoding. The result comes back to the
 * main-thread mHandler: a failure asks for the next frame, and a success beeps, opens
 * ScanResultActivity with the text and finishes. The camera opens only once the SurfaceView's
 * surface exists. onPause closes the camera, quits the decode thread and drops queued results, in
 * that order.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 二维码/条码扫描：相机预览帧在解码线程里用 zxing 解码，扫到后响一声并打开 ScanResultActivity
 */
public class CaptureActivity extends BaseContainerActivity implements SurfaceHolder.Callback {

    /**
     * DECODE is handled on the decode thread; the two result codes come back to the main thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private Camera mCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; lets onResume open the camera at once
     * when the surface outlived a pause.
     */
    private boolean hasSurface;
    private HandlerThread mDecodeThread;
    /**
     * Null while paused, which makes the preview callback drop frames.
     */
    private Handler mDecodeHandler;
    /**
     * Used only on the decode thread and reset after every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    /** 解码结果回到主线程 */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DECODE_SUCCEEDED:
                    handleDecode((String) msg.obj);
                    break;
                case DECODE_FAILED:
                    // Asking for exactly one more frame keeps only one frame in flight in the
                    // request, decode, result loop.
                    requestPreviewFrame();
                    break;
                default:
                    break;
            }
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The size is read per frame so the decoder knows the dimensions of the raw buffer.
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (mDecodeHandler != null) {
                mDecodeHandler.obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_capture);
        setTitleBar(R.drawable.ic_global_back, "扫一扫", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on every resume because onPause quits the old one.
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // A surface that survived the pause will not fire surfaceCreated again, so the camera is
        // opened here instead.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
            // Push buffers are what older platform versions need for a camera preview surface.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        // Closing the camera first stops new frames; quitting the looper drops queued DECODE
        // messages, and removing results stops a late success from opening the result screen after
        // pausing.
        closeCamera();
        mDecodeThread.quit();
        mDecodeHandler = null;
        mHandler.removeMessages(DECODE_SUCCEEDED);
        mHandler.removeMessages(DECODE_FAILED);
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        // Guards against a second open when both onResume and surfaceCreated get here.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // The first request starts the decode loop.
            requestPreviewFrame();
        } catch (Exception e) {
            LogUtil.e(e);
            // On failure, for example no camera, whatever was opened is released and mCamera stays
            // null, so no frames are requested.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestPreviewFrame() {
        if (mCamera != null) {
            // The one-shot callback fires for the next frame only, then removes itself.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * 在解码线程中运行
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame, from 0,0 at full width and height, is the scan area, with no flip;
            // the source reads the luminance plane at the start of the data.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // 本帧没有可识别的码
        } finally {
            // Reset in finally so state from one frame never carries into the next.
            mReader.reset();
        }
        if (result != null) {
            Message.obtain(mHandler, DECODE_SUCCEEDED, result.getText()).sendToTarget();
        } else {
            Message.obtain(mHandler, DECODE_FAILED).sendToTarget();
        }
    }

    /**
     * 带 dealId= 的链接作为 data 传入，其余内容作为 deal_id
     */
    private void handleDecode(String text) {
        playBeep();
        Intent intent = new Intent(this, ScanResultActivity.class);
        // Text containing dealId= goes as a data Uri; other text, such as "123 ", goes as the
        // extra deal_id "123".
        if (text.contains("dealId=")) {
            intent.setData(Uri.parse(text));
        } else {
            intent.putExtra("deal_id", text.trim());
        }
        startActivity(intent);
        // Finishing takes the scanner off the back stack.
        finish();
    }

    private void playBeep() {
        // MediaPlayer.create returns null when the sound cannot be prepared, and then there is no
        // beep.
        MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself when done, since nothing else holds it.
                    mp.release();
                }
            });
            player.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        if (id == 3) {
            finish();
        }
    }

    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }
}
