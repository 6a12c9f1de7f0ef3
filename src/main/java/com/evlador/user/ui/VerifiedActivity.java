/*
 * Runs the real-name verification screen: it shows one of three panels by the stored auth status,
 * lets the user enter a name and ID number, capture or pick photos of both ID card sides, and
 * submit them. Photos from the camera, the gallery or the OCR camera arrive in onActivityResult
 * and go to uploadFile, which compresses, uploads and stores the returned URL in the slot that
 * cardType selects. The OCR path needs access_token, which getAuth requests at start; it then
 * fills the text fields from the recognised card and uploads that image as the front side.
 * Submission sends the name, the number and both URLs, guarded by isLoading, and ends with a
 * dialog whose confirm button closes the screen.
 */
package com.evlador.user.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.util.Base64Util;
import com.baidu.ocr.ui.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdavex.library.Common;
import com.obdavex.library.util.KFileUitl;
import com.obdavex.library.witget.dialog.ActionSheetDialog;
import com.obdavex.library.witget.dialog.listener.OnOperItemClickL;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.AuthBean;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.IdCardBean;
import com.evlador.user.model.UploadImgResultEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ConfirmDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * The screen's own buttons all report to onClick, which switches on the view id; the action sheet
 * has its own listener. Of the fields below, only mCurrentPhotoPath and cardType are saved across
 * recreation.
 */
