/*
 * Lets the user replace the account's phone number. The number field is checked before a text or
 * voice verification code is requested, and checked again, together with the entered code, before
 * the change request is sent. Both requests go through RxRequestApi and share the isLoading flag,
 * so while one is in flight, later taps on send or commit send nothing. A successful code request
 * starts a 60-second countdown that disables both code buttons. A successful change opens a dialog
 * whose confirm button sends the user to login and closes the tracked activities.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.AppManager;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ConfirmDialog;

/**
 * 更换手机号码页面
 */

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity itself; toasts, request subscribers and the dialog all use it as their
     * context.
     */
    private Context context = this;

    private ImageView backImg;
    private EditText phoneEdit;
    private ImageView clearPhoneImg;
    private EditText verifyCodeEdit;
    private Button verifyCodeButton;
    private TextView verifyVoiceButton;
    private Button commitButton;

    private boolean isLoading;//是否正在请求服务器
    /**
     * Number read from the field on the latest send or commit tap; initChangeMobile and initVerify
     * send this field rather than re-reading the view, so it must be set just before either is
     * called.
     */
    private String accountStr;

    /**
     * Built on the first successful change and reused afterwards, so a second success only swaps
     * its message.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        backImg = findViewById(R.id.changePhoneUI_backImg);
        phoneEdit = findViewById(R.id.changePhoneUI_phoneEdit);
        clearPhoneImg = findViewById(R.id.changePhoneUI_clearPhoneImg);
        phoneEdit = findViewById(R.id.changePhoneUI_phoneEdit);
        verifyCodeEdit = findViewById(R.id.changePhoneUI_verifyCodeEdit);
        verifyCodeButton = findViewById(R.id.changePhoneUI_verifyCodeButton);
        verifyVoiceButton = findViewById(R.id.changePhoneUI_verifyVoiceButton);
        commitButton = findViewById(R.id.changePhoneUI_commitButton);

        // All five clickable views share onClick, which picks the action by view id.
        backImg.setOnClickListener(this);
        clearPhoneImg.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        verifyVoiceButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changePhoneUI_backImg:
                finishMine();
                break;
            case R.id.changePhoneUI_clearPhoneImg:
                phoneEdit.setText("");
                break;
            case R.id.changePhoneUI_commitButton:
                accountStr = phoneEdit.getText().toString();
                // Emptiness is checked first so the user gets the "enter a number" toast rather
                // than the format one.
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                    return;
                }
                // The only format rule is a length of exactly 11 characters; a 10-character entry
                // is rejected here, while any 11 characters pass.
                if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                    return;
                }
                String verifyCodeStr = verifyCodeEdit.getText().toString();
                if (InputFormatUtils.isEmpty(verifyCodeStr)) {
                    ToastUtils.showToast(context, "请输入验证码!");
                    return;
                }
                // The code is checked only for being non-empty before it is sent.
                initChangeMobile(verifyCodeStr);
                break;
            case R.id.changePhoneUI_verifyCodeButton:
                accountStr = phoneEdit.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                    return;
                }
                if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                    return;
                }
                // The text-code button passes 0 and the voice button passes 1; initVerify forwards
                // the value unchanged as the request type.
                initVerify(0);
                break;
            case R.id.changePhoneUI_verifyVoiceButton:
                accountStr = phoneEdit.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                    return;
                }
                if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                    return;
                }
                initVerify(1);
                break;
        }
    }

    /**
     * 更更换手机号码
     */
    private void initChangeMobile(String code) {
        // If another request is still pending, the tap is dropped without any message.
        if (!isLoading) {
            isLoading = true;
            // Both callbacks clear isLoading, so the flag is reset whether the change succeeds or
            // fails.
            RxRequestApi.getInstance().userChangeMobile(accountStr, code).subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    // The server's message becomes the body text of the success dialog.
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
     * Runs for 60000 ms, ticking every 1000 ms; integer division truncates, so with 42,500 ms left
     * the label reads "42秒". Each tick disables both code buttons, and onFinish re-enables them
     * and restores the label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            verifyCodeButton.setEnabled(false);
            verifyVoiceButton.setEnabled(false);
            verifyCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            verifyCodeButton.setEnabled(true);
            verifyVoiceButton.setEnabled(true);
            verifyCodeButton.setText("验证码");
        }
    };

    /**
     * 发送验证码
     */
    private void initVerify(int type) {
        if (!isLoading) {
            isLoading = true;
            // Sends accountStr and the button's type; the four trailing arguments are passed as
            // empty strings.
            RxRequestApi.getInstance().smsSendLogin(accountStr, type, "", "", "", "").subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context, baseModel.getMessage());
                    // The countdown starts only after a successful reply, so a failed request
                    // leaves both buttons usable at once.
                    countDownTimer.start();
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

    private void openSuccessDialog(String msgStr) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, R.mipmap.dialog_phone, "修改成功", msgStr, "", "知道了", 0, 0);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

                @Override
                public void doConfirm(int statusMode) {
                    confirmDialog.dismiss();
                    //重新登陆
                    IntentHelper.gotoLogin(context);
                    AppManager.getAppManager().finishAllActivity();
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
            confirmDialog.setDescStr(null, null, msgStr, null, null, null,  0);
        // The show call is skipped when the dialog is already visible.
        if (!confirmDialog.isShowing())
            confirmDialog.show();
    }

    /** A countdown still running would tick on the closed screen. */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
