/*
 * Runs the sign-in screen, which offers four ways in: phone plus SMS or voice code, phone plus
 * password, WeChat authorization and Alipay authorization. To send a code, a button shows a
 * captcha page in a DWebView; the page calls SlideObject, and SlideObject hands the result to
 * initVerify, which requests the code and starts a 60-second countdown. A login response's token
 * is stored by setToken, then initUserInfo fetches the profile, saves it with that token and the
 * account, and opens either the map screen or the set-password screen. A WeChat or Alipay answer
 * of "bind mobile" opens a reused PhoneDialog instead. The login, bind, code and profile requests
 * share the isLoading flag, so each callback must clear it before chaining the next request.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.AppManager;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.AuthorizeResultEntity;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.model.UserInfoResultEntity;
import com.evlador.user.model.UserResultEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.AuthWXUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.PayAndAuthUtils;
import com.evlador.user.view.PhoneDialog;
import com.evlador.user.weex.model.WeexPageParams;

import wendu.dsbridge.DWebView;

/**
 * One listener for the whole screen: onCreate registers this activity on every clickable view, and
 * onClick tells them apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The activity itself, used as the Context for toasts, intents, preferences and request
     * subscribers.
     */
    private Context        context          = this;
    private ImageView      closeImg;
    private ImageView      eye_iv;
    private TextView       pwdBtn;
    private EditText       phoneEdit;
    private EditText       pwdPhoneEdit;
    private EditText       verifyCodeEdit;
    private EditText       pwd_et;
    private Button         verifyCodeButton;
    private Button         loginButton;
    private Button         pwdLoginButton;
    private ImageView      clearPhoneImg;
    private ImageView      clearPwdPhoneImg;
    private TextView       verifyVoiceButton;
    private TextView       protocolTx;
    private TextView       privacyTx;
    private ImageView      alipayLoginImg;
    private ImageView      wechatLoginImg;
    /**
     * Set when a login, bind, code or profile request starts and cleared in that request's onNext
     * or onError. While it is true those methods return at once, so a second tap during a request
     * is dropped.
     */
    private boolean        isLoading;
    /**
     * False means the password is masked; the eye icon flips it.
     */
    private boolean        showPwd;
    /**
     * The phone number in use. It starts as the saved account, then each send button, login button
     * or dialog code action overwrites it, so the last one wins. Code requests send to it, and
     * initUserInfo saves it as the account.
     */
    private String         accountStr;
    /**
     * Copied only from a code-login response. initUserInfo skips the set-password screen when it
     * equals 1.
     */
    private int set_password;
    private View pwdLoginView, codeLoginView;
    private WeexPageParams weexPageParams   = null;
    private AuthWXUtils    authWXUtils;

    /**
     * Created on the first "bind mobile" answer and reused for all later ones.
     */
    private PhoneDialog phoneDialog;
    /**
     * True after a password login and false after a code login; WeChat and Alipay logins leave it
     * unchanged. initUserInfo reads it to decide whether the set-password check runs.
     */
    private boolean     loginPwd;
    //微信或支付宝授权返回的标识
    private String      openid;

    /**
     * Finds the views, sends their clicks to onClick, fills the phone field with the saved
     * account, watches the inputs that enable the two login buttons, and starts loading the
     * captcha page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        codeLoginView = findViewById(R.id.view_code);
        pwdLoginView = findViewById(R.id.view_pwd);
        // The code-login view is shown first; the password view keeps its layout visibility until
        // pwd_btn is tapped.
        codeLoginView.setVisibility(View.VISIBLE);

        closeImg = findViewById(R.id.loginUI_closeImg);
        dwebview_code = findViewById(R.id.dwebview_code);
        clearPhoneImg = findViewById(R.id.loginUI_clearPhoneImg);
        clearPwdPhoneImg = findViewById(R.id.loginUI_clearphone2Img);
        phoneEdit = findViewById(R.id.loginUI_phoneEdit);
        pwdPhoneEdit = findViewById(R.id.loginUI_phone);
        verifyCodeEdit = findViewById(R.id.loginUI_verifyCodeEdit);
        pwd_et = findViewById(R.id.loginUI_pwd_et);
        verifyCodeButton = findViewById(R.id.loginUI_verifyCodeButton);
        verifyVoiceButton = findViewById(R.id.loginUI_verifyVoiceButton);
        loginButton = findViewById(R.id.loginUI_loginButton);
        pwdBtn = findViewById(R.id.pwd_btn);
        protocolTx = findViewById(R.id.loginUI_protocolTx);
        privacyTx = findViewById(R.id.loginUI_privacyTx);
        alipayLoginImg = findViewById(R.id.loginUI_alipayLoginImg);
        wechatLoginImg = findViewById(R.id.loginUI_wechatLoginImg);
        eye_iv = findViewById(R.id.loginUI_eye);
        pwdBtn.setOnClickListener(this);
        eye_iv.setOnClickListener(this);
        findViewById(R.id.code_btn).setOnClickListener(this);
        pwdLoginButton = findViewById(R.id.loginUI_login_btn);
        pwdLoginButton.setOnClickListener(this);

        closeImg.setOnClickListener(this);
        clearPhoneImg.setOnClickListener(this);
        clearPwdPhoneImg.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        verifyVoiceButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        protocolTx.setOnClickListener(this);
        alipayLoginImg.setOnClickListener(this);
        wechatLoginImg.setOnClickListener(this);
        privacyTx.setOnClickListener(this);
        findViewById(R.id.forget_pwd_btn).setOnClickListener(this);

        // Runs before the text watchers are attached, so filling in the saved phone does not call
        // textChanage; loginButton keeps its layout state until the user edits a field.
        getUserAccount();

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone field and the code field both drive the code-login button.
                textChanage(true);
            }
        });
        pwdPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password-login phone field and the password field both drive pwdLoginButton.
                textChanage(false);
            }
        });
        pwd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanage(false);
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChanage(true);
            }
        });
        // AuthWXUtils reports WeChat results through mHandler, which is a field initializer and so
        // exists before onCreate runs.
        authWXUtils = new AuthWXUtils(mHandler);
        // Runs last so the captcha page loads in the background while the user types.
        initWebView();
    }

    /**
     * isCodeWay true enables loginButton only when phoneEdit and verifyCodeEdit are both
     * non-blank. False does the same for pwdLoginButton with pwdPhoneEdit and pwd_et. Blank means
     * empty after trim, so spaces alone keep the button disabled.
     */
    private void textChanage(boolean isCodeWay) {
        if (isCodeWay) {
            if (phoneEdit.getText().toString().trim().length() > 0 && verifyCodeEdit.getText().toString().trim().length() > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            if (pwdPhoneEdit.getText().toString().trim().length() > 0 && pwd_et.getText().toString().trim().length() > 0) {
                pwdLoginButton.setEnabled(true);
            } else {
                pwdLoginButton.setEnabled(false);
            }
        }

    }

    /**
     * Registers SlideObject under the name the page script calls and loads the captcha page. A
     * load error sets isError, and the SMS send button reads that flag to decide whether to
     * reload.
     */
    private void initWebView() {
        url = "https://captcha.service.example/code.html";
        dwebview_code.setHorizontalScrollBarEnabled(false);
        dwebview_code.setVerticalScrollBarEnabled(false);
        // The name "slideInterface" must match the object the page's script calls; a different
        // name means getSlideData is never reached.
        dwebview_code.addJavascriptInterface(new SlideObject(), "slideInterface");
        dwebview_code.loadUrl(url);
        dwebview_code.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("wxy", "页面加载完成");
                if (!isError) {
                    isError = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the SMS send button reads this flag; the voice button shows the page as it
                // is.
                isError = true;
                Log.e("wxy", "页面加载失败");
            }
        });
    }

    /**
     * Reads the phone that savePass stored under "account" in the default preferences. With
     * nothing stored it gets the empty default, so the field stays empty.
     */
    private void getUserAccount() {
        accountStr = PreferenceManager.getDefaultSharedPreferences(context).getString("account", "");
        phoneEdit.setText(accountStr);
    }

    /**
     * Each case checks its own inputs and shows a toast on bad input. Nothing reaches the network
     * until the checks pass.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_pwd_btn:
                Intent intent = new Intent(context, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.loginUI_closeImg:
                // When AppManager finds no MapLocActivity among its activities, one is started
                // before this screen finishes, so closing always lands on the map screen.
                if (AppManager.getAppManager().findActivity(MapLocActivity.class) == null) {
                    IntentHelper.gotoMapLoc(this.context);
                }
                finish();
                break;
            case R.id.loginUI_clearPhoneImg:
                phoneEdit.setText("");
                break;
            case R.id.loginUI_clearphone2Img:
                pwdPhoneEdit.setText("");
                break;
            // The phone must be non-empty and exactly 11 characters; only the length is checked.
            // On success the captcha is shown, and codeType 0 makes the code sent after the
            // captcha an SMS.
            case R.id.loginUI_verifyCodeButton:
                accountStr = phoneEdit.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                } else if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                } else {
                    // Reloads only when the last page load failed; a failed reload sets the flag again.
                    if (isError) {
                        isError = false;
                        dwebview_code.loadUrl(url);
                    }
                    dwebview_code.setVisibility(View.VISIBLE);
                    // Each time the captcha is shown, callJs('false') is passed to the page
                    // script; a failed send makes the same call.
                    dwebview_code.evaluateJavascript("javascript:callJs('false')");
                    codeType = 0;
                }
                break;
            case R.id.loginUI_verifyVoiceButton:
                // Same checks as the SMS button, but codeType 1 asks for a voice code. This
                // path does not reload a failed page.
                accountStr = phoneEdit.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                } else if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                } else {
                    dwebview_code.setVisibility(View.VISIBLE);
                    dwebview_code.evaluateJavascript("javascript:callJs('false')");
                    codeType = 1;
                }
                break;
            case R.id.pwd_btn:
                // Switches to password login; the code-login fields keep their text.
                pwdLoginView.setVisibility(View.VISIBLE);
                codeLoginView.setVisibility(View.GONE);
                break;
            case R.id.code_btn:
                // Switches back to code login.
                codeLoginView.setVisibility(View.VISIBLE);
                pwdLoginView.setVisibility(View.GONE);
                break;
            case R.id.loginUI_loginButton:
                // Code login reads phoneEdit while password login reads pwdPhoneEdit. accountStr
                // holds whichever was used last, and that value is saved as the account after
                // login.
                accountStr = phoneEdit.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                } else if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                } else {
                    String verifyCodeStr = verifyCodeEdit.getText().toString();
                    if (InputFormatUtils.isEmpty(verifyCodeStr)) {
                        ToastUtils.showToast(context, "请输入验证码!");
                    } else {
                        // loginPwd is set before the request so that initUserInfo, reached from
                        // the request's callback, takes the code-login branch.
                        loginPwd = false;
                        initLogin(verifyCodeStr);
                    }
                }
                break;
            case R.id.loginUI_login_btn:
                accountStr = pwdPhoneEdit.getText().toString();
                if (InputFormatUtils.isEmpty(accountStr)) {
                    ToastUtils.showToast(context, "请输入手机号码!");
                } else if (accountStr.length() != 11) {
                    ToastUtils.showToast(context, "请输入正确的手机号码!");
                } else {
                    String pwdStr = pwd_et.getText().toString();
                    if (InputFormatUtils.isEmpty(pwdStr)) {
                        ToastUtils.showToast(context, "请输入密码!");
                    } else {
                        loginPwd = true;
                        initPwdLogin(pwdStr);
                    }
                }
                break;
            case R.id.loginUI_protocolTx: // 用户协议
                IntentHelper.gotoWebView(this, "code", "user_login");
                break;
            case R.id.loginUI_privacyTx: // 用户隐私政策
                IntentHelper.gotoWebView(this, "code", "user_privacy");
                break;
            case R.id.loginUI_alipayLoginImg://支付宝授权登录
                // On success the authorization result is stored in openid before the server login
                // is made. Cancel and failure do nothing, so the screen stays as it is.
                PayAndAuthUtils.getInstance().oauthAlipay(LoginActivity.this).setOnPayResultListener(new PayAndAuthUtils.OnPayAndAuthResultListener() {
                    @Override
                    public void succeed(String result) {
                        openid = result;
                        initAlipayLogin();
                    }

                    @Override
                    public void dispose() {
                    }

                    @Override
                    public void failure() {
                    }
                });
                break;
            case R.id.loginUI_wechatLoginImg://微信授权登录
                // The WeChat result comes back later as message 1 on mHandler, which then calls
                // initWechatLogin.
                authWXUtils.authorize();
                break;
            case R.id.loginUI_eye:
                showPwd = !showPwd;
                if (showPwd) {
                    eye_iv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_eye_open));
                    pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // After the transformation method is swapped, setSelection puts the cursor
                    // back after the last character.
                    pwd_et.setSelection(pwd_et.getText().length());
                } else {
                    eye_iv.setImageDrawable(getResources().getDrawable(R.mipmap.icon_eye_close));
                    pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_et.setSelection(pwd_et.getText().length());
                }
                break;
            default:
                break;
        }
    }

    // 登录（获取token）
    private void initLogin(String verifyCodeStr) {
        // Sends the phone and code. In onNext, isLoading is cleared before initUserInfo is called,
        // because initUserInfo returns at once while the flag is true. A null response or one with
        // no data only clears the flag.
        if (isLoading) {
            return;
        }
        isLoading = true;

        RxRequestApi.getInstance().userLogin(accountStr, verifyCodeStr)
                .subscribe(new ProgressSubscriber<UserResultEntity>(context) {
                    @Override
                    public void onNext(UserResultEntity userResultEntity) {
                        isLoading = false;
                        if (userResultEntity != null && userResultEntity.getData() != null) {
                            setToken(userResultEntity.getData().getToken(), accountStr);
                            // Read only here; password and social logins keep whatever value is
                            // already in the field.
                            set_password = userResultEntity.getData().getSet_password();
                            initUserInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                    }
                });
    }

    // 登录（获取token）
    private void initPwdLogin(String pwd) {
        // Same flow as initLogin but through userLogin2 with the password. set_password is not
        // read because initUserInfo skips the set-password check when loginPwd is true.
        if (isLoading) {
            return;
        }
        isLoading = true;

        RxRequestApi.getInstance().userLogin2(accountStr, pwd)
                .subscribe(new ProgressSubscriber<UserResultEntity>(context) {
                    @Override
                    public void onNext(UserResultEntity userResultEntity) {
                        isLoading = false;
                        if (userResultEntity != null && userResultEntity.getData() != null) {
                            setToken(userResultEntity.getData().getToken(), accountStr);
                            initUserInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                    }
                });
    }

    /**
     * The token is set on the singleton, which is then reset, passed to its own setUserInfoVo and
     * saved; initUserInfo later reads the token back with read(). The account is saved only when
     * mobile is non-empty, and the social logins pass null here.
     */
    private void setToken(String token, String mobile) {
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance();
        userInfoEntity.setToken(token);
        UserInfoEntity.getInstance().reset();
        UserInfoEntity.getInstance().setUserInfoVo(userInfoEntity).save();
        if (!InputFormatUtils.isEmpty(mobile)) {
            savePass(mobile);
        }
    }

    /**
     * Logs in with the WeChat openid from mHandler. "bind mobile" opens the phone dialog in mode 1
     * and "home" stores the token and loads the profile. Any other action, or a response without
     * data, only clears isLoading. Errors also go through ErrorUils.httpError.
     */
    private void initWechatLogin() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().wechatLogin(openid)
                .subscribe(new ProgressSubscriber<AuthorizeResultEntity>(context) {
                    @Override
                    public void onNext(AuthorizeResultEntity authorizeResultEntity) {
                        isLoading = false;
                        if (authorizeResultEntity != null && authorizeResultEntity.getData() != null) {
                            if ("bind mobile".equals(authorizeResultEntity.getData().getAction())) {
                                openPhoneDialog(1);
                            } else if ("home".equals(authorizeResultEntity.getData().getAction())) {
                                setToken(authorizeResultEntity.getData().getToken(), null);
                                initUserInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
    }

    /**
     * Binds the dialog's phone and code to the WeChat openid. On success it hides the dialog,
     * stores the token and loads the profile. Because isLoading is shared, a confirm tap while a
     * dialog code request is still running is dropped.
     */
    private void initWechatBind(String phoneStr, String verifyCodeStr) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().wechatMobileBind(openid, phoneStr, verifyCodeStr)
                .subscribe(new ProgressSubscriber<AuthorizeResultEntity>(context) {
                    @Override
                    public void onNext(AuthorizeResultEntity authorizeResultEntity) {
                        isLoading = false;
                        if (authorizeResultEntity != null && authorizeResultEntity.getData() != null) {
                            if (phoneDialog != null && phoneDialog.isShowing()) {
                                phoneDialog.dismiss();
                            }
                            setToken(authorizeResultEntity.getData().getToken(), null);
                            initUserInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
    }

    /**
     * Same as initWechatLogin, but with the Alipay result stored in openid by the alipay click
     * handler, and "bind mobile" opens the dialog in mode 2.
     */
    private void initAlipayLogin() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().alipayLogin(openid)
                .subscribe(new ProgressSubscriber<AuthorizeResultEntity>(context) {
                    @Override
                    public void onNext(AuthorizeResultEntity authorizeResultEntity) {
                        isLoading = false;
                        if (authorizeResultEntity != null && authorizeResultEntity.getData() != null) {
                            if ("bind mobile".equals(authorizeResultEntity.getData().getAction())) {
                                openPhoneDialog(2);
                            } else if ("home".equals(authorizeResultEntity.getData().getAction())) {
                                setToken(authorizeResultEntity.getData().getToken(), null);
                                initUserInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
    }

    /**
     * Same as initWechatBind, but the phone is bound to the Alipay openid through
     * alipayMobileBind.
     */
    private void initAlipayBind(String phoneStr, String verifyCodeStr) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().alipayMobileBind(openid, phoneStr, verifyCodeStr)
                .subscribe(new ProgressSubscriber<AuthorizeResultEntity>(context) {
                    @Override
                    public void onNext(AuthorizeResultEntity authorizeResultEntity) {
                        isLoading = false;
                        if (authorizeResultEntity != null && authorizeResultEntity.getData() != null) {
                            if (phoneDialog != null && phoneDialog.isShowing()) {
                                phoneDialog.dismiss();
                            }
                            setToken(authorizeResultEntity.getData().getToken(), null);
                            initUserInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
    }

    /**
     * Sixty seconds with one-second ticks, started by initVerify only after a send succeeds. Each
     * tick disables both send buttons and shows whole seconds by integer division: 45800 ms left
     * shows 45 followed by the seconds suffix. It only touches views after onCreate has assigned
     * them.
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
     * The captcha page address, set in initWebView and reused when the SMS button reloads after an
     * error.
     */
    private String       url;
    /**
     * Hidden until a send button shows it; its script bridge feeds getSlideData.
     */
    private DWebView     dwebview_code;
    /**
     * True after the captcha page failed to load; the SMS button clears it before reloading.
     */
    private boolean      isError        = false;
    //验证码获取类型 验证码：0，语音：1
    private int          codeType       = 0;

    /** The page calls it on the WebView's bridge thread, so the code is requested on the main thread. */
    class SlideObject {
        /**
         * callData is a JSON object whose four fields are read by key; with fastjson getString, a
         * missing key comes through as null.
         */
        @JavascriptInterface
        public void getSlideData(String callData) {
            Log.e("wxy", "回调数据:" + callData);
            JSONObject object = JSONObject.parseObject(callData);
            final String session_id = object.getString("session_id");
            final String token = object.getString("token");
            final String sig = object.getString("sig");
            final String scene = object.getString("scene");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initVerify(token, session_id, sig, scene);
                }
            });
        }
    }

    /**
     * Sends the code to accountStr, using codeType and the captcha result. The page is told
     * 'true' on success and 'false' on failure.
     */
    public void initVerify(String token, String session_id, String sig, String scene) {

        // The same isLoading guard as the login requests, so a captcha solved during a login
        // request is ignored.
        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().smsSendLogin(accountStr, codeType, token, session_id, sig, scene)
                .subscribe(new ProgressSubscriber<BaseModel>(context) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        isLoading = false;
                        ToastUtils.showToast(context, baseModel.getMessage());
                        // The countdown starts only on success, so after a failed send both
                        // buttons stay usable.
                        countDownTimer.start();
                        dwebview_code.evaluateJavascript("javascript:callJs('true')");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                        dwebview_code.evaluateJavascript("javascript:callJs('false')");
                    }
                });
    }

    /**
     * Makes the same request as initVerify, but the captcha page and the countdown belong to
     * phoneDialog. In this class only the dialog listener calls it, after setting accountStr and
     * codeType, so phoneDialog already exists.
     */
    public void initDialogVerify(String token, String session_id, String sig, String scene) {

        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().smsSendLogin(accountStr, codeType, token, session_id, sig, scene)
                .subscribe(new ProgressSubscriber<BaseModel>(context) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        isLoading = false;
                        ToastUtils.showToast(context, baseModel.getMessage());
                        phoneDialog.setCountDownTimer();
                        phoneDialog.setJsCall("true");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                        phoneDialog.setJsCall("false");
                    }
                });
    }


    /**
     * Fetches the profile, keeps the saved token, saves both and then routes. Password login
     * finishes the tracked activities and opens the map. Code login opens SetPwdActivity with type
     * 0 when the per-phone set_pwd flag is false and set_password is not 1, writing the flag
     * first; otherwise it goes to the map. For example, the first code login with set_password 0
     * opens SetPwdActivity, and the next code login for that phone opens the map.
     */
    private void initUserInfo() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RxRequestApi.getInstance().userInfo()
                .subscribe(new ProgressSubscriber<UserInfoResultEntity>(this.context) {
                    @Override
                    public void onNext(UserInfoResultEntity userInfoResultEntity) {
                        isLoading = false;
                        // The token is captured before reset and set again on the profile-filled
                        // instance, so the saved record holds both.
                        String token = UserInfoEntity.getInstance().read().getToken();
                        UserInfoEntity.getInstance().reset();
                        UserInfoEntity.getInstance().setUserInfoVo(userInfoResultEntity.getData()).setToken(token);
                        UserInfoEntity.getInstance().save();
                        // The accountStr saved here is whichever phone was used last: a login
                        // field, or the dialog's phone after a dialog code request.
                        savePass(accountStr);
                        if (loginPwd) {
                            AppManager.getAppManager().finishAllActivity();
                            IntentHelper.gotoMapLoc(context);
                        } else {
                            boolean hasPwd = KSharedPUtil.readBoolean(context, "set_pwd", accountStr, false);
                            if (!hasPwd && set_password != 1) {
                                KSharedPUtil.write(LoginActivity.this.context, "set_pwd", accountStr, true);
                                Intent intent = new Intent(context, SetPwdActivity.class);
                                intent.putExtra("type", 0);
                                startActivity(intent);
                            } else {
                                AppManager.getAppManager().finishAllActivity();
                                IntentHelper.gotoMapLoc(context);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
        // Sent right after the profile request starts, without touching isLoading, so it runs
        // alongside the profile fetch; its reply is only logged.
        String registrationID = JPushInterface.getRegistrationID(context);
        RxRequestApi.getInstance().setUserPusher(registrationID)
                .subscribe(new ProgressSubscriber<BaseModel>(context) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        Log.i("hahah", baseModel.getMessage());
                    }
                });
        Log.e("bind", "registrationID:" + registrationID);
    }

    /**
     * commit writes synchronously, and getUserAccount reads this key back on the next start to
     * prefill the phone field.
     */
    public void savePass(String accountStr) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("account", accountStr);
        editor.commit();
    }


    /** The sign-in that opened the phone dialog last: 1 WeChat, 2 Alipay. */
    private int phoneMode;

    /**
     * The dialog is built once and then reused. modeType 1 comes from WeChat and 2 from Alipay,
     * kept in phoneMode on each opening: the listener binds through WeChat for 1 and through
     * Alipay for anything else.
     */
    private void openPhoneDialog(int modeType) {
        // Stored on every call, so the listener built on the first opening still binds through the
        // provider that asked last.
        phoneMode = modeType;

        if (phoneDialog == null) {
            // modeType reaches the constructor only when the dialog is first built; later openings
            // change only phoneMode.
            phoneDialog = new PhoneDialog(context, "验证手机", 0, null, "确定", 1, modeType);
            phoneDialog.show();
            phoneDialog.setCancelable(false);
            phoneDialog.setCanceledOnTouchOutside(false);
            phoneDialog.setClicklistener(new PhoneDialog.ClickListenerInterface() {

                @Override
                public void doConfirm(String phoneStr, String verifyCodeStr, int status) {
                    // Same phone checks as the main screen: non-empty and exactly 11 characters,
                    // then a non-empty code.
                    if (InputFormatUtils.isEmpty(phoneStr)) {
                        ToastUtils.showToast(context, "请输入手机号码!");
                    } else if (phoneStr.length() != 11) {
                        ToastUtils.showToast(context, "请输入正确的手机号码!");
                    } else if (InputFormatUtils.isEmpty(verifyCodeStr)) {
                        ToastUtils.showToast(context, "请输入验证码!");
                    } else {
                        if (phoneMode == 1) {
                            initWechatBind(phoneStr, verifyCodeStr);
                        } else {
                            initAlipayBind(phoneStr, verifyCodeStr);
                        }
                    }
                }

                @Override
                public void doClose() {
                    // Clears the WeChat authorization for either phoneMode, then hides the dialog;
                    // openid keeps its value.
                    authWXUtils.removeAuthorize();
                    phoneDialog.dismiss();
                }

                @Override
                public void verifyCode(String phoneStr, String token, String session_id, String sig, String scene) {
                    if (InputFormatUtils.isEmpty(phoneStr)) {
                        ToastUtils.showToast(context, "请输入手机号码!");
                    } else if (phoneStr.length() != 11) {
                        ToastUtils.showToast(context, "请输入正确的手机号码!");
                    } else {
                        // Setting accountStr here sends the code to the dialog's phone, and
                        // initUserInfo later saves that phone as the account.
                        accountStr = phoneStr;
                        codeType = 0;
                        initDialogVerify(token, session_id, sig, scene);
                    }
                }

                @Override
                public void verifyVoice(String phoneStr, String token, String session_id, String sig, String scene) {
                    if (InputFormatUtils.isEmpty(phoneStr)) {
                        ToastUtils.showToast(context, "请输入手机号码!");
                    } else if (phoneStr.length() != 11) {
                        ToastUtils.showToast(context, "请输入正确的手机号码!");
                    } else {
                        accountStr = phoneStr;
                        codeType = 1;
                        initDialogVerify(token, session_id, sig, scene);
                    }
                }

            });
        }
        // Shows the dialog again on later openings; on the first opening it is already showing, so
        // this does nothing.
        if (!phoneDialog.isShowing()) {
            phoneDialog.show();
        }
    }

    // 接收消息
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that created the activity. Message 1 carries the WeChat
        // openid as a String and starts the login; 2 shows a toast; other values are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    openid = (String) msg.obj;
                    initWechatLogin();
                    break;
                case 2:
                    ToastUtils.showToast(context, "取消绑定");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Cancels the countdown before teardown so no tick touches the buttons afterward. It then
     * removes pending messages so a late WeChat result cannot start a login on a finished screen.
     */
    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
