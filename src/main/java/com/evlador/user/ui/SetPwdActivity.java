/*
 * Lets the user set or change the login password; the intent extra "type" chooses the mode, with 0
 * meaning set and any other value meaning change, and the title, back button and submit action all
 * follow it. Both modes check the two fields in the same order and send the same setPwd request.
 * On success, the set mode clears all activities and opens the map location page, and the change
 * mode clears all activities and opens login. A shared watcher keeps the submit button enabled
 * only while both fields hold non-blank text, and isLoading blocks a second request while one is
 * pending.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.AppManager;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;

public class SetPwdActivity extends BaseActivity {

    private ImageView backImg;
    private EditText passwordEt;
    private EditText passwordAgainEt;
    private SetPwdActivity context;
    private Button commitButton;
    private int type;
    private TextView title;
    /**
     * Set before a request is sent and cleared in both onNext and onError, so a failed request
     * does not leave the button inert.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        context = this;
        backImg = findViewById(R.id.backImg);
        passwordEt = findViewById(R.id.password_et);
        passwordAgainEt = findViewById(R.id.password_again_et);
        commitButton = findViewById(R.id.commitButton);
        title = findViewById(R.id.title);
        // A missing extra gives 0, which is the set-password mode.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            title.setText("设置登录密码");
        } else {
            title.setText("修改登录密码");
        }

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In set mode, back clears the whole activity stack and opens the map location
                // page instead of returning to the previous screen.
                if (type == 0) {
                    AppManager.getAppManager().finishAllActivity();
                    IntentHelper.gotoMapLoc(context);
                } else {
                    finishMine();
                }
            }
        });

        // Both fields share one watcher, so editing either one re-evaluates the button.
        passwordAgainEt.addTextChangedListener(watcher);
        passwordEt.addTextChangedListener(watcher);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    setPwd();
                } else {
                    updatePwd();
                }
            }
        });

    }

    /**
     * Values are trimmed before the checks, which run in this order: empty new password, empty
     * confirmation, mismatch. Example: "abc " and "abc" count as equal after trimming.
     */
    private void updatePwd() {
        String password = passwordEt.getText().toString().trim();
        String password_again = passwordAgainEt.getText().toString().trim();
        if (InputFormatUtils.isEmpty(password)) {
            ToastUtils.showToast(context, "请输入新密码!");
        } else if (InputFormatUtils.isEmpty(password_again)) {
            ToastUtils.showToast(context, "请输入确认密码!");
        } else if (!password.equals(password_again)) {
            ToastUtils.showToast(context, "两次密码不一致!");
        } else {
            if (!isLoading) {
                isLoading = true;
                RxRequestApi.getInstance().setPwd(password, password_again).subscribe(new ProgressSubscriber<BaseModel>(context) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        isLoading = false;
                        ToastUtils.showToast(SetPwdActivity.this, baseModel.getMessage());
                        // After a change, every open activity is closed and the user is sent to
                        // login.
                        AppManager.getAppManager().finishAllActivity();
                        IntentHelper.gotoLogin(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                    }
                });
            }

        }
    }

    /**
     * The same checks and request as updatePwd; only the page opened after success differs.
     */
    private void setPwd() {
        String password = passwordEt.getText().toString().trim();
        String password_again = passwordAgainEt.getText().toString().trim();
        if (InputFormatUtils.isEmpty(password)) {
            ToastUtils.showToast(context, "请输入新密码!");
        } else if (InputFormatUtils.isEmpty(password_again)) {
            ToastUtils.showToast(context, "请输入确认密码!");
        } else if (!password.equals(password_again)) {
            ToastUtils.showToast(context, "两次密码不一致!");
        } else {
            if (!isLoading) {
                isLoading = true;
                RxRequestApi.getInstance().setPwd(password, password_again).subscribe(new ProgressSubscriber<BaseModel>(context) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        isLoading = false;
                        ToastUtils.showToast(SetPwdActivity.this, baseModel.getMessage());
                        AppManager.getAppManager().finishAllActivity();
                        IntentHelper.gotoMapLoc(context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                    }
                });
            }

        }
    }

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

    private void textChanage() {
        // Trimmed lengths are used, so fields holding only spaces keep the button disabled.
        if (passwordEt.getText().toString().trim().length() > 0 && passwordAgainEt.getText().toString().trim().length() > 0) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }
}
