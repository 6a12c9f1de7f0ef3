/*
 * Gives Weex pages native dialogs, toasts, social sharing and image picking with upload, as
 * JS-callable methods. Confirm and two-button dialogs report the tapped button through the success
 * callback. The share methods store their callbacks in fields that the shared mPlatActionListener
 * reads. WeChat shares take image data from bitmapImg, which returnBitmap fills from a background
 * download. Image selection runs in steps: permissions, an action sheet, a camera or gallery
 * activity started with request code 100 or 123, then onActivityResult resolves a file path and
 * uploadFile sends it, returning the server URL through the stored success callback.
 */
package com.evlador.user.weex.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.Common;
import com.obdavex.library.util.KFileUitl;
import com.obdavex.library.witget.dialog.ActionSheetDialog;
import com.obdavex.library.witget.dialog.NormalDialog;
import com.obdavex.library.witget.dialog.listener.OnBtnClickL;
import com.obdavex.library.witget.dialog.listener.OnOperItemClickL;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.R;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.UploadImgResultEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.view.ConfirmDialog;
import com.evlador.user.view.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CustomDialogModule extends WXModule {

    private ShareDialog shareDialog;
    private ConfirmDialog confirmDialog;
    private NormalDialog normalDialog;
    /**
     * Set by showShare and showSelectImgDialog; the picking flow, onActivityResult and uploadFile
     * all read it, so showSelectImgDialog must run before an image result can be handled.
     */
    private Activity activity;

    /**
     * Filled by createTakePhotoFile on API 24 and later; onActivityResult reads it when request
     * code 100 comes back.
     */
    private String mCurrentPhotoPath = "";

    /**
     * Stored by showSelectImgDialog because the upload result arrives much later; each new call
     * replaces the previous pair.
     */
    private JSCallback success;
    private JSCallback failure;

    /**
     * Shared by showShare and showShareDialog, so the most recent call receives the platform
     * listener's results.
     */
    private JSCallback shareSuccessBack;
    private JSCallback shareFailureBack;

    /**
     * Uri returned by Common.captureImage below API 24, resolved to a file path when request code
     * 100 comes back.
     */
    private Uri urlImg;
    /**
     * Last image delivered by returnBitmap; it is not cleared between shares, so a later share can
     * reuse an earlier image.
     */
    private Bitmap bitmapImg;

    /**
     * imgType 0 picks the attention icon, 1 the success icon, and any other value passes a null
     * icon. Confirm and cancel both answer through success, with "confirm" or "cancel"; closing
     * only dismisses the dialog.
     */
    @JSMethod
    public void showConfirmDialog(int imgType,String titleStr,String descStr,String cancelStr,String commitStr,int type,final JSCallback success, final JSCallback failure) {
        Context basecontext = mWXSDKInstance.getContext();
        Integer imgResources=null;
        if (imgType==0){
            imgResources=R.mipmap.ic_dialog_attention;
        }else if (imgType==1){
            imgResources=R.mipmap.ic_dialog_success;
        }
        confirmDialog = new ConfirmDialog(basecontext,imgResources ,titleStr,descStr, cancelStr, commitStr, type,0);
        // Outside touches don't dismiss it, so the dialog normally ends through one of the
        // listener methods below.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(int statusMode) {
                confirmDialog.dismiss();
                success.invoke("confirm");
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
                success.invoke("cancel");
            }

            @Override
            public void doClose() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The first button listener reports "cancel" and the second "confirm", each only when success
     * is non-null.
     */
    @JSMethod
    public void showNoTitleDialog(String content,final JSCallback success, final JSCallback failure){

        final Activity activity= (Activity) mWXSDKInstance.getContext();
        normalDialog = new NormalDialog(activity);
        normalDialog.contentGravity(Gravity.CENTER);
        normalDialog.style(NormalDialog.STYLE_TWO);
        normalDialog.isTitleShow(false);
        // Two button text colours, given in the same order as the two listeners below.
        normalDialog.btnTextColor(activity.getResources().getColor(R.color.textColor01),
                activity.getResources().getColor(R.color.themeColor));
        normalDialog.show();
        normalDialog.content(content);
        normalDialog.setOnBtnClickL(new OnBtnClickL() {
                                        @Override
                                        public void onBtnClick() {
                                            normalDialog.dismiss();
                                            if(success!=null){
                                                success.invoke("cancel");
                                            }
                                        }
                                    },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                        if(success!=null){
                            success.invoke("confirm");
                        }
                    }
                });
    }
    /**
     * One listener serves every share call; it answers through whichever callbacks the latest
     * showShare or showShareDialog stored.
     */
    private PlatActionListener mPlatActionListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            Log.e("TEST25", "onComplete" );
            shareSuccessBack.invoke("success");
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
            Log.e("TEST25", "onError" );
            // Sends the throwable's message when it has one, otherwise a fixed fallback text;
            // nothing is sent when no failure callback was given.
            if (throwable.getMessage() != null&&shareFailureBack!=null) {
                shareFailureBack.invoke(throwable.getMessage());
            } else if (shareFailureBack!=null) {
                shareFailureBack.invoke("分享失败");
            }
        }


        @Override
        public void onCancel(Platform platform, int action) {
            Log.e("TEST25", "onCancel" );
            if(shareFailureBack!=null){
                shareFailureBack.invoke("cancel");
            }
        }
    };
    /**
     * Shares directly, without a dialog, to the platform chosen by the type field. 1 (QQ) and 2
     * (QZone) pass the image URL; 3 (WeChat) and 4 (WeChat Moments) pass bitmap data. Any other
     * value shares nothing. For example, type 3 with imgUrl set starts a download and then shares
     * whatever bitmapImg holds.
     */
    @JSMethod
    public void showShare(JSONObject jsonObject, final JSCallback successBack, final JSCallback failureBack) {
        shareSuccessBack=successBack;
        shareFailureBack=failureBack;
        activity = (Activity) mWXSDKInstance.getContext();

        final String  share_text=jsonObject.getString("text");
        final String  share_title=jsonObject.getString("title");
        final String  share_imageurl=jsonObject.getString("imgUrl");
        final String  share_url=jsonObject.getString("url");
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(share_title);
        shareParams.setText(share_text);
        shareParams.setShareType(3);
        shareParams.setUrl(share_url);

        // type must be present: getInteger returns an Integer, and unboxing a null one throws a
        // NullPointerException.
        int  modeType=jsonObject.getInteger("type");
        if (modeType == 1) {
            shareParams.setImageUrl(share_imageurl);
            JShareInterface.share(QQ.Name, shareParams, mPlatActionListener);
        } else if (modeType == 2) {
            shareParams.setImageUrl(share_imageurl);
            JShareInterface.share(QZone.Name, shareParams, mPlatActionListener);
        } else if (modeType == 3) {
            // returnBitmap only starts the download, and bitmapImg is assigned later on the main
            // thread. This check therefore sees the value held at this moment, and a null falls
            // back to the bundled app_share drawable.
            returnBitmap(share_imageurl);
            if(bitmapImg!=null){
                shareParams.setImageData(bitmapImg);
            }else{
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.app_share);
                shareParams.setImageData(bitmap);
            }
            JShareInterface.share(Wechat.Name, shareParams, mPlatActionListener);
        } else if (modeType == 4) {

            returnBitmap(share_imageurl);
            if(bitmapImg!=null){
                shareParams.setImageData(bitmapImg);
            }else{
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.app_share);
                shareParams.setImageData(bitmap);
            }
            JShareInterface.share(WechatMoments.Name, shareParams, mPlatActionListener);
        }

    }
    // Downloads the share image in the background and keeps it in bitmapImg
    private void returnBitmap (final String url){
        // map runs the download on a new thread, and observeOn hands the result back to the main
        // thread, where bitmapImg is written.
        Observable
                .just(url)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<String, Bitmap>() {
                    @Override public Bitmap call(String imgUrl) {
                        URL fileUrl = null;
                        Bitmap bitmap = null;

                        try {
                            fileUrl = new URL(imgUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        // An IOException is printed and leaves bitmap null; onNext then stores
                        // that null, clearing any earlier image.
                        try {
                            HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return bitmap;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override public void onCompleted() {
                    }

                    // Errors are dropped here, so bitmapImg keeps its previous value.
                    @Override public void onError(Throwable e) {
                    }

                    @Override public void onNext(Bitmap bit) {
                        bitmapImg=bit;
                    }
                });
    }

    /**
     * Starts the image download as soon as the dialog opens, so the bitmap may be ready by the
     * time the user taps a WeChat option. The tapped mode uses the same 1 to 4 mapping as
     * showShare.
     */
    @JSMethod
    public void showShareDialog(JSONObject jsonObject, final JSCallback successBack, final JSCallback failureBack) {
        shareSuccessBack=successBack;
        shareFailureBack=failureBack;


        final String  share_text=jsonObject.getString("text");
        final String  share_title=jsonObject.getString("title");
        final String  share_imageurl=jsonObject.getString("imgUrl");
        final String  share_url=jsonObject.getString("url");
        returnBitmap(share_imageurl);
        final Activity activity= (Activity) mWXSDKInstance.getContext();
        shareDialog = new ShareDialog(activity);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setClicklistener(new ShareDialog.ClickListenerInterface() {
            @Override
            public void doShare(int modeType) {
                shareDialog.dismiss();
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle(share_title);
                shareParams.setText(share_text);
                shareParams.setShareType(3);
                shareParams.setUrl(share_url);
                if (modeType == 1) {
                    shareParams.setImageUrl(share_imageurl);
                    JShareInterface.share(QQ.Name, shareParams, mPlatActionListener);
                } else if (modeType == 2) {
                    shareParams.setImageUrl(share_imageurl);
                    JShareInterface.share(QZone.Name, shareParams, mPlatActionListener);
                } else if (modeType == 3) {

                    // No new download is started here: it uses the image fetched when the dialog
                    // opened, or app_share if that has not arrived.
                    if(bitmapImg!=null){
                        shareParams.setImageData(bitmapImg);
                    }else{
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.app_share);
                        shareParams.setImageData(bitmap);
                    }
                    JShareInterface.share(Wechat.Name, shareParams, mPlatActionListener);
                } else if (modeType == 4) {
                    if(bitmapImg!=null){
                        shareParams.setImageData(bitmapImg);
                    }else{
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.app_share);
                        shareParams.setImageData(bitmap);
                    }
                    JShareInterface.share(WechatMoments.Name, shareParams, mPlatActionListener);
                }
            }

            @Override
            public void doClose() {
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * Asks for camera and storage permissions, then shows the source sheet. The callbacks are kept
     * in fields because the image result arrives later, in onActivityResult.
     */
    @JSMethod
    public void showSelectImgDialog(final String title, final JSCallback successBack, final JSCallback failureBack) {
        success = successBack;
        failure = failureBack;
        activity = (Activity) mWXSDKInstance.getContext();
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // Camera and storage permissions are allowed.
                        initSheetDialog(title);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    // Denied permissions end the flow without invoking either callback.
                    @Override
                    public void onAction(List<String> data) {
                        // Camera and storage permissions are not allowed.
                    }
                }).start();
    }

    /**
     * Position 0 takes a photo with request code 100 and position 1 picks from the gallery with
     * 123; onActivityResult branches on these same codes.
     */
    private void initSheetDialog(String title){
        String[] stringItems = {"拍照", "从相册选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(activity, stringItems, null);
        dialog.title(title)
                .titleTextSize_SP(14.5f)
                .show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            doTakePhoto();
                        }else{
                            urlImg = Common.captureImage(activity,100,"Back");
                        }
                        break;
                    case 1:
                        Common.pickImage(activity, 123);
                        break;
                }
            }
        });
    }
    /**
     * Does nothing when no app handles ACTION_IMAGE_CAPTURE, so no result and no callback follow.
     */
    private void doTakePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
            File newFile = createTakePhotoFile();
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            Uri contentUri = FileProvider.getUriForFile(activity, "com.evlador.user.fileprovider", newFile);
            // Each camera app that may handle the intent gets write access to the content Uri,
            // which it needs to save the photo there.
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // EXTRA_OUTPUT makes the camera write the image into newFile, so the path is later
            // taken from mCurrentPhotoPath rather than from the result Intent.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            activity.startActivityForResult(takePhotoIntent, 100);
        }
    }
    /**
     * Every capture uses the same take_photo/default_image.jpg in the app's external pictures
     * directory, overwriting the previous photo.
     */
    private File createTakePhotoFile() {
        File imagePath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File file = new File(imagePath, "default_image.jpg");
        mCurrentPhotoPath = file.getPath();
        return file;
    }
    /**
     * Results other than RESULT_OK, and other request codes, are ignored without invoking any
     * callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (Activity.RESULT_OK == resultCode) {
                    String  photoPath="";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoPath=mCurrentPhotoPath;
                    }else{
                        // Below API 24 the path is resolved from urlImg; a Uri that cannot be
                        // resolved reports "error" through the success callback.
                        photoPath = KFileUitl.getRealFilePath(activity,urlImg);
                        if (photoPath == null) {
                            success.invoke("error");
                            return;
                        }
                    }
                    uploadFile(photoPath);
                }
                break;
            case 123:
                if (Activity.RESULT_OK == resultCode) {
                    // The gallery Uri is resolved to a file path; a null path reports "error"
                    // through success instead of uploading.
                    Uri uri = data.getData();
                    String pickedPath = KFileUitl.getRealFilePath(activity, uri);
                    HashMap map = new HashMap();
                    map.put("itemImage", pickedPath);
                    String photoPath = KFileUitl.getRealFilePath(activity, uri);
                    if (photoPath == null) {
                        success.invoke("error");
                        return;
                    }
                    uploadFile(photoPath);
                }
                break;
        }
    }
    // PNG files are uploaded as they are, other images are compressed first
    private void uploadFile(String photoPath ){
        File imageFile = new File(photoPath);
        String fileType=null;
        try {
            // The extension runs from the last dot. "IMG_1.png" gives ".png" and a direct upload,
            // while "a.jpg" gives ".jpg" and compression. A name without a dot makes substring(-1,
            // …) throw; fileType then stays null and the compression path is taken.
            fileType= imageFile.getName().substring (imageFile.getName().lastIndexOf("."),imageFile.getName().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileType!=null&&(fileType.equals(".PNG")||fileType.equals(".png"))){
            RxRequestApi.getInstance().uploadImage(imageFile).subscribe(new ProgressSubscriber<UploadImgResultEntity>(activity) {
                @Override
                public void onNext(UploadImgResultEntity uploadImgResultEntity) {
                    // The uploaded image's URL goes back to the page through the stored success
                    // callback; upload errors are left to ProgressSubscriber.
                    success.invoke(uploadImgResultEntity.getData().getUrl());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }else{
            Luban.with(activity)
                    .load(imageFile)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The compressed file produced by Luban is uploaded, not the original.
                            RxRequestApi.getInstance().uploadImage(file).subscribe(new ProgressSubscriber<UploadImgResultEntity>(activity) {
                                @Override
                                public void onNext(UploadImgResultEntity uploadImgResultEntity) {
                                    success.invoke(uploadImgResultEntity.getData().getUrl());
                                }
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure is only printed, and the page gets no
                            // callback.
                            e.printStackTrace();
                        }
                    }).launch();
        }


    }

    @JSMethod
    public void showToast(String content,final JSCallback success, final JSCallback failure) {
        // Shows content as a toast through ToastUtils, using the page's Activity.
        final Activity activity= (Activity) mWXSDKInstance.getContext();
        ToastUtils.showToast(activity , content);
    }
}
