/*
 * Static helpers launch the camera, the video recorder and the gallery or document pickers through
 * startActivityForResult, so each needs an Activity context, and the result comes back in that
 * Activity's onActivityResult under the given request code. captureImage and recordVideo first
 * build a timestamped target file in an "obdavex" folder on external storage. They hand that file
 * to the camera as EXTRA_OUTPUT and return its file Uri, so the caller knows where the media will
 * be written. showToast keeps one styled Toast in static state and reuses it. An instance with a
 * listener resolves an image Uri to a path and compresses it with Luban, reporting start, result
 * or error to that listener.
 */
package com.obdavex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavex.library.util.KFileUitl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class Common {
    /**
     * Type codes for getOutputMediaFile: 1 gives a name starting IMG_ and ending .jpg, 2 gives one
     * starting VID_ and ending .mp4, and any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final String IMAGE_DIRECTORY_NAME = "obdavex";
    /**
     * Holds the last target Uri made by a capture call; it is static, so every caller shares it.
     */
    private static Uri fileUri;
    /**
     * Built on the first showToast call and reused after that, together with toastView, which is
     * its custom view.
     */
    private static Toast mToast;

    private static TextView toastView=null;

    /**
     * mContext must be an Activity or the cast throws ClassCastException, and camera must be
     * non-null because equalsIgnoreCase is called on it.
     */
    public static Uri captureImage(Context mContext, int requestCode, String camera) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(mContext, fileUri));
        // Matched case-insensitively, so "front" or "BACK" also set the facing extra; any other
        // text adds none, and the camera app picks its default.
        if (camera.equalsIgnoreCase("Front")) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else if (camera.equalsIgnoreCase("Back")) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        ((Activity) mContext).startActivityForResult(intent, requestCode);
        // The plain file Uri is returned even on N and above, where the camera got the
        // FileProvider Uri; the caller reads this value after the result comes back.
        return fileUri;
    }

    public static Uri recordVideo(Context mContext, int requestCode, String camera) {

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        if (fileUri == null) {
            return null;
        }
        // A value of 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(mContext, fileUri));
        if (camera.equalsIgnoreCase("Front")) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else if (camera.equalsIgnoreCase("Back")) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        ((Activity) mContext).startActivityForResult(intent, requestCode);
        return fileUri;
    }

    public static void pickVideo(Context mContext, int requestCode) {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to videos that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        ((Activity) mContext).startActivityForResult(intent, requestCode);

    }

    public static void pickImage(Context mContext, int requestCode) {
        // Any Throwable, including a missing gallery app or a non-Activity context, is caught and
        // reported only by a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } catch (Throwable t) {
            showToast(mContext,"请检查您的手机相册是否打开!");
        }
    }

    /**
     * Both captureImage and recordVideo store this Uri in fileUri, so each call replaces the
     * previous one. Null when the storage folder can't be made; the capture helpers then start
     * no camera and return null.
     */
    public static Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * From N on a file Uri may not leave the app, so the camera is given the app's FileProvider
     * Uri of the same file.
     */
    private static Uri shareable(Context ctx, Uri file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return file;
        }
        return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", new File(file.getPath()));
    }

    /**
     * returning image / video
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY_NAME);


        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs, or an unknown type, gives null.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Only the first call uses ctx, textcolor, color and cornerRadius. Later calls change just the
     * text and duration of the existing toast, so a new style never takes effect once a toast
     * exists.
     */
    public static void showToast(Context ctx, CharSequence text, int duration,
                                 int textcolor, int color, int cornerRadius) {
        //  解决快速切换Toast造成的问题
        if (mToast == null) {
            mToast = Toast.makeText(ctx, text, duration);
            toastView = new TextView(ctx);
            toastView.setTextColor(textcolor);
            GradientDrawable gd = new GradientDrawable();// 创建drawable
            gd.setColor(color);
            gd.setCornerRadius(cornerRadius);
            // Draws a 1-pixel gray border around the rounded background.
            gd.setStroke(1, Color.parseColor("#c0c0c0"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                toastView.setBackground(gd);
            } else {
                toastView.setBackgroundDrawable(gd);
            }
            toastView.setTextSize(14);
            toastView.setText(text);
            // Padding is in pixels: 40 on the left and right, 25 on the top and bottom.
            toastView.setPadding(40, 25, 40, 25);
            mToast.setView(toastView);
        } else {
            toastView.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showToast(Context ctx, CharSequence text) {
        // The defaults are a short duration and white text on a semi-transparent black background
        // (alpha 0x99) with a 10-pixel corner radius.
        showToast(ctx, text, Toast.LENGTH_SHORT, Color.WHITE, Color.parseColor("#99000000"), 10);
    }

    private Common.OnZipImageFileListener onZipImageFileListener;

    public interface OnZipImageFileListener {
        void onZipImageFile(File f);

        void onZipOnStart();

        void onZipOnError(Throwable e);
    }

   /**
    * If KFileUitl.getRealFilePath gives null, onZipOnError(null) is reported at once, so the
    * listener must be set before this call to hear it. Otherwise Luban calls the listener from its
    * callbacks. Returns this for chaining.
    */
   public Common zipImage(Context ctx, Uri urlImg) {
        //----------压缩图片 开启------------------------
        String imagePath = KFileUitl.getRealFilePath(ctx, urlImg);
        if (imagePath == null) {
            if (onZipImageFileListener != null)
                onZipImageFileListener.onZipOnError(null);
        } else {
            File file = new File(imagePath);
            // Luban compresses this one file; launch starts the work, and the result arrives
            // through the callbacks below, not as a return value.
            Luban.with(ctx).load(file).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    // 压缩开始前调用，可以在方法内启动 loading UI
                    if (onZipImageFileListener != null)
                        onZipImageFileListener.onZipOnStart();
                }

                @Override
                public void onSuccess(File f) {
                    // 压缩成功后调用，返回压缩后的图片文件
                    if (onZipImageFileListener != null)
                        onZipImageFileListener.onZipImageFile(f);
                }

                @Override
                public void onError(Throwable e) {
                    // 当压缩过程出现问题时调用
                    if (onZipImageFileListener != null)
                        onZipImageFileListener.onZipOnError(e);
                }
            }).launch();
        }
        //----------压缩图片 结束------------------------
        return this;
    }

    /**
     * Replaces any earlier listener; null silences every callback, since each one checks for null
     * first.
     */
    public void setOnZipImageFileListener(OnZipImageFileListener onZipImageFileListener) {
        this.onZipImageFileListener = onZipImageFileListener;
    }
}
