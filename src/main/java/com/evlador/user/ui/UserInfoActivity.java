/*
 * Shows the signed-in user's profile from the locally stored UserInfoEntity and lets the user
 * change avatar, nickname, gender and birthday, and bind or unbind WeChat and Alipay login. Each
 * change is a RxRequestApi call whose success shows the server message or quietly finishes, then
 * posts "mRefreshUserCenter" on EventBus; the screen itself refills from storage only when a
 * "viewRefreshUserInfo" event reaches setViewContent. The avatar path runs from the action sheet
 * to camera or gallery, on to onActivityResult, then into uploadFile, which compresses, uploads
 * and saves the returned URL. The isLoading flag lets one request run at a time, so a call made
 * while one is pending is dropped. WeChat authorization results arrive through mHandler, Alipay
 * results through a listener, and both unbind flows go through one shared confirm dialog.
 */
package com.evlador.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.obdavex.library.Common;
import com.obdavex.library.util.KFileUitl;
import com.obdavex.library.view.RoundImageView;
import com.obdavex.library.witget.dialog.ActionSheetDialog;
import com.obdavex.library.witget.dialog.listener.OnOperItemClickL;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.SexBean;
import com.evlador.user.model.UploadImgResultEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.AuthWXUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.PayAndAuthUtils;
import com.evlador.user.view.ConfirmDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements OnClickListener itself, so a single onClick switch on view id serves every row; each
 * row either opens another screen, opens a picker or dialog, or starts a request.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Captured when the activity is constructed; it is the Context handed to toasts, progress
     * subscribers, Glide and the confirm dialog.
     */
    private Context context = UserInfoActivity.this;
    /**
     * 返回按钮
     */
    private ImageView backImg;
    /**
     * 头像栏、姓名栏
     */
    private LinearLayout headLayout, nameLayout;
    /**
     * 性别栏、年龄栏
     */
    private LinearLayout genderLayout, ageLayout;
    /**
     * 手机号码栏、实名认证栏、微信绑定栏、支付宝支付栏
     */
    private LinearLayout phoneLayout, certificationLayout, wechatLayout, alipayLayout;

    /**
     * 真实头像、性别、年龄文本、手机号码文本、姓名文本、实名认证文本、微信绑定值、支付宝支付值
     */
    private RoundImageView headImg;
    private TextView nameTx, genderTx, ageTx;
    private TextView phoneTx, certificationTx, wechatTx, alipayTx;

    /**
     * 性别
     */
    private List<SexBean> genderList;
    /**
     * 出生日期
     */
    private String birthday;

    /**
     * 基本信息
     */
    private UserInfoEntity userInfoEntity;
    /**
     * 是否加载标志位
     */
    private boolean isLoading;

    /**
     * Built in onCreate with mHandler; that handler treats message 1 as a WeChat uid to bind and
     * message 2 as a cancellation toast.
     */
    private AuthWXUtils authWXUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // If the activity is recreated while the camera app is open, the path saved in
        // onSaveInstanceState is restored here, so onActivityResult on N and later still knows
        // which file the camera wrote.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        }
        // Registered before setViewContent runs, so later "viewRefreshUserInfo" events reach it;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        backImg = findViewById(R.id.userInfoUI_backImg);

        headLayout = findViewById(R.id.userInfoUI_headLayout);
        nameLayout = findViewById(R.id.userInfoUI_nameLayout);
        genderLayout = findViewById(R.id.userInfoUI_genderLayout);
        ageLayout = findViewById(R.id.userInfoUI_ageLayout);
        phoneLayout = findViewById(R.id.userInfoUI_phoneLayout);
        certificationLayout = findViewById(R.id.userInfoUI_certificationLayout);
        wechatLayout = findViewById(R.id.userInfoUI_weChatLayout);
        alipayLayout = findViewById(R.id.userInfoUI_aliPayLayout);

        headImg = findViewById(R.id.userInfoUI_headImg);
        nameTx = findViewById(R.id.userInfoUI_nameTx);
        genderTx = findViewById(R.id.userInfoUI_genderTx);
        phoneTx = findViewById(R.id.userInfoUI_phoneTx);
        certificationTx = findViewById(R.id.userInfoUI_certificationTx);
        wechatTx = findViewById(R.id.userInfoUI_weChatTx);
        alipayTx = findViewById(R.id.userInfoUI_aliPayTx);
        ageTx = findViewById(R.id.userInfoUI_ageTx);

        // The avatar image and the avatar row both listen: a tap on the image opens a viewer, a
        // tap on the row opens the upload sheet.
        backImg.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        headImg.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        certificationLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);

        // The ids are what the server receives as sex, "1" for 男 and "2" for 女; the picker's index
        // 0 and 1 map to them in this order.
        genderList = new ArrayList<>();
        SexBean maleEntity = new SexBean();
        maleEntity.setId("1");
        maleEntity.setName("男");
        SexBean femaleEntity = new SexBean();
        femaleEntity.setId("2");
        femaleEntity.setName("女");
        genderList.add(maleEntity);
        genderList.add(femaleEntity);

        // Fills the views from the stored entity right away; the argument is not read and only
        // fits the subscriber signature.
        setViewContent("");

        // mHandler already exists here, because field initializers run before onCreate.
        authWXUtils = new AuthWXUtils(mHandler);
    }

    /**
     * Sends only the sex field. On failure the label is put back from the cached entity, e.g.
     * stored sex "2" shows 女, while empty or "1" shows 男.
     */
    private void initGenderData(String gender){
        if(!isLoading){
            isLoading=true;
            Map<String,String> map=new HashMap<>();
            map.put("sex",gender);
            RxRequestApi.getInstance().changeUserInfo(map).subscribe(new ProgressSubscriber<BaseModel>(context,false){
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading=false;
                    ToastUtils.showToast(context,baseModel.getMessage());
                    // Success leaves userInfoEntity as it was; the cached copy changes only when
                    // setViewContent runs again.
                    EventBus.getDefault().post("","mRefreshUserCenter");
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    isLoading=false;
                    ErrorUils.httpError(e, context,null);
                    genderTx.setText(InputFormatUtils.isEmpty(userInfoEntity.getSex())?"男":("1".equals(userInfoEntity.getSex())?"男":"女"));
                }
            });
        }
    }


    /**
     * Request codes keep camera, gallery and crop results apart in onActivityResult; 501, 502 and
     * 601 differ from CHANGE_NICKNAME_CODE, which is 101.
     */
    private static final int TAKE_PHOTO_CODE = 501;//相机
    private static final int TAKE_GALLERY_CODE = 502;//相册
    /**
     * Set by createTakePhotoFile and carried across recreation; onActivityResult reads it only on
     * N and later.
     */
    private String mCurrentPhotoPath;
    /**
     * Uri returned by Common.captureImage before N; it is turned into a file path when the camera
     * returns.
     */
    private Uri urlImg;

    private void doTakePhoto() {
        Intent takePhotoIntent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app able to take the intent, nothing happens and no result comes back.
        if (takePhotoIntent.resolveActivity(getPackageManager())!=null){
            File file = createTakePhotoFile();
            // The authority string must equal the provider declared for this app, or getUriForFile
            // throws.
            Uri contentUri = FileProvider.getUriForFile(this,
                    "com.evlador.user.fileprovider", file);
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Each activity that could answer the intent gets write access, because the camera
            // writes the photo straight into this Uri.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // With EXTRA_OUTPUT the camera saves the full image into the file, so the path, not
            // the returned data, locates the photo.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,contentUri);
            startActivityForResult(takePhotoIntent,TAKE_PHOTO_CODE);
        }
    }

    @NonNull
    private File createTakePhotoFile() {
        // The same folder and file name are used every time, so each capture overwrites the
        // previous one before it is compressed and uploaded.
        File photoDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"take_photo");
        if (!photoDir.exists()){
            photoDir.mkdirs();
        }
        File file=new File(photoDir,"default_image.jpg");
        // Recorded before the camera starts, because on return this path is the only way to find
        // the photo.
        mCurrentPhotoPath = file.getPath();
        return file;
    }

    /** The camera may outlive this activity: the photo's path is kept for the recreated one. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handled branch ends either in uploadFile with a local path or in a toast when no
        // path can be had.
        switch (requestCode){
            case TAKE_PHOTO_CODE:                      //相机
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath;
                    // Mirrors imgSheetDialog: N and later went through doTakePhoto and its saved
                    // path, older versions through Common.captureImage and urlImg.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        imagePath = mCurrentPhotoPath;
                    }else{
                        imagePath =KFileUitl.getRealFilePath(this, urlImg);
                        if (imagePath==null){
                            ToastUtils.showToast(context,"获取图片失败,请使用选择相册方式上传!");
                            break;
                        }
                    }
                    uploadFile(imagePath);
                }
                break;
            case TAKE_GALLERY_CODE:                  //相册
                if (resultCode == Activity.RESULT_OK){
                    // data is read only on RESULT_OK; a cancelled pick goes to the else branch and
                    // shows the same failure toast.
                    Uri uri =data.getData();
                    String imagePath =KFileUitl.getRealFilePath(this, uri);
                    if (imagePath==null){
                        ToastUtils.showToast(context,"获取图片失败!");
                        break;
                    }
                    uploadFile(imagePath);
                }else {
                    ToastUtils.showToast(context,"获取图片失败!");
                }
                break;
            case CLIP_PHOTO_CODE:      //裁剪后
                if (resultCode == Activity.RESULT_OK){
                    // A crop result carries its output path in the clipPath extra instead of a
                    // Uri.
                    String clipPhotoPath = data.getStringExtra("clipPath");
                    uploadFile(clipPhotoPath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compresses the picked file with Luban, uploads it, then chains the returned URL into
     * changeUserInfo with flatMap. One subscriber therefore sees errors from either request.
     * isLoading is set before compression starts and cleared on a compression error (with a
     * message), on the final result or on any request error.
     */
    private void uploadFile(String imagePath) {
        // While another request is running the picked photo is dropped without a message.
        if(!isLoading){
            isLoading=true;
            File imageFile = new File(imagePath);
            Luban.with(this).load(imageFile).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    // 压缩开始前调用，可以在方法内启动 loading UI
                }

                @Override
                public void onSuccess(File file) {
                    // 压缩成功后调用，返回压缩后的图片文件
                    RxRequestApi.getInstance().uploadImage(file).flatMap(new Func1<UploadImgResultEntity, Observable<BaseModel>>() {
                        @Override
                        public Observable<BaseModel> call(UploadImgResultEntity entity) {
                            Map<String,String> map=new HashMap<>();
                            // The URL returned by the upload becomes the avatar field of the
                            // profile update, so the avatar changes only after the upload has
                            // succeeded.
                            map.put("avatar",entity.getData().getUrl());
                            return RxRequestApi.getInstance().changeUserInfo(map);
                        }
                    }).subscribe(new ProgressSubscriber<BaseModel>(context) {
                                     @Override
                                     public void onNext(BaseModel baseModel) {
                                         isLoading = false;
                                         ToastUtils.showToast(context, baseModel.getMessage());
                                         EventBus.getDefault().post("", "mRefreshUserCenter");
                                     }

                                     @Override
                                     public void onError(Throwable e) {
                                         super.onError(e);
                                         isLoading = false;
                                         ErrorUils.httpError(e, context, null);
                                     }
                                 }
                    );
                }

                @Override
                public void onError(Throwable e) {
                    // 当压缩过程出现问题时调用
                    isLoading = false;
                    ToastUtils.showToast(context, "图片压缩失败!");
                }
            }).launch();

        }
    }

    /**
     * Sends only the birthday field, whatever showAgeDialog last stored in it.
     */
    private void changeUserInfo(){
        if(!isLoading){
            isLoading=true;
            Map<String,String> map=new HashMap<>();
            map.put("birthday",birthday);
            RxRequestApi.getInstance().changeUserInfo(map).subscribe(new ProgressSubscriber<BaseModel>(context,false){
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading=false;
                    ToastUtils.showToast(context,baseModel.getMessage());
                    EventBus.getDefault().post("","mRefreshUserCenter");
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    isLoading=false;
                    ErrorUils.httpError(e, context,null);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfoUI_ageLayout://出生年月日
                showAgeDialog();
                break;
            case R.id.userInfoUI_backImg://返回按钮
                finishMine();
                break;
            case R.id.userInfoUI_headImg://真实头像
                // Only an existing avatar URL opens the viewer, as a one-item list shown from
                // index 0.
                if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getAvatar())) {
                    ArrayList<String> photoList = new ArrayList<>();
                    photoList.add(userInfoEntity.getAvatar());
                    IntentHelper.skipLookImgAty(context, photoList, 0);
                }
                break;
            case R.id.userInfoUI_weChatLayout://微信绑定
                if (userInfoEntity!= null) {
                    // "1" means already bound, so the tap asks to unbind with statusMode 1; any
                    // other value starts WeChat authorization, whose outcome comes back through
                    // mHandler.
                    if("1".equals(userInfoEntity.getBind_wechat_login())){
                        openConfirmDialog(R.mipmap.ic_dialog_attention,
                                null, "您是否确定解绑微信授权登录","取消","确定",2,1);
                    }else{
                        authWXUtils.authorize();
                    }
                }
                break;
            case R.id.userInfoUI_aliPayLayout://支付宝绑定
                if (userInfoEntity != null) {
                    // Same pattern as WeChat with statusMode 2; a successful authorization hands
                    // its result string to initAlipayLoginBind, while failure and dispose do
                    // nothing.
                    if("1".equals(userInfoEntity.getBind_alipay_login())){
                        openConfirmDialog(R.mipmap.ic_dialog_attention,
                                null, "您否确定解绑支付宝授权登录","取消","确定",2,2);
                    }else{
                        PayAndAuthUtils.getInstance().oauthAlipay(this).setOnPayResultListener(new PayAndAuthUtils.OnPayAndAuthResultListener() {
                            @Override
                            public void succeed(String result) {
                                initAlipayLoginBind(result);
                            }

                            @Override
                            public void failure() {

                            }

                            @Override
                            public void dispose() {

                            }
                        });
                    }
                }
                break;
            case R.id.userInfoUI_headLayout://头像栏
                 imgSheetDialog();
                 break;
            case R.id.userInfoUI_nameLayout://昵称栏
                 // Opens the edit screen with CHANGE_NICKNAME_CODE and the current label as its
                 // start value; onActivityResult has no case for that code, so its result falls to
                 // default.
                 IntentHelper.gotoChangeParamsAct(this,CHANGE_NICKNAME_CODE,0,nameTx.getText().toString());
                 break;
            case R.id.userInfoUI_phoneLayout://手机号码栏
                IntentHelper.gotoMinePhoneAct(context);
                 break;
            case R.id.userInfoUI_genderLayout://性别
                 showSexDialog();
                 break;
            case R.id.userInfoUI_certificationLayout://实名认证栏
                 IntentHelper.gotoVerifiedAct(context);
                 break;
            default:
                break;
        }
    }

    /**
     * 年龄选择器
     */
    private void showAgeDialog() {
        // The chosen date is saved at once through changeUserInfo; ageTx is not touched on this
        // path.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override public void onTimeSelect(Date date, View v) {//选中事件回调
                birthday = getTime(date);
                changeUserInfo();
            }
        })
                .setCancelColor(getResources().getColor(R.color.textColor01))
                .setSubmitColor(getResources().getColor(R.color.textColor01))
                .build();

        pvTime.show();
    }


    private void showSexDialog(){
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Only the first column is used. The label is set before the request returns,
                // unless another request drops this one; a failed save shows the stored gender again.
                if (!isLoading) genderTx.setText(genderList.get(options1).getName());
                initGenderData(genderList.get(options1).getId());
            }
        })
                .setCancelColor(getResources().getColor(R.color.textColor01))
                .setSubmitColor(getResources().getColor(R.color.textColor01))
                .build();
        pvOptions.setPicker(genderList);
        pvOptions.show();
    }

    /**
     * Formats with the default locale and time zone, e.g. 7 March 1990 gives "1990-03-07".
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private static final int CLIP_PHOTO_CODE = 601;//裁剪
    /**
     * 0x65 equals 101, apart from the other request codes.
     */
    public static int CHANGE_NICKNAME_CODE=0x65;

    /**
     * Item 0 takes a photo and item 1 picks from the gallery; both results come back to
     * onActivityResult.
     */
    private void imgSheetDialog() {
        final String[] stringItems = { "拍照", "从相册选择"};
        final ActionSheetDialog dialog=new ActionSheetDialog(this, stringItems, null);
        dialog.title("上传头像")
                .titleTextSize_SP(14.5f)
                .show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position){
                    case 0:
                        // On N and later the FileProvider flow is used; older versions let
                        // Common.captureImage build the Uri, which is kept in urlImg for
                        // onActivityResult.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            doTakePhoto();
                        }else{
                            urlImg = Common.captureImage(UserInfoActivity.this, TAKE_PHOTO_CODE,"Back");
                        }
                        break;
                    case 1:
                        Common.pickImage(context, TAKE_GALLERY_CODE);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Removes messages still queued on the handler, so none of them is handled after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Created on first use and reused; later opens replace its content instead of building a new
     * dialog.
     */
    private ConfirmDialog confirmDialog;

    /**
     * 是否解绑
     * @param statusMode 1:解绑微信授权 2:解绑支付宝授权
     */
    private void openConfirmDialog(Integer imgResources,String titleStr, String descStr, String cancelStr, String commitStr,Integer type, final int statusMode){
        if (confirmDialog ==null){
            confirmDialog =new ConfirmDialog(context,imgResources,titleStr,descStr,cancelStr,commitStr,type,statusMode);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    // statusMode comes back from the dialog: 1 unbinds WeChat and 2 unbinds
                    // Alipay. The dialog closes either way, even when the request is dropped
                    // because another one is running.
                    if(statusMode==1){
                        initWechatLoginCancel();
                    }else if(statusMode==2){
                        initAlipayLoginCancel();
                    }
                    confirmDialog.dismiss();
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
        }else {
            confirmDialog.setDescStr(imgResources,titleStr,descStr,cancelStr,commitStr,type,statusMode);
        }
        // Opening while it is already visible only updates its content.
        if (!confirmDialog.isShowing())
            confirmDialog.show();
    }

    /**
     * Runs from onCreate and whenever an event tagged viewRefreshUserInfo is posted; it reloads
     * the entity from storage, so later checks on userInfoEntity in onClick see the stored values.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "viewRefreshUserInfo" )
    private void setViewContent(String pageType) {
        userInfoEntity = UserInfoEntity.getInstance().read();
        Glide.with(context).load(userInfoEntity.getAvatar()).dontAnimate().placeholder(R.mipmap.ic_person_head_02).into(headImg);
        phoneTx.setText(userInfoEntity.getMobile());
        nameTx.setText(userInfoEntity.getNickname());
        ageTx.setText(userInfoEntity.getAge()+"岁");
        // Empty or "1" shows 男, any other value shows 女.
        genderTx.setText(InputFormatUtils.isEmpty(userInfoEntity.getSex())?"男":("1".equals(userInfoEntity.getSex())?"男":"女"));
        certificationTx.setText(userInfoEntity.getIs_auth_text());
        wechatTx.setText(userInfoEntity.getBind_wechat_login_text());
        alipayTx.setText(userInfoEntity.getBind_alipay_login_text());
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    // msg.obj must be a String; it is passed unchanged as the uid of the bind
                    // request.
                    initWechatLoginBind((String) msg.obj);
                    break;
                case 2:
                    ToastUtils.showToast(context,"取消绑定");
                    break;
            }
        }
    };

    /**
     * The bind and unbind requests share one shape: set isLoading, send, clear the flag on either
     * outcome and post mRefreshUserCenter on success.
     */
    private void initWechatLoginBind(String uid) {
        if(!isLoading){
            isLoading=true;
            RxRequestApi.getInstance().wechatLoginBind(uid).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    // No toast on success, unlike the unbind requests.
                    EventBus.getDefault().post("", "mRefreshUserCenter");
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

    private void initWechatLoginCancel() {
        if(!isLoading){
            isLoading=true;
            RxRequestApi.getInstance().wechatLoginCancel().subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context,baseModel.getMessage());
                    // Only the WeChat unbind also calls removeAuthorize on authWXUtils, and only
                    // after the server has confirmed.
                    authWXUtils.removeAuthorize();
                    EventBus.getDefault().post("", "mRefreshUserCenter");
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
     * uid is the raw result string from the Alipay authorization, forwarded unchanged.
     */
    private void initAlipayLoginBind(String uid) {
        if(!isLoading){
            isLoading=true;
            RxRequestApi.getInstance().alipayLoginBind(uid).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    EventBus.getDefault().post("", "mRefreshUserCenter");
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
     * Reached only from the confirm dialog with statusMode 2.
     */
    private void initAlipayLoginCancel() {
        if(!isLoading){
            isLoading=true;
            RxRequestApi.getInstance().alipayLoginCancel().subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context,baseModel.getMessage());
                    EventBus.getDefault().post("", "mRefreshUserCenter");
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
}
