/*
 * Builds a shared order note, made of a title, body text and up to three images, and hands it to
 * UploadQueueService. The create URL and order id come from a Trades or GiftOrders extra. Images
 * come from the camera, written straight to a file, or from the gallery, copied into the cache
 * dir; each shows as an ImageItemView. mItems and mPaths are parallel lists, where index i in both
 * is the same image, and this is how removal and post pair each path with its description. post
 * validates the input, builds UploadImg objects, sets the service's static values, starts the
 * service and finishes.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.ImageChooseDialog;
import com.fenlezo.zhe800campus.components.ImageItemView;
import com.fenlezo.zhe800campus.models.GiftOrders;
import com.fenlezo.zhe800campus.models.Trades;
import com.fenlezo.zhe800campus.models.UploadImg;
import com.fenlezo.zhe800campus.services.UploadQueueService;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 晒单：标题、内容和图片，由 UploadQueueService 上传到订单的 create_url
 */
public class PostNoteActivity extends BaseContainerActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * The limit is checked only when the chooser is opened.
     */
    private static final int MAX_IMAGE = 3;

    private EditText mThemeEt;
    private EditText mContentEt;
    private LinearLayout mImageLayout;
    /**
     * Always add to and remove from this list and mPaths together, so the indexes stay aligned.
     */
    private List<ImageItemView> mItems = new ArrayList<ImageItemView>();
    private List<String> mPaths = new ArrayList<String>();
    /**
     * Target file for the camera shot, read back in onActivityResult.
     */
    private File mCameraFile;
    /**
     * Stays null when neither extra is present, as with invoke(Activity); post then refuses to
     * upload.
     */
    private String mCreateUrl;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_upload_image);
        setTitleBar(R.drawable.ic_global_back, "晒单", -1);
        initExtra();
        mThemeEt = (EditText) findViewById(R.id.theme_ed);
        mContentEt = (EditText) findViewById(R.id.edt_img_content);
        mImageLayout = (LinearLayout) findViewById(R.id.layout_image);
        findViewById(R.id.btn_add_pic).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
    }

    private void initExtra() {
        Intent intent = getIntent();
        Trades trades = (Trades) intent.getSerializableExtra("trades");
        GiftOrders order = (GiftOrders) intent.getSerializableExtra("gift_order");
        // Trades wins when both extras are present.
        if (trades != null) {
            mCreateUrl = trades.create_url;
            mOrderId = trades.trade_id;
        } else if (order != null) {
            mCreateUrl = order.topics_create_url;
            mOrderId = order.id;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_pic:
                // With three images already added the tap does nothing.
                if (mPaths.size() < MAX_IMAGE) {
                    showChooseDialog();
                }
                break;
            case R.id.btn_upload:
                post();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void showChooseDialog() {
        new ImageChooseDialog.Builder(this).setMessage("添加图片").setCancelable(true)
                .setLeftButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // External cache is preferred, with the internal cache as fallback when
                        // getExternalCacheDir returns null; the timestamp keeps shots from
                        // overwriting each other.
                        mCameraFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                                "note_" + System.currentTimeMillis() + ".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes the image to this file, which is why
                        // the camera result is read from the file and not from the returned
                        // intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }
                }).setRightButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, REQUEST_GALLERY);
                    }
                }).setCancelButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The exists check covers a camera result of OK where no file was written.
        if (requestCode == REQUEST_CAMERA && mCameraFile != null && mCameraFile.exists()) {
            addImage(mCameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                addImage(path);
            }
        }
    }

    /**
     * 相册返回的是 Uri，复制成文件供上传
     */
    private String copyToCache(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // The gallery gives a Uri, and the upload takes file paths, so the content is copied
            // to a real file.
            File file = new File(getCacheDir(), "note_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(e);
            // Null tells onActivityResult to skip this image.
            return null;
        }
    }

    private void addImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes at a quarter of the width and height, so 3264x2448 becomes
        // 816x612. This is only the preview, and the full file path is what gets uploaded.
        options.inSampleSize = 4;
        final ImageItemView item = new ImageItemView(this);
        item.setImageView(BitmapFactory.decodeFile(path, options));
        item.getCancleImgTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time because earlier removals shift positions.
                int index = mItems.indexOf(item);
                mItems.remove(index);
                // remove(int) on a List<String> removes by position, keeping both lists aligned.
                mPaths.remove(index);
                mImageLayout.removeView(item);
            }
        });
        mItems.add(item);
        mPaths.add(path);
        mImageLayout.addView(item);
    }

    private void post() {
        String theme = mThemeEt.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            // A blank title shakes the field and stops the post.
            mThemeEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            Tao800Util.showToast(this, "请填写标题");
            return;
        }
        if (mPaths.isEmpty()) {
            Tao800Util.showToast(this, R.string.picker_picture_empty);
            return;
        }
        if (TextUtils.isEmpty(mCreateUrl)) {
            Tao800Util.showToast(this, "请从订单中选择晒单");
            return;
        }
        ArrayList<UploadImg> images = new ArrayList<UploadImg>();
        // One UploadImg per path; all share the title, and each takes the description from the
        // view at the same index.
        for (int i = 0; i < mPaths.size(); i++) {
            UploadImg img = new UploadImg();
            img.mImgUrl = mPaths.get(i);
            img.mImgDescription = mItems.get(i).getImgDescritpion();
            img.mImgTheme = theme;
            images.add(img);
        }
        // Title, body, URL and order id go through static setters, while the image list travels in
        // the intent under "mImage".
        UploadQueueService.setThemeContent(theme);
        UploadQueueService.setImgContent(mContentEt.getText().toString().trim());
        UploadQueueService.setUrl(mCreateUrl);
        UploadQueueService.setOrderId(mOrderId);
        Intent intent = new Intent(this, UploadQueueService.class);
        intent.putParcelableArrayListExtra("mImage", images);
        startService(intent);
        // The screen closes as soon as the service is started.
        finish();
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        if (id == 3) {
            finish();
        }
    }

    /**
     * Without an order extra the create URL stays null, and posting only shows the toast about
     * choosing an order.
     */
    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, PostNoteActivity.class));
    }

    public static void invoke(Activity context, GiftOrders order) {
        Intent intent = new Intent(context, PostNoteActivity.class);
        intent.putExtra("gift_order", order);
        context.startActivity(intent);
    }

    public static void invoke(Activity context, Trades trades) {
        Intent intent = new Intent(context, PostNoteActivity.class);
        intent.putExtra("trades", trades);
        context.startActivity(intent);
    }
}
