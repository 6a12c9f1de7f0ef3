/*
 * Collects a text feedback message with at most one attached image and submits it. Tapping the
 * image slot requests camera and storage permissions and then offers the camera or the gallery.
 * The picture comes back in onActivityResult under request code 100 (camera) or 123 (gallery), is
 * compressed unless its name ends in ".png" or ".PNG", and is then uploaded; the URL the server
 * returns is kept in uploadUrl and shown in the slot. The delete icon clears uploadUrl, and
 * commitData sends the text with uploadUrl as the single image entry. The camera file's location
 * travels from capture to result in mCurrentPhotoPath on API 24 and up, and in urlImg below that.
 */
package com.evlador.user.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdavex.library.Common;
import com.obdavex.library.util.KFileUitl;
import com.obdavex.library.witget.dialog.ActionSheetDialog;
import com.obdavex.library.witget.dialog.listener.OnOperItemClickL;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UploadImgResultEntity;
import com.evlador.user.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private ImageView feed_back_iv;
    private EditText feed_back_content_et;
    private TextView commit_suggestion_tv;
    private ImageView ic_delete_iv;
    /**
     * The empty string means no image is attached. commitData still sends it as the one-element
     * image list.
     */
    private String uploadUrl="";
    /**
     * The capture Uri for the pre-API-24 camera path, read back in onActivityResult.
     */
    private Uri urlImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {

        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishMine();
            }
        });
        feed_back_iv = findViewById(R.id.feed_back_iv);
        ic_delete_iv = findViewById(R.id.ic_delete_iv);
        feed_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        feed_back_content_et = findViewById(R.id.feed_back_content_et);
        commit_suggestion_tv = findViewById(R.id.commit_suggestion_tv);
        commit_suggestion_tv.setOnClickListener(this);
        ic_delete_iv.setOnClickListener(this);
        feed_back_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled for any non-empty text, including text that is only spaces.
                // commitData rejects that case with a toast.
                if (s.length() > 0) {
                    commit_suggestion_tv.setEnabled(true);
                } else {
                    commit_suggestion_tv.setEnabled(false);
                }
            }
        });
    }

    private void openDialog() {
        // The action sheet opens only when all three permissions are granted. A denial does
        // nothing and shows no message.
        AndPermission.with(this)
                .runtime()
                .permission(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        initSheetDialog("选择照片");
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {

                    }
                })
                .start();
    }

    private void initSheetDialog(String title) {
        final String[] stringItems = {"拍照", "从相册选择"};
        final ActionSheetDialog dialog = new
                ActionSheetDialog(this, stringItems, null);
        dialog.title(title).titleTextSize_SP(14.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Positions follow stringItems: 0 is the camera and 1 is the gallery.
                switch (position) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            doTakePhoto();
                        } else {
                            // Request code 100 routes the result to the camera branch of
                            // onActivityResult.
                            urlImg = Common.captureImage(FeedBackActivity.this, 100, "Back");
                        }

                        break;
                    case 1:
                        // Request code 123 routes the result to the gallery branch of
                        // onActivityResult.
                        Common.pickImage(FeedBackActivity.this, 123);
                        break;

                }
            }
        });

    }
    private void doTakePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and the user gets no message.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {

            File newFile = createTakePhotoFile();//创建用于保存照片的文件
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile will not resolve the file.
            Uri contentUri = FileProvider.getUriForFile(this, "com.evlador.user.fileprovider", newFile);//Android 7.0以上URI需要通过FileProvider来获取：

            //授予相机应用写入该URI的权限
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Every activity that could handle the intent is granted write access, because the
            // camera app itself writes the photo into the Uri.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);//指定图片输出地址
            startActivityForResult(takePhotoIntent, 100);
        }
    }

    private File createTakePhotoFile() {

        // The file lives in the app's own external pictures directory, under a take_photo
        // subfolder.
        File pictureFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo");//保存照片的目录
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        // The same file name is used every time, so each new photo overwrites the previous one.
        File photoFile = new File(pictureFileDir, "default_image.jpg");//创建用于保存照片的文件
        // Saved so onActivityResult knows where the camera wrote the image; the result intent is
        // not used for this on API 24 and up.
        mCurrentPhotoPath = photoFile.getPath();
        return photoFile;
    }
    private String mCurrentPhotoPath = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String pickedPath = KFileUitl.getRealFilePath(this, uri);// 图片的路径
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("itemImage", pickedPath);
                    // If the Uri cannot be turned into a file path, the user sees a toast and
                    // nothing is uploaded.
                    String imagePath = KFileUitl.getRealFilePath(this, uri);
                    if (imagePath == null) {
                        ToastUtils.showToast(this, "获取图片失败 ");
                        break;
                    }
                    uploadFile(imagePath);
                } else {
                    ToastUtils.showToast(this, "获取图片失败 ");
                }

                break;
            case 100:
                // A cancelled camera capture falls through silently, with no toast.
                if (resultCode == RESULT_OK) {
                    String imagePath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The path recorded by createTakePhotoFile before the camera was started.
                        imagePath = mCurrentPhotoPath;
                    } else {
                        imagePath = KFileUitl.getRealFilePath(this, urlImg);
                        if (imagePath == null) {
                            ToastUtils.showToast(this, "获取图片失败,请使用选择相册方式上传!");
                            break;
                        }
                    }
                    uploadFile(imagePath);
                }
                break;
            default:
                break;
        }
    }

    private void uploadFile(String imagePath) {
        File imageFile = new File(imagePath);
        String fileType = null;
        try {
            // Takes the extension including its dot, e.g. "photo.jpg" gives ".jpg". A name with no
            // dot makes lastIndexOf return -1, the substring throws, and fileType stays null.
            fileType = imageFile.getName().substring(imageFile.getName().lastIndexOf("."), imageFile.getName().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the exact suffixes ".png" and ".PNG" skip compression. A null type, ".jpg" or
        // ".Png" all go through the compressor first.
        if (fileType == null || (!fileType.equals(".PNG") && !fileType.equals(".png"))) {
            Luban.with(this)
                    .load(imageFile) //传入要压缩的图片
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {

                            // Uploads the compressed file, not the original.
                            RxRequestApi.getInstance().uploadImage(file)
                                    .subscribe(new ProgressSubscriber<UploadImgResultEntity>(FeedBackActivity.this) {
                                        @Override
                                        public void onNext(UploadImgResultEntity uploadImgResultEntity) {

                                            // The returned URL is shown in the slot and stored,
                                            // and the delete icon appears so the attachment can be
                                            // removed.
                                            Glide.with(FeedBackActivity.this).load(uploadImgResultEntity.getData().getUrl()).centerCrop().dontAnimate().into(feed_back_iv);
                                            uploadUrl = uploadImgResultEntity.getData().getUrl();
                                            ic_delete_iv.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);

                                        }
                                    });
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // If compression fails, nothing is uploaded.
                            ToastUtils.showToast(FeedBackActivity.this, "压缩失败 ");
                        }
                    }).launch();
        } else {
            RxRequestApi.getInstance().uploadImage(imageFile)
                    .subscribe(new ProgressSubscriber<UploadImgResultEntity>(this) {
                        @Override
                        public void onNext(UploadImgResultEntity uploadImgResultEntity) {
                            Glide.with(FeedBackActivity.this).load(uploadImgResultEntity.getData().getUrl()).centerCrop().dontAnimate().into(feed_back_iv);
                            uploadUrl = uploadImgResultEntity.getData().getUrl();
                            ic_delete_iv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.commit_suggestion_tv) {
            commitData();
        } else if (view.getId() == R.id.ic_delete_iv) {
            // Resets the slot to the add-image placeholder and drops the URL, so the next submit
            // carries an empty image entry.
            uploadUrl = "";
            ic_delete_iv.setVisibility(View.GONE);
            feed_back_iv.setImageResource(R.mipmap.ic_add_img);
        }
    }

    private void commitData() {
        // The emptiness check uses the trimmed text, but the untrimmed text is what gets sent.
        if (feed_back_content_et.getText().toString().trim().isEmpty()) {
            ToastUtils.showToast(this, "请输入反馈内容");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("content", feed_back_content_et.getText().toString());
            map.put("title", "意见反馈");
            List<String> images = new ArrayList<>();
            // Always a single entry, which is the empty string when no image is attached.
            images.add(uploadUrl);
            RxRequestApi.getInstance().suggestion(map,images).subscribe(new ProgressSubscriber<BaseModel>(this) {
                @Override
                public void onNext(BaseModel baseModel) {
                    ToastUtils.showToast(FeedBackActivity.this, baseModel.getMessage());
                    // The screen closes only on success. Failures are left to ProgressSubscriber's
                    // default onError.
                    finishMine();
                }
            });
        }
    }

}
