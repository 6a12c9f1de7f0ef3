/*
 * Resets a forgotten password using a phone number, an SMS or voice verification code, and a new
 * password typed twice. A shared TextWatcher enables the commit button only while all four fields
 * hold non-blank text, and onClick validates the input again before any request. The isLoading
 * flag is shared by the code request and the reset request, so only one of them runs at a time. A
 * successful code request starts a 60-second countdown that locks both code buttons; a successful
 * reset shows the server message and closes the screen.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and used as the Context for toasts and subscribers inside callbacks.
     */
    private ForgetPwdActivity context;

    private EditText phoneEt;
    private EditText verifyCodeEt;
    private EditText password_et;
    private EditText password_again_et;
    private Button codeButton;
    private TextView voiceButton;
    private Button commitButton;

    /**
     * True while a request is in flight and cleared in onNext and onError, so a tap before the
     * reply is ignored rather than queued.
     */
    private boolean isLoading;

    /**
     * Written by onClick just before initVerify runs, because initVerify reads this field rather
     * than a parameter; it must be set first or the code goes to an old number.
     */
    private String accountStr;

    /**
     * One watcher serves all four inputs, so any edit rechecks every field.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textChanage();
        }
    };

    /**
     * Ticks once a second for 60 seconds; at 59000 ms left the label reads 59秒, since integer
     * division drops the milliseconds.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Both buttons are disabled on each tick; the first tick arrives right after start, so
            // they lock at once.
            codeButton.setEnabled(false);
            voiceButton.setEnabled(false);
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores both buttons and the default label so that a new code can be requested.
            codeButton.setEnabled(true);
            voiceButton.setEnabled(true);
            codeButton.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        context = this;
        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneEt = findViewById(R.id.phoneEdit);
        verifyCodeEt = findViewById(R.id.verifyCodeEdit);
        codeButton = findViewById(R.id.changePhoneUI_verifyCodeButton);
        password_again_et = findViewById(R.id.password_again_et);
        password_et = findViewById(R.id.password_et);
        voiceButton = findViewById(R.id.changePhoneUI_verifyVoiceButton);
        commitButton = findViewById(R.id.changePhoneUI_commitButton);

        codeButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        phoneEt.addTextChangedListener(watcher);
        verifyCodeEt.addTextChangedListener(watcher);
        password_et.addTextChangedListener(watcher);
        password_again_et.addTextChangedListener(watcher);

        commitButton.setOnClickListener(this);
    }

    private void textChanage(){
        // Trims before checking, so a field holding only spaces keeps the button disabled; the
        // commit branch of onClick then checks the untrimmed text again.
        if(phoneEt.getText().toString().trim().length() > 0
                && verifyCodeEt.getText().toString().trim().length() > 0
                && password_et.getText().toString().trim().length() > 0
                && password_again_et.getText().toString().trim().length() > 0){
            commitButton.setEnabled(true);
        }
        else {
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Type 0 is sent for the text-message button and 1 for the voice button; otherwise
            // both paths run the same checks.
            case R.id.changePhoneUI_verifyCodeButton:
                accountStr = phoneEt.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(this, "请输入手机号码!");
                    return;
                }
                // Only the length is checked, so any 11-character string passes whether or not it
                // is all digits.
                if (accountStr.length() != 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号码!");
                    return;
                }
                initVerify(0);
                break;
            case R.id.changePhoneUI_verifyVoiceButton:
                accountStr = phoneEt.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(this, "请输入手机号码!");
                    return;
                }
                if (accountStr.length() != 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号码!");
                    return;
                }
                initVerify(1);
                break;
            case R.id.changePhoneUI_commitButton:
                accountStr = phoneEt.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)){
                    ToastUtils.showToast(context , "请输入手机号码!");
                    return;
                }
                if(accountStr.length() != 11){
                    ToastUtils.showToast(context , "请输入正确的手机号码!");
                    return;
                }
                // Checks run in field order and stop at the first failure, so the user sees one
                // toast naming the first missing or wrong field.
                String verifyCodeStr = verifyCodeEt.getText().toString();
                if (InputFormatUtils.isEmpty(verifyCodeStr)){
                    ToastUtils.showToast(context , "请输入验证码!");
                    return;
                }
                String password = password_et.getText().toString();
                if (InputFormatUtils.isEmpty(password)){
                    ToastUtils.showToast(context , "请输入新密码!");
                    return;
                }
                String password_again = password_again_et.getText().toString();
                if (InputFormatUtils.isEmpty(password_again)){
                    ToastUtils.showToast(context , "请输入确认密码!");
                    return;
                }
                // Compared exactly, without trimming, so a trailing space in one field makes the
                // passwords differ.
                if (!password.equals(password_again)){
                    ToastUtils.showToast(context , "两次密码不一致!");
                    return;
                }
                updatePwd(accountStr , verifyCodeStr , password , password_again);
                break;
        }
    }

    private void updatePwd(String accountStr , String verifyCodeStr , String password , String password_again){
        if(!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().forgetPwd(accountStr , verifyCodeStr , password , password_again).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context, baseModel.getMessage());
                    // Closes the screen after success; any running countdown is cancelled in
                    // onDestroy.
                    finishMine();
                }

                @Override
                public void onError(Throwable e) {
                    // Only the subscriber's own error handling runs here, unlike initVerify, which
                    // also passes the error to ErrorUils.
                    super.onError(e);
                    isLoading = false;
                }
            });
        }
    }

    private void initVerify(int type) {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().smsSend(accountStr, type).subscribe(new ProgressSubscriber<BaseModel>(this) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context, baseModel.getMessage());
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves both buttons usable.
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

    /** A countdown still running would tick on the closed screen. */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }
}
