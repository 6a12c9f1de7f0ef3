/*
 * Edits one user parameter, and only paramsCode 0, the nickname, is handled; 0 is also the default
 * when the extra is missing. The field is prefilled from "resultStr", and the commit button sends
 * the non-empty text as "nickname" through changeUserInfo. On success an EventBus event tagged
 * "mRefreshUserCenter" is posted and a dialog is shown, and confirming that dialog closes the
 * screen. The isLoading flag stops a second commit from starting while one is still in progress.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 更改参数(可更改昵称)
 */
public class ChangeParamsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, kept as a context for toasts, the request subscriber and the dialog
     * inside anonymous listeners.
     */
    private Context context = this;
    private TextView titleName;
    private ImageView backImg;
    private EditText nameEdit;
    private ImageView cleanImg;
    private TextView commitButton;
    private int paramsCode;
    private boolean isLoading;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_param);
        titleName = findViewById(R.id.changeParamsUI_titleName);
        backImg = findViewById(R.id.changeParamsUI_backImg);
        nameEdit = findViewById(R.id.changeParamsUI_editName);
        cleanImg = findViewById(R.id.changeParamsUI_cleanImg);
        commitButton = findViewById(R.id.changeParamsUI_commitButton);

        paramsCode = getIntent().getIntExtra("paramsCode", 0);

        String resultStr = getIntent().getStringExtra("resultStr");
        // For any other code the title and hint keep whatever the layout defines.
        if (paramsCode == 0) {
            titleName.setText("修改昵称");
            nameEdit.setHint("请输入昵称");
        }

        if (!InputFormatUtils.isEmpty(resultStr)) {
            nameEdit.setText(resultStr);
            // Places the cursor after the prefilled text so typing continues at the end.
            nameEdit.setSelection(resultStr.length());
        }

        backImg.setOnClickListener(this);
        cleanImg.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeParamsUI_backImg:
                finishMine();
                break;
            case R.id.changeParamsUI_cleanImg:
                nameEdit.setText("");
                break;
            case R.id.changeParamsUI_commitButton:
                String resultStr = nameEdit.getText().toString();
                // For codes other than 0 a commit press does nothing.
                if (paramsCode == 0) {
                    if (InputFormatUtils.isEmpty(resultStr)) {
                        ToastUtils.showToast(context, "请输入昵称");
                        return;
                    } else {
                        initData(resultStr);
                    }
                }
                break;
        }
    }

    private void initData(String nickName) {
        // A second tap while a request is running is ignored; the flag is cleared in both onNext
        // and onError, so the next tap can send again.
        if (!isLoading) {
            isLoading = true;
            Map<String, String> map = new HashMap<>();
            map.put("nickname", nickName);
            RxRequestApi.getInstance().changeUserInfo(map).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    //更新个人中心个人信息
                    EventBus.getDefault().post("", "mRefreshUserCenter");
                    openSuccessDialog(baseModel.getMessage());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    isLoading = false;
                    // The error goes through the subscriber's own handling first and then through
                    // ErrorUils.httpError.
                    ErrorUils.httpError(e, context, null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 修改成功提示对话框
     */
    private void openSuccessDialog(String msgStr) {
        // The dialog is built once and reused; later successes only replace its message through
        // setDescStr.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, R.mipmap.ic_dialog_success, "", msgStr, "", "知道了", 0, 0);
            // Tapping outside the dialog does not dismiss it, so the user has to use its buttons.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    // Only confirm also closes the screen; cancel and close just dismiss the
                    // dialog and leave the edit screen open.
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
        } else
            confirmDialog.setDescStr(null, null, msgStr, null, null, null, 0);

        // Avoids calling show on a dialog that is already visible when a second success arrives.
        if (!confirmDialog.isShowing())
            confirmDialog.show();
    }
}
