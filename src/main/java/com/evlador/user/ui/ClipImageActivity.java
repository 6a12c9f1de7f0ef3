/*
 * Crops an image whose file path arrives in the "imagePath" extra. The file is decoded into
 * imageBitmap and shown in a ClipImageView. Rotate and commit each show a spinner and start a
 * worker thread, which posts a message to mHandler when it is done, so view changes happen on the
 * main thread. Rotation replaces imageBitmap with a copy turned 90 degrees. Commit saves the
 * clipped area as a JPEG and returns its absolute path under "clipPath" with RESULT_OK, while
 * cancel closes the screen without setting a result.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.clipimage.ClipImageView;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.view.loading.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 裁剪图片
 */

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used when external storage is mounted; IN_PATH is appended to the app's files directory
     * otherwise. Both end with a slash, so a file name can be appended directly.
     */
    private static final String SD_PATH = "/sdcard/koodFile/photo/";
    private static final String IN_PATH = "/koodFile/photo/";

    private Context context = this;

    private ClipImageView clipImageView;
    private TextView cancelButton;
    private TextView commitButton;
    private ImageView rotateButton;

    /**
     * The bitmap currently shown; each rotation replaces it, and a successful clip recycles it.
     */
    private Bitmap imageBitmap;

    private String imagePathStr;
    /**
     * Written by the clip thread just before message 1 is sent and read by the handler.
     */
    private String clipPath;
    /**
     * Created on the first commit or rotate tap and shared by both actions.
     */
    private KProgressHUD pd;//加载动画

    /**
     * Created on the main thread, so the worker threads post here to touch views. 1 means a clip
     * ended (clipPath is null when saving failed), 2 means a rotation finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // When saving failed clipPath is null: no result is set, the progress
                    // indicator is dismissed and the user is told, so the clip can be tried again.
                    if (clipPath != null) {//完成裁剪
                        Intent intent = new Intent();
                        intent.putExtra("clipPath", clipPath);
                        setResult(RESULT_OK, intent);
                        pd.dismiss();//完成加载动画
                        finishMine();
                        // Recycled only after the result is set and the screen is finishing.
                        if (imageBitmap != null) {
                            imageBitmap.recycle();
                            imageBitmap = null;
                        }
                    } else {
                        pd.dismiss();
                        ToastUtils.showToast(context, "图片保存失败!");
                    }
                    break;
                case 2:
                    // Shows the rotated copy that the worker stored in imageBitmap.
                    clipImageView.setImageBitmap(imageBitmap);
                    pd.dismiss();//完成加载动画
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);

        // On API 19 and later, the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        imagePathStr = getIntent().getStringExtra("imagePath");

        clipImageView = findViewById(R.id.clipImageUI_imageView);
        cancelButton = findViewById(R.id.clipImageUI_cancelButton);
        commitButton = findViewById(R.id.clipImageUI_commitButton);
        rotateButton = findViewById(R.id.clipImageUI_rotateButton);

        // Decoded at full size from the given path.
        imageBitmap = BitmapFactory.decodeFile(imagePathStr);
        clipImageView.setImageBitmap(imageBitmap);

        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clipImageUI_cancelButton:
                finishMine();
                break;
            case R.id.clipImageUI_commitButton:
                if (pd == null) {
                    pd = KProgressHUD.create(context);
                    pd.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                }
                pd.show();//开始加载动画
                // A fresh thread is started on each tap.
                new ClipImageThread().start();
                break;
            case R.id.clipImageUI_rotateButton:
                if (pd == null) {
                    pd = KProgressHUD.create(context);
                    pd.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                }
                pd.show();//开始加载动画
                new RotateImageThread().start();
                break;
        }
    }

    /**
     * 裁剪方法
     */
    private class ClipImageThread extends Thread {
        @Override
        public void run() {
            // clip() runs off the main thread; the saved path, or null on failure, is stored
            // before the handler is notified.
            clipPath = saveBitmap(clipImageView.clip());
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 旋转方法
     */
    private class RotateImageThread extends Thread {
        @Override
        public void run() {
            Matrix matrix = new Matrix();
            // Each rotation adds 90 degrees; for example, a 400x300 bitmap becomes 300x400. The
            // true flag below asks for filtering during the transform.
            matrix.postRotate(90);

            int width = imageBitmap.getWidth();
            int height = imageBitmap.getHeight();
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, width, height, matrix, true);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 生成一串唯一字符串
     */
    private String generateFileName() {
        // A random UUID per save, so each clip writes a new file instead of overwriting an earlier
        // one.
        return UUID.randomUUID().toString();
    }

    /**
     * 建立一个bitmap文件
     */
    private String saveBitmap(Bitmap mBitmap) {
        String savePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + IN_PATH;
        }
        File filePic;
        try {
            // The file name is the folder plus the UUID plus ".jpg".
            filePic = new File(savePath + generateFileName() + ".jpg");
            if (!filePic.exists()) {
                // Missing parent folders are created before the file itself.
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Written as JPEG at quality 100, the highest setting.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null makes the handler report the failure instead of a result.
            return null;
        }
        // This absolute path is what the handler places in the "clipPath" extra.
        return filePic.getAbsolutePath();
    }
}