public class VerifiedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so anonymous callbacks can reach the activity, where a bare this would mean the
     * callback object.
     */
    private Context context = this;

    /**
     * URLs returned by the upload endpoint for the front and back photos. An empty value means
     * that side has no picture yet: a tap on its layout then starts a capture instead of a
     * preview, and submission is refused.
     */
    private String cardPicture = "";
    private String cardPictureBottom = "";

    private ImageView backImg;

    private LinearLayout newLayout;
    private EditText nameEdit;
    private ImageView scanIdCardIv;

    // 0 = front side of the ID card, 1 = back side
    private int cardType;

    private EditText cardNumberEdit;
    private ImageView cardTopClose;
    private ImageView cardBottomClose;

    private RelativeLayout cardTopLayout;
    private LinearLayout cardTopMsg;
    private ImageView cardTopImg;

    private RelativeLayout cardBottomLayout;
    private LinearLayout cardBottomMsg;
    private ImageView cardBottomImg;

    private TextView commitButton;

    private LinearLayout endLayout;
    private TextView nameText;
    private TextView cardNumberText;
    private TextView retry_verified_tv;

    private LinearLayout loadingLayout;
    private TextView messageText;

    /**
     * Set while the certification request is in flight, so repeated taps on the commit button send
     * only one request.
     */
    private boolean isLoading;

    private ConfirmDialog confirmDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verified);
        // Both values are read back before any activity result arrives, because onActivityResult
        // relies on them to find the photo and pick its slot.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
            cardType = savedInstanceState.getInt("cardType");
        }
        backImg = findViewById(R.id.verifiedUI_backImg);
        newLayout = findViewById(R.id.verifiedUI_newLayout);
        scanIdCardIv = findViewById(R.id.scan_id_card_iv);
        nameEdit = findViewById(R.id.verifiedNewUI_nameEdit);
        cardNumberEdit = findViewById(R.id.verifiedNewUI_cardNumberEdit);
        cardTopLayout = findViewById(R.id.verifiedNewUI_cardTopLayout);
        cardTopMsg = findViewById(R.id.verifiedNewUI_cardTopMsg);
        cardTopImg = findViewById(R.id.verifiedNewUI_cardTopImg);
        cardBottomLayout = findViewById(R.id.verifiedNewUI_cardBottomLayout);
        cardBottomMsg = findViewById(R.id.verifiedNewUI_cardBottomMsg);
        cardBottomImg = findViewById(R.id.verifiedNewUI_cardBottomImg);
        cardTopClose = findViewById(R.id.verifiedNewUI_cardTopImg_close);
        cardBottomClose = findViewById(R.id.verifiedNewUI_cardBottomImg_close);
        commitButton = findViewById(R.id.verifiedNewUI_commitButton);

        endLayout = findViewById(R.id.verifiedUI_endLayout);
        nameText = findViewById(R.id.verifiedEndUI_nameTx);
        cardNumberText = findViewById(R.id.verifiedEndUI_cardNumberTx);
        retry_verified_tv = findViewById(R.id.retry_verified_tv);

        loadingLayout = findViewById(R.id.verifiedUI_loadingLayout);
        messageText = findViewById(R.id.verifiedLoadingUI_msgTx);
        // Fixed text for the review panel, saying the verification is under review.
        messageText.setText("实名认证正在审核中");

        retry_verified_tv.setOnClickListener(this);
        backImg.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        cardTopLayout.setOnClickListener(this);
        cardBottomLayout.setOnClickListener(this);
        cardTopClose.setOnClickListener(this);
        cardBottomClose.setOnClickListener(this);
        scanIdCardIv.setOnClickListener(this);

        // The stored is_auth value picks the panel: "0" shows the entry form, "1" the finished
        // panel with the verified name and ID number, "2" the review panel. Any other value leaves
        // all three as the layout declares them.
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        String isAuth = userInfoEntity.getIs_auth();

        if ("0".equals(isAuth)) {
            loadingLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
            newLayout.setVisibility(View.VISIBLE);

        } else if ("1".equals(isAuth)) {
            loadingLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            nameText.setText(userInfoEntity.getAuth_name());
            cardNumberText.setText(userInfoEntity.getAuth_idcard());
        } else if ("2".equals(isAuth)) {
            loadingLayout.setVisibility(View.VISIBLE);
            endLayout.setVisibility(View.GONE);
            newLayout.setVisibility(View.GONE);
        }

        // Runs on every creation, so a token is usually present by the time the user scans a card.
        getAuth();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns to the entry form from the finished or review panel without changing the
            // stored status.
            case R.id.retry_verified_tv:
                loadingLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
                newLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.scan_id_card_iv:
                // The OCR camera writes to the app's save file; onActivityResult reads the same
                // path back under request code 102 and sends it to recognition.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent, 102);
                break;
            case R.id.verifiedNewUI_cardBottomImg_close:
                // Clearing the URL also hides the image view through setImageRes and restores the
                // hint, so the next tap on this layout starts a new capture.
                cardPictureBottom = "";
                setImageRes(cardPictureBottom, cardBottomImg);
                cardBottomClose.setVisibility(View.GONE);
                cardBottomMsg.setVisibility(View.VISIBLE);
                break;
            case R.id.verifiedNewUI_cardBottomLayout:
                // With no back picture yet, cardType is set to 1 before asking for camera and
                // storage permissions, so the later upload lands in the back slot; the sheet opens
                // only if all are granted.
                if (InputFormatUtils.isEmpty(cardPictureBottom)) {
                    cardType = 1;
                    AndPermission.with(this)
                            .runtime()
                            .permission(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    imgSheetDialog();
                                }
                            }).start();
                } else {
                    ArrayList<String> datas = new ArrayList<>();
                    if (!InputFormatUtils.isEmpty(cardPicture)) {
                        datas.add(cardPicture);
                    }
                    if (!InputFormatUtils.isEmpty(cardPictureBottom)) {
                        datas.add(cardPictureBottom);
                    }
                    // The back picture is always the last entry: with both sides set, the list has
                    // two items and the index is 1; with only the back, it has one item and the
                    // index is 0.
                    IntentHelper.skipLookImgAty(context, datas, datas.size() - 1);
                }
                break;
            case R.id.verifiedNewUI_cardTopImg_close:
                cardPicture = "";
                setImageRes(cardPicture, cardTopImg);
                cardTopClose.setVisibility(View.GONE);
                cardTopMsg.setVisibility(View.VISIBLE);
                break;
            case R.id.verifiedNewUI_cardTopLayout:
                // Same as the back side, but cardType 0 sends the upload to the front slot.
                if (InputFormatUtils.isEmpty(cardPicture)) {
                    cardType = 0;
                    AndPermission.with(this)
                            .runtime()
                            .permission(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    imgSheetDialog();
                                }
                            }).start();
                } else {
                    ArrayList<String> datas = new ArrayList<>();
                    if (!InputFormatUtils.isEmpty(cardPicture)) {
                        datas.add(cardPicture);
                    }
                    if (!InputFormatUtils.isEmpty(cardPictureBottom)) {
                        datas.add(cardPictureBottom);
                    }
                    // The front picture, when present, is always added first, so index 0 previews
                    // it.
                    IntentHelper.skipLookImgAty(context, datas, 0);
                }
                break;
            case R.id.verifiedNewUI_commitButton:
                Map<String, String> map = new HashMap<>();
                String nameStr = nameEdit.getText().toString();
                String cardNumberStr = cardNumberEdit.getText().toString();

                // Checks run in order and stop at the first miss: name, then ID number, then both
                // pictures; only when all pass does the request go out.
                if (InputFormatUtils.isEmpty(nameStr)) {
                    ToastUtils.showToast(context, "请输入您的真实姓名");
                } else if (InputFormatUtils.isEmpty(cardNumberStr)) {
                    ToastUtils.showToast(context, "请输入您的身份证号码");
                } else if ((!InputFormatUtils.isEmpty(cardPicture))
                        && (!InputFormatUtils.isEmpty(cardPictureBottom))) {
                    map.put("name", nameStr);
                    map.put("idcard", cardNumberStr);
                    map.put("idcard_front", cardPicture);
                    map.put("idcard_back", cardPictureBottom);
                    initCertification(map);
                } else {
                    ToastUtils.showToast(context, "请上传您的身份证的正反面");
                }
                break;
            case R.id.verifiedUI_backImg:
                finishMine();
                break;
            default:
                break;
        }
    }

    /**
     * Stays null until getAuth's response arrives; idCard passes whatever value is present at that
     * moment.
     */
    private String access_token;

    /**
     * Requests a token with the client_credentials grant and stores it in access_token. Only
     * onNext is overridden, so a failure leaves the token unset.
     */
    private void getAuth() {
        String ak = "YOUR_API_KEY";
        String sk = "YOUR_SECRET_KEY";

        RxRequestApi.getInstance().getAuth("client_credentials", ak, sk)
                .subscribe(new ProgressSubscriber<AuthBean>(this, false) {
                    @Override
                    public void onNext(AuthBean authBean) {
                        access_token = authBean.getAccess_token();
                    }
                });
    }

    /**
     * Reads the image file, Base64-encodes it and sends it with the given side to recognition. A
     * failure while reading or encoding is caught and printed, and the user sees nothing.
     */
    private void idCard(String side, String filePath) {
        try {
            byte[] imgData = FileUtil.readFileByBytes(filePath);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");
            String params = "id_card_side=front&image=" + imgParam;

            // The raw Base64 string is what goes into the request, not the URL-encoded form.
            RxRequestApi.getInstance().idCard(access_token, side, imgStr)
                    .subscribe(new ProgressSubscriber<IdCardBean>(this, true) {
                        @Override
                        public void onNext(IdCardBean idCardBean) {
                            // A response without words_result changes nothing and uploads nothing.
                            if (idCardBean != null && idCardBean.getWords_result() != null) {
                                nameEdit.setText(idCardBean.getWords_result().get姓名().getWords());
                                cardNumberEdit.setText(idCardBean.getWords_result().get公民身份号码().getWords());
                                // Forces the front slot whatever side was recognised, so the
                                // scanned image is uploaded as cardPicture.
                                cardType = 0;
                                uploadFile(filePath);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCertification(Map<String, String> map) {
        // A second call while one request is pending is ignored; the flag is cleared in both
        // onNext and onError, so a failed submission can be retried.
        if (!isLoading){
            isLoading = true;
            RxRequestApi.getInstance().userIdcardAuth(map)
                    .subscribe(new ProgressSubscriber<BaseModel>(context) {
                        @Override
                        public void onNext(BaseModel baseModel) {

                            isLoading = false;
                            // Posts an empty payload under the tag mRefreshUserCenter, so
                            // subscribers to that tag can reload the user data after submission.
                            EventBus.getDefault().post("", "mRefreshUserCenter");
                            openSuccessDialog(baseModel.getMessage());
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isLoading = false;
                            ErrorUils.httpError(e, context, null);
                        }
                    });
        }
    }

    /**
     * Shows a sheet with two choices, take a photo or choose from the album; the chosen path later
     * returns through onActivityResult as TAKE_PHOTO_CODE or TAKE_GALLERY_CODE.
     */
    private void imgSheetDialog() {
        String[] stringItems = {"拍照", "从相册选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.title("上传证件").titleTextSize_SP(14.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        // From Android N, a file URI handed to another app throws, so the camera
                        // gets a FileProvider URI from doTakePhoto; older versions use the Uri
                        // that Common.captureImage returns, kept in urlImg.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            doTakePhoto();
                        } else {
                            urlImg = Common.captureImage(context, TAKE_PHOTO_CODE, "Back");
                        }

                        break;
                    case 1:
                        Common.pickImage(context, TAKE_GALLERY_CODE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private static final int TAKE_PHOTO_CODE = 501;

    /**
     * Uses one fixed file under the app's external pictures folder, so each capture overwrites the
     * last. The path is recorded in mCurrentPhotoPath because the camera's result intent is not
     * used to locate the image.
     */
    @NonNull
    private File createTakePhotoFile() {
        File photoDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo");

        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File file = new File(photoDir, "default_image.jpg");
        mCurrentPhotoPath = file.getPath();
        return file;
    }

    private String mCurrentPhotoPath;

    /**
     * Does nothing when no app can handle the capture intent.
     */
    private void doTakePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            File newFile = createTakePhotoFile();
            // FileProvider resolves this authority against a provider declared in the manifest and
            // throws if none matches, or if the file lies outside its configured paths.
            Uri contentUri = FileProvider.getUriForFile(this, "com.evlador.user.fileprovider", newFile);
            // Grants write access on the URI to every app that can handle the intent, so whichever
            // camera the user picks can write the full-size image into the file.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // With EXTRA_OUTPUT set, the camera writes into the file, and the result is read from
            // mCurrentPhotoPath.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(takePhotoIntent, TAKE_PHOTO_CODE);
        }
    }

    private static final int TAKE_GALLERY_CODE = 502;

    /**
     * Capture target below Android N, turned into a file path on the result.
     */
    private Uri urlImg;
    /**
     * Results with this code carry a ready image path in the clipPath extra, which is uploaded
     * directly.
     */
    private static final int CLIP_PHOTO_CODE = 601;

    /** The camera or gallery may outlive this activity: the photo's path and side are kept for the recreated one. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
        outState.putInt("cardType", cardType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER ends handling for every request code before the switch.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            return;
        }
        switch (requestCode) {
            case 102:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String contentType = data.getStringExtra("contentType");
                    // Rebuilt the same way as the path given on launch, so it points at the file
                    // the OCR camera wrote.
                    String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("IDCardFront".equals(contentType)) {
                            idCard("front", filePath);
                        } else if ("IDCardBack".equals(contentType)) {
                            idCard("back", filePath);
                        }
                    }
                }
                break;
            case TAKE_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath;
                    // Mirrors the branch in imgSheetDialog: the FileProvider file on N and later,
                    // the resolved urlImg otherwise, with a toast that suggests the album when
                    // that path cannot be found.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imagePath = mCurrentPhotoPath;
                    } else {
                        imagePath = KFileUitl.getRealFilePath(this, urlImg);
                        if (imagePath == null) {
                            ToastUtils.showToast(context, "获取图片失败,请使用选择相册方式上传!");
                            break;
                        }
                    }
                    uploadFile(imagePath);
                }
                break;
            case TAKE_GALLERY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked image's content URI is turned into a file path; if it cannot be
                    // resolved, a toast reports the failure and nothing is uploaded.
                    Uri uri = data.getData();
                    String imagePath = KFileUitl.getRealFilePath(this, uri);
                    if (imagePath == null) {
                        ToastUtils.showToast(context, "获取图片失败!");
                        break;
                    }
                    uploadFile(imagePath);
                } else {
                    // A cancelled or failed pick also shows the failure toast.
                    ToastUtils.showToast(context, "获取图片失败!");
                }
                break;
            case CLIP_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK){
                    String clipPhotoPath = data.getStringExtra("clipPath");
                    uploadFile(clipPhotoPath);
                }
                break;
        }
    }

    /**
     * Compresses the image with Luban, uploads the compressed file, and puts the returned URL into
     * the slot that cardType selects.
     */
    private void uploadFile(String imagePath) {
        File imageFile = new File(imagePath);
        Luban.with(this)
                .load(imageFile)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        RxRequestApi.getInstance().uploadImage(file)
                                .subscribe(new ProgressSubscriber<UploadImgResultEntity>(context, true) {
                                    @Override
                                    public void onNext(UploadImgResultEntity uploadImgResultEntity) {
                                        // An answer without data leaves the slot and its views as
                                        // they were, and says so.
                                        try {
                                            // cardType is read when the response arrives, not when
                                            // the photo was chosen, so the slot follows the latest
                                            // value set by a tap or by idCard.
                                            if (cardType == 0) {
                                                cardPicture = uploadImgResultEntity.getData().getUrl();
                                                setImageRes(cardPicture, cardTopImg);
                                                cardTopClose.setVisibility(View.VISIBLE);
                                                cardTopMsg.setVisibility(View.GONE);
                                            } else {
                                                cardPictureBottom = uploadImgResultEntity.getData().getUrl();
                                                setImageRes(cardPictureBottom, cardBottomImg);
                                                cardBottomClose.setVisibility(View.VISIBLE);
                                                cardBottomMsg.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showToast(context, "图片上传失败!");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        ErrorUils.httpError(e, context, null);
                                    }
                                });

                    }

                    // On a compression failure nothing is uploaded, and the user is told.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, "图片压缩失败!");
                    }
                }).launch();
    }

    /**
     * An empty resource hides the view, which is how the close buttons clear a slot. Otherwise
     * Glide loads the URL into the view, caches the fetched data on disk, and skips animation and
     * any placeholder.
     */
    private void setImageRes(String resource, ImageView imageView) {
        if (InputFormatUtils.isEmpty(resource)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(resource)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .placeholder(null)
                    .into(imageView);
        }
    }

    /**
     * The dialog is built once and reused; later calls only replace its description with the new
     * message. Confirming dismisses it and closes the screen, while cancel and close only dismiss
     * it, and a tap outside does not close it.
     */
    private void openSuccessDialog(String msgStr) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, R.mipmap.ic_dialog_success, "", msgStr, "", "知道了", 0, 0);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    confirmDialog.dismiss();
                    finishMine();
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }

                @Override
                public void doClose() {
                    confirmDialog.dismiss();
                }
            });
        } else {
            confirmDialog.setDescStr(null, null, msgStr, null, null, null, 0);
        }
        // Keeps a second call from showing a dialog that is already open.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

}
