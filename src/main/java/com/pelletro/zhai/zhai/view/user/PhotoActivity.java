/*
 * Gets an avatar image from the camera or the gallery and gives the subclass both a Bitmap and the
 * path of a JPEG written to the cache directory. showPhotoDialog wires the dialog's buttons. The
 * camera path first checks the CAMERA permission and resumes in onRequestPermissionsResult once it
 * is granted. Every launch goes through openPhotoApp, which falls back to a content picker when no
 * gallery app answers. onActivityResult then either compresses the returned camera bitmap or
 * copies the picked content into the file before calling setBitmap.
 */
package com.pelletro.zhai.zhai.view.user;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomTextViewDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像：拍照或从相册选取，图片存成文件后把路径交给子类的 setBitmap
 */
public abstract class PhotoActivity extends UmengActivity {
    /**
     * Serves as both the permission request code and the camera activity request code, so
     * onRequestPermissionsResult and onActivityResult both branch on it.
     */
    private static final int REQUEST_CAMERA = 201;
    private static final int REQUEST_PICK = 202;
    /**
     * Rebuilt on each showPhotoDialog call. The button listeners dismiss whatever dialog this
     * field holds at the time of the click.
     */
    private CustomTextViewDialog mPhotoDialog;

    /**
     * 选好的图片和它的文件路径
     */
    public abstract void setBitmap(Bitmap bitmap, String imagePath);

    public void showPhotoDialog() {
        mPhotoDialog = new CustomTextViewDialog(this);
        mPhotoDialog.setCanceledOnTouchOutside(true);
        mPhotoDialog.setTopButton("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before either branch, so the dialog is gone by the time the permission
                // prompt or the camera appears.
                mPhotoDialog.dismiss();
                // 声明了相机权限，未授予时先申请
                if (ActivityCompat.checkSelfPermission(PhotoActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PhotoActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    openPhotoApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }
            }
        });
        mPhotoDialog.setBottomButton("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Picks from the shared image collection. The result comes back as a content Uri
                // in data.getData().
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                openPhotoApp(intent, REQUEST_PICK);
            }
        });
        mPhotoDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoDialog.dismiss();
            }
        });
    }

    /**
     * If no app handles the intent, a gallery request retries once with ACTION_GET_CONTENT under
     * request code 0. A camera request or a failed retry ends in a toast, so this recurses at most
     * once.
     */
    private void openPhotoApp(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (requestCode == REQUEST_PICK) {
                // 没有相册时用文件选择器
                openPhotoApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
            } else {
                ToastUtil.showNormalShortToast("没有可用的应用");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because exactly one permission is requested. An empty
        // array from a cancelled prompt fails the length check, and a denial does nothing further.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes every result to the share and Weibo SDKs in UmengActivity before the
        // photo-specific filtering below.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an Intent stop here with no toast.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // A millisecond timestamp names the file, so a later pick writes a new file instead of
            // overwriting the earlier one.
            File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == REQUEST_CAMERA) {
                // 拍照返回缩略图，压缩保存成文件
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                OutputStream out = new FileOutputStream(file);
                // Quality is 90 out of 100. The in-memory bitmap, not a re-decode of this file, is
                // what goes to setBitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setBitmap(bitmap, file.getAbsolutePath());
            } else if (data.getData() != null) {
                // 选取的图片复制到缓存目录，上传时用这个文件
                copy(data.getData(), file);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one quarter of each dimension: a 4000x3000 image becomes 1000x750,
                // which is 1/16 of the pixels. The path passed on still points at the full-size
                // copy.
                options.inSampleSize = 4;
                setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options), file.getAbsolutePath());
            }
        } catch (Exception e) {
            // An exception from opening, writing or copying ends here with a single toast.
            ToastUtil.showNormalShortToast("读取图片失败");
        }
    }

    /**
     * Streams the content Uri into the file in 8192-byte chunks until read reports no more bytes,
     * then closes both streams.
     */
    private void copy(Uri uri, File file) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
