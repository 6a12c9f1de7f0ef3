/*
 * Builds a form for an exchange request on the order whose id arrives as the "order_id" intent
 * extra. On start it loads the list of exchange reasons from the server. The user picks a reason
 * in a ChooseDialog, types a description and attaches up to three images taken with the camera or
 * picked from the gallery; each image is compressed with Luban, uploaded, and its returned URL is
 * put into the grid adapter. Commit turns the adapter URLs, reason id and description into a form
 * map and sends it with the order id. On success it posts a refresh event and shows a dialog whose
 * confirm button closes the screen.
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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.library.Common;
import com.obdavex.library.util.KFileUitl;
import com.obdavex.library.witget.dialog.ActionSheetDialog;
import com.obdavex.library.witget.dialog.listener.OnOperItemClickL;
import com.evlador.user.R;
import com.evlador.user.adapter.ImgSelectAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.DialogEntity;
import com.evlador.user.model.DialogListEntity;
import com.evlador.user.model.UploadImgResultEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ChooseDialog;
import com.evlador.user.view.ConfirmDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/*换电
 */
public class ExchangeActivity extends BaseActivity implements View.OnClickListener, ImgSelectAdapter.OnDeleteItemClick, AdapterView.OnItemClickListener {

    /**
     * The activity itself serves as the context for dialogs, toasts and request subscribers.
     */
    private Context context = this;
    /**
     * getStringExtra returns null when the launching intent carries no "order_id" extra, and that
     * null is passed on unchanged to exchangeApply.
     */
    private String order_id;
    private ImageView backImg;
    private LinearLayout reasonLayout;
    private TextView reasonTx;
    private EditText reasonDescEdit;
    private GridView gridView;
    private Button commitButton;
    private List<DialogEntity> reasonList;
    private String reasonID;
    /**
     * Shared by initData and initCommitData, so only one of the two requests runs at a time; a
     * commit tap while reasons are still loading is ignored without a message. Each request's
     * onNext and onError set it back to false.
     */
    private boolean isLoading;
    /**
     * Form fields for exchangeApply: keys images[0]..images[n-1], plus reason and remark.
     */
    private Map<String, String> resultMaps = new HashMap<>();

    //gridView
    private ImgSelectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        order_id = getIntent().getStringExtra("order_id");

