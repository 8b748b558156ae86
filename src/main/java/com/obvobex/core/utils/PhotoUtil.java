/*
 * Lets the user take a photo with the camera or pick one from the gallery. The image can go
 * through a crop activity, and can be re-encoded as JPEG, before its Uri is handed to a Listener.
 * Builder collects the options, and take(), album() or dialog() copies them into static fields and
 * starts an activity with a request code based on mRequestId. The host Activity must forward
 * onActivityResult to handleResult, which compares the code with the current mRequestId. Because
 * this state is static, only the most recent request's codes are recognised, and only its listener
 * is called.
 */
package com.obvobex.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.obvobex.core.QDooFile;
import com.obvobex.core.R;
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.support.task.Callable;
import com.obvobex.core.support.task.Continuation;
import com.obvobex.core.support.task.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class PhotoUtil {

    /**
     * Nothing starts until take(), album() or dialog() is called on the returned builder.
     */
    public static Builder with(Activity activity) {
        return new PhotoUtil.Builder(activity);
    }

    /**
     * 拍摄返回ID
     */
    private static int mRequestId = 0;
    /**
     * 目标宽度
     */
    private static int mWidth = 0;
    /**
     * 目标高度
     */
    private static int mHeight = 0;
    /**
     * 是否重新采样
     */
    private static boolean mResize = false;
    /**
     * 采样质量
     */
    private static int mQuality = 50;

    /**
     * 监听器
     */
    private static Listener mListener = null;

    /**
     * 打开摄像头
     *
     * @param activity  当前Activity
     * @param crop      是否允许裁剪
     * @param resize    否需要重新采样
     * @param quality   质量
     * @param width     宽度
     * @param height    高度
     * @param listener  监听器
     */
    private static void startTake(final Activity activity, boolean crop, boolean resize, int quality, int width, int height, Listener listener){
        // Each request bumps the counter, so results from older requests no longer match in
        // handleResult. For example, the first camera request with crop gets mRequestId 1 and
        // request code 171; without crop its code is 1.
        mRequestId++;
        mWidth = width;
        mHeight = height;
        mResize = resize;
        mQuality = quality;
        mListener = listener;
        // With crop, the camera is told to write to photo_<mRequestId+170>.jpg. handleResult later
        // reads that same file back through getUri with the same number.
        if (crop) {
            activity.startActivityForResult(getTakeIntent(activity, mRequestId + 170), mRequestId + 170);
        } else {
            activity.startActivityForResult(getTakeIntent(activity, mRequestId), mRequestId);
        }
    }

    /**
     * 打开相册
     *
     * @param activity  当前Activity
     * @param crop      是否允许裁剪
     * @param resize    否需要重新采样
     * @param quality   质量
     * @param width     宽度
     * @param height    高度
     * @param listener  监听器
     */
    private static void startAlbum(Activity activity, boolean crop, boolean resize, int quality, int width, int height, Listener listener){
        mRequestId++;
        mWidth = width;
        mHeight = height;
        mResize = resize;
        mQuality = quality;
        mListener = listener;
        // With crop, the gallery result comes back under mRequestId + 255, and handleResult sends
        // the picked image to the crop activity. Without crop it goes straight to the final branch
        // under the plain code.
        if (crop) {
            activity.startActivityForResult(getAlbumIntent(), mRequestId + 255);
        } else {
            activity.startActivityForResult(getAlbumIntent(), mRequestId);
        }
    }

    /**
     * 在Activity的onActivityResult中调用
     *
     * @param activity      当前Activity
     * @param requestCode   请求ID
     * @param resultCode    返回码
     * @param intent        获取数据
     */
    public static void handleResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
        // For a non-OK result, any of the current request's three codes reports onFail. Codes from
        // other requests are ignored on both paths.
        if (Activity.RESULT_OK == resultCode) {
            // The camera has finished a crop request. The file it wrote is passed to the crop
            // activity, which writes photo_<mRequestId>.jpg and returns with the plain code, so
            // the result arrives in the last branch.
            if (requestCode == mRequestId + 170) {
                activity.startActivityForResult(getCropIntent(activity, getUri(activity, (mRequestId + 170) + ""), mRequestId, mWidth, mHeight), mRequestId);
            } else if (requestCode == mRequestId + 255) {
                // The gallery puts the picked image's Uri in the result data, and that becomes the
                // crop source.
                activity.startActivityForResult(getCropIntent(activity, intent.getData(), mRequestId, mWidth, mHeight), mRequestId);
            } else if (requestCode == mRequestId) {
                if (mListener != null) {
                    Uri uri = null;
                    if (intent != null) {
                        uri = intent.getData();
                    }
                    // The camera and crop intents write to their EXTRA_OUTPUT Uri and may return
                    // no data Uri. In that case this falls back to photo_<mRequestId>.jpg, the
                    // same file both were given for the plain code.
                    if (uri == null) {
                        uri = getUri(activity, mRequestId + "");
                    }
                    // Re-encoding runs on a background executor and the listener is called on the
                    // UI thread. resizeImage reads mRequestId and mQuality when the task runs, not
                    // when it is queued.
                    if (mResize) {
                        final Uri finalUri = uri;
                        Task.call(new Callable<Uri>() {
                            @Override
                            public Uri call() throws Exception {
                                return resizeImage(activity, finalUri, mQuality);
                            }
                        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Uri, Object>() {
                            @Override
                            public Object then(final Task<Uri> task) throws Exception {
                                // If re-encoding threw, the listener still gets a result: the
                                // original, unprocessed Uri.
                                if (task.getError() != null) {
                                    mListener.onResult(finalUri);
                                } else {
                                    mListener.onResult(task.getResult());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        mListener.onResult(uri);
                    }
                }
            }
        } else {
            if (requestCode == mRequestId + 170 || requestCode == mRequestId + 255 || requestCode == mRequestId) {
                if (mListener != null) {
                    mListener.onFail();
                }
            }
        }
    }

    /**
     * 相册跳转
     *
     * @return 相册Intent
     */
    private static Intent getAlbumIntent() {
        // ACTION_PICK on external image media opens a gallery chooser, which returns the chosen
        // image's Uri as the result data.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 打开摄像头跳转
     *
     * @param context   上下文
     * @param requestId 请求ID
     *
     * @return 打开摄像头Intent
     */
    private static Intent getTakeIntent(Context context, int requestId) {
        // The camera app saves the full-size photo to the EXTRA_OUTPUT Uri, photo_<requestId>.jpg,
        // and must be granted write access to that Uri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = getUri(context, requestId + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        grantUriPermission(context, intent, uri);
        return intent;
    }

    /**
     * 裁剪跳转
     *
     * @param context   上下文
     * @param data      源文件Uri
     * @param requestId 请求ID
     * @param aspectX   宽度比例
     * @param aspectY   高度比例
     *
     * @return 裁剪Intent
     */
    private static Intent getCropIntent(Context context, Uri data, int requestId, int aspectX, int aspectY) {
        // The target width and height serve both as the crop ratio and as the output pixel size.
        // For example, 300 and 200 request a 300:200 ratio and a 300x200 output. If either is 0,
        // no ratio or size is requested.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX != 0 && aspectY != 0) {
            // On devices whose manufacturer string contains the checked name, a square target
            // sends the fixed ratio values 9998 and 9999 instead of equal ones. outputX and
            // outputY still get the equal target size.
            if (Build.MANUFACTURER.contains("HUAWEI") && aspectX == aspectY) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
            }
            intent.putExtra("outputX", aspectX);
            intent.putExtra("outputY", aspectY);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
        }
        // The crop result is written to photo_<requestId>.jpg. handleResult always passes the
        // plain mRequestId here, so this is the file the final branch falls back to.
        Uri uri = getUri(context, requestId + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        grantUriPermission(context, intent, uri);
        return intent;
    }

    /**
     * Builds <root>/photo_<id>.jpg, so an id of "3_resize" gives photo_3_resize.jpg. A failed
     * mkdirs is only logged, and the File is still returned for the caller to use.
     */
    private static File getFile(Context context, String requestId) {
        File file = new File(QDooFile.getRootDir(context), "photo_" + requestId + ".jpg");
        File parent = file.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                Log.d("PhotoUtil.getUri", "mkdirs failure: " + file);
            }
        }
        return file;
    }

    private static Uri getUri(Context context, String requestId) {
        return QDooFile.parseUri(context, getFile(context, requestId));
    }

    /**
     * 图片重新采样
     *
     * @param context   上下文
     * @param uri       源文件uri
     * @param quality   质量
     *
     * @return 新文件uri
     */
    private static Uri resizeImage(Context context, Uri uri, int quality) throws Exception {
        // Decodes the whole image and re-compresses it as JPEG at the given quality, which
        // Bitmap.compress takes in the range 0 to 100. mWidth and mHeight are not used here. Any
        // output left by an earlier run with the same id is deleted first.
        File imgFile = getFile(context, mRequestId + "_resize");
        if (imgFile.exists()) {
            if (!imgFile.delete()) {
                Log.d("PhotoUtil.resizeImage", "delete failure: " + imgFile);
            }
        }

        Bitmap bitmap = null;
        // A failure to open or read the stream propagates to the Task, and handleResult then
        // delivers the original Uri.
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        FileOutputStream fos = new FileOutputStream(imgFile);
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        }
        fos.flush();
        fos.close();
        return QDooFile.parseUri(context, imgFile);
    }

    /**
     * 为能处理该Intent的应用授予Uri读写权限
     *
     * @param context   上下文
     * @param intent    Intent
     * @param uri       指定的Uri
     */
    private static void grantUriPermission(final Context context, final Intent intent, final Uri uri) {
        if (intent != null) {
            // The flags cover the app that is actually launched. The explicit grant to every
            // matching activity's package also covers whichever one the user picks from a chooser.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    /**
     * onResult receives the final image Uri. onFail is called on a cancelled or failed activity
     * result, on a denied camera permission, and on the Cancel button in dialog().
     */
    public interface Listener {
        void onResult(Uri uri);
        void onFail();
    }

    /**
     * Defaults: no crop, no re-encode, quality 50, and width and height 0, which means no crop
     * ratio. take() and album() pass the field values as they are at call time.
     */
    public static class Builder {

        private Activity activity;
        private boolean crop = false;
        private boolean resize = false;
        private int quality = 50;
        private int width = 0;
        private int height = 0;
        private Listener listener = null;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setResize(boolean resize) {
            this.resize = resize;
            return this;
        }

        public Builder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void take() {
            startTake(activity, crop, resize, quality, width, height, listener);
        }

        public void album() {
            startAlbum(activity, crop, resize, quality, width, height, listener);
        }

        /**
         * Shows a non-cancelable list of options plus a Cancel button. The camera path asks for
         * the CAMERA permission before taking a photo; the other choices open the gallery.
         */
        public void dialog() {
            AlertDialogCompat.newBuilder(activity)
                    .setCancelable(false)
                    .setItems(R.array.qdoo_base_photo_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            boolean isTake = false;
                            // Only item index 1 chooses the camera; every other index falls
                            // through to the gallery.
                            switch (which) {
                                case 1:
                                    isTake = true;
                                    break;
                            }
                            // A fresh builder with the same options, whose listener forwards to
                            // this builder's listener and skips the call when that listener is
                            // null.
                            final Builder builder = PhotoUtil.with(activity).setCrop(crop).setResize(resize).setQuality(quality).setWidth(width).setHeight(height).setListener(new Listener() {
                                @Override
                                public void onResult(Uri uri) {
                                    if (listener != null) {
                                        listener.onResult(uri);
                                    }
                                }

                                @Override
                                public void onFail() {
                                    if (listener != null) {
                                        listener.onFail();
                                    }
                                }

                            });
                            if (isTake) {
                                PermissionUtil.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, new PermissionUtil.OnPermissionListener() {
                                    @Override
                                    public void gotPermissions(Activity activity) {
                                        builder.take();
                                    }

                                    @Override
                                    public void rejectPermissions(Activity activity, List<String> deniedPermissions, boolean mustSetting) {
                                        // A rejected permission always reports onFail first. The
                                        // tips dialog offering to open permission settings is
                                        // shown only when mustSetting is false.
                                        if (listener != null) {
                                            listener.onFail();
                                        }
                                        if (mustSetting) {
                                            return;
                                        }
                                        AlertDialogCompat.newBuilder(activity)
                                                .setMessage(R.string.qdoo_base_photo_permission_tips)
                                                .setNegativeButton(R.string.qdoo_base_photo_permission_cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton(R.string.qdoo_base_photo_permission_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        PermissionUtil.gotoPermission(activity);
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            } else {
                                builder.album();
                            }
                        }
                    })
                    .setPositiveButton(R.string.qdoo_base_photo_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel counts as a failed pick, so the caller hears about it even
                            // though no activity was started.
                            if (listener != null) {
                                listener.onFail();
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

}