        // initView must run before initListener, because initListener attaches listeners and the
        // adapter to the views that initView looks up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        backImg = findViewById(R.id.exchangeUI_backImg);
        reasonLayout = findViewById(R.id.exchangeUI_reasonLayout);
        reasonTx = findViewById(R.id.exchangeUI_reasonTx);
        reasonDescEdit = findViewById(R.id.exchangeUI_reasonDescEdit);
        gridView = findViewById(R.id.exchangeUI_gridView);
        commitButton = findViewById(R.id.exchangeUI_commitButton);
    }


    private void initListener() {
        // The adapter's data list holds the uploaded image URLs; onItemClick,
        // OnItemDeleteClickListeners and uploadFile all read or change that same list.
        mAdapter = new ImgSelectAdapter(ExchangeActivity.this);
        mAdapter.setOnItemClick(this);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(mAdapter);

        backImg.setOnClickListener(this);
        reasonLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    private void initData() {
        if (!isLoading) {
            isLoading = true;
            //换电原因
            RxRequestApi.getInstance().exchangeReasons().subscribe(new ProgressSubscriber<DialogListEntity>(context, true) {
                @Override
                public void onNext(DialogListEntity dialogListEntity) {
                    isLoading = false;
                    // reasonList stays null until this response arrives, and it is the list that
                    // openChooseDialog and its selection handler work on.
                    reasonList = dialogListEntity.getData();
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


    private void initCommitData() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().exchangeApply(order_id, resultMaps).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    // Posts an empty string under the tag "mRefreshOrder", so that subscribers
                    // registered for that tag can reload order data.
                    EventBus.getDefault().post("", "mRefreshOrder");
                    // No title and no cancel text, with statusMode -1; the dialog's confirm
                    // handler finishes this activity, so the user leaves the screen after
                    // acknowledging the server message.
                    openConfirmDialog(R.mipmap.ic_dialog_success, null, baseModel.getMessage(),
                            null, "知道了", 0, -1);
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchangeUI_backImg:
                finishMine();
                break;
            case R.id.exchangeUI_reasonLayout:
                openChooseDialog(reasonList, 0);
                break;
            case R.id.exchangeUI_commitButton:
                // The map is rebuilt on every tap, so images deleted since an earlier attempt are
                // not sent. For example, with two URLs in the adapter the map gets images[0] and
                // images[1].
                resultMaps.clear();
                for (int i = 0; i < mAdapter.getDatas().size(); i++) {
                    resultMaps.put("images[" + i + "]", mAdapter.getDatas().get(i));
                }

                // The reason is checked before the description. Each failed check breaks out of
                // the switch before initCommitData, leaving a partly filled map that the next tap
                // clears.
                if (InputFormatUtils.isEmpty(reasonID)) {
                    ToastUtils.showToast(context, "请选择换电原因");
                    break;
                } else {
                    resultMaps.put("reason", reasonID);
                }

                String reasonDesc = reasonDescEdit.getText().toString();
                if (InputFormatUtils.isEmpty(reasonDesc)) {
                    ToastUtils.showToast(context, "请填写详细问题");
                    break;
                } else {
                    resultMaps.put("remark", reasonDesc);
                }
                initCommitData();
                break;
        }
    }

    /*
  选择弹框
   */
    private ChooseDialog chooseDialog;

    /**
     * The dialog and its listener are created on the first call only; later calls hand the current
     * list and mode to the existing dialog through setData.
     */
    private void openChooseDialog(final List<DialogEntity> entityList, final int statusMode) {
        if (chooseDialog == null) {
            chooseDialog = new ChooseDialog(context, entityList, statusMode);
            chooseDialog.setCanceledOnTouchOutside(false);
            chooseDialog.setOnSelectListener(new ChooseDialog.OnClickSelectListener() {
                @Override
                public void onClick(int position, DialogEntity dialogEntity, int statusMode) {
                    // Mode 0 is the reason picker. It marks exactly the tapped entry as selected,
                    // shows its name, and stores its id, which the commit check requires.
                    switch (statusMode) {
                        case 0:
                            for (int i = 0; i < reasonList.size(); i++) {
                                if (i != position)
                                    reasonList.get(i).setSelected(false);
                                else
                                    reasonList.get(i).setSelected(true);
                            }
                            reasonTx.setText(reasonList.get(position).getName());
                            reasonID = reasonList.get(position).getId();
                            break;
                    }
                    chooseDialog.dismiss();
                }
            });
        } else {
            chooseDialog.setData(entityList, statusMode);
        }
        if (!chooseDialog.isShowing())
            chooseDialog.show();
    }


    /*
     确认操作或者取消操作*/
    private ConfirmDialog confirmDialog;

    /**
     * Reuses one dialog in the same way as openChooseDialog. Confirm closes the dialog and
     * finishes the activity, while cancel and close only dismiss it.
     */
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr, String cancelStr, String commitStr, Integer type, final int statusMode/*弹框id*/) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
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
            confirmDialog.setDescStr(imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
        }
        if (!confirmDialog.isShowing())
            confirmDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void OnItemDeleteClickListeners(int position) {
        // Only the local list changes. On the next commit the remaining URLs are re-indexed from
        // images[0].
        mAdapter.getDatas().remove(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The grid has one extra cell after the images, at position == list size, that adds an
        // image. With two images, positions 0 and 1 open the preview and position 2 opens the
        // source sheet; with three images, tapping position 3 shows the limit toast.
        if (position == mAdapter.getDatas().size()) {
            if (mAdapter.getDatas().size() >= 3) {
                ToastUtils.showToast(context, "最多三张图片!");
            } else {
                imgSheetDialog();
            }
        } else {
            IntentHelper.skipLookImgAty(context, mAdapter.getDatas(), position);
        }
    }

    /*选择图片来源*/
    private void imgSheetDialog() {
        // The order of these items matches the switch cases below: 0 is the camera, 1 is the
        // gallery.
        final String[] stringItems = {"拍照", "从相册选择"};
        final ActionSheetDialog dialog = new ActionSheetDialog(ExchangeActivity.this, stringItems, null);
        dialog.title("选择图片").titleTextSize_SP(14.5f).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        //拍照
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            doTakePhoto();
                        } else {
                            urlImg = Common.captureImage(context, TAKE_PHOTO_CODE/*requestcode*/, "Back"/*图片要保存的名字*/);
                        }

                        break;
                    case 1:
                        //从相册选择
                        Common.pickImage(context, TAKE_GALLERY_CODE /*requestcode*/);
                        break;
                }
            }
        });

    }

    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    private static final int TAKE_PHOTO_CODE = 501;
    private static final int TAKE_GALLERY_CODE = 502;
    /**
     * Set by createTakePhotoFile and read in onActivityResult as the photo's path on API 24 and
     * later.
     */
    private String mCurrentPhotoPath;

    /**
     * 拍照
     */
    private void doTakePhoto() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and no message is shown.
        if (takeIntent.resolveActivity(getPackageManager()) != null) {
            File outputFile = createTakePhotoFile();
            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws.
            Uri photoUri = FileProvider.getUriForFile(this, "com.evlador.user.fileprovider", outputFile);
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(takeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each app that can handle the intent is granted write access, so whichever camera the
            // user picks can write to the content URI.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takeIntent, TAKE_PHOTO_CODE);
        }
    }

    @NonNull
    private File createTakePhotoFile() {
        File picDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo");
        if (!picDir.exists())
            picDir.mkdirs();
        // The file name is fixed, so every capture overwrites the previous photo at the same path.
        File outputFile = new File(picDir, "default_image.jpg");
        mCurrentPhotoPath = outputFile.getPath();
        return outputFile;
    }

    private Uri urlImg;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case TAKE_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath;
                    // The path source must match the branch used when capturing in imgSheetDialog:
                    // the stored file path for the FileProvider route, or a path resolved from
                    // urlImg otherwise.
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
                // Unlike the camera case, a cancelled or failed gallery pick also shows the
                // failure toast.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String imagePath = KFileUitl.getRealFilePath(this, uri);
                    if (imagePath == null) {
                        ToastUtils.showToast(context, "获取图片失败!");
                        break;
                    }
                    uploadFile(imagePath);
                } else {
                    ToastUtils.showToast(context, "获取图片失败!");
                }
                break;
        }
    }

    //鲁班进行图片压缩 进行图片上传
    private void uploadFile(String imagePath) {
        // The image is compressed with Luban and only the compressed file is uploaded. A
        // compression error ends the flow with a message.
        File file = new File(imagePath);
        // Compression and upload run asynchronously. Each picked image starts its own chain and
        // adds its URL to the adapter when its upload returns.
        Luban.with(ExchangeActivity.this)
                .load(file/* 需要压缩的图片 */)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        RxRequestApi.getInstance().uploadImage(file).subscribe(new ProgressSubscriber<UploadImgResultEntity>(context) {
                            @Override
                            public void onNext(UploadImgResultEntity uploadImgResultEntity) {
                                try {
                                    // Inserting at index 0 puts the newest upload first. Any
                                    // exception, such as a response without data, is swallowed,
                                    // and the list stays unchanged.
                                    mAdapter.getDatas().add(0, uploadImgResultEntity.getData().getUrl());
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                ErrorUils.httpError(e, context, null);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure shows the same toast as a failed pick, and nothing
                        // is uploaded.
                        ToastUtils.showToast(context, "获取图片失败!");
                    }
                }).launch();
    }
}
