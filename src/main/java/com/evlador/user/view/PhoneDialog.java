/*
 * Shows a phone-verification dialog in one of two forms: mode 0 lets the user type a number, and
 * any other mode shows a fixed number. Every button press, and the answer from the embedded
 * slide-check page, is reported through ClickListenerInterface. In mode 0 the code buttons only
 * reveal the web page and record the channel in getCodeType. The page later calls SlideObject,
 * which sends the channel, the number and the page's tokens to verifyCode or verifyVoice. In other
 * modes the buttons call those methods at once with empty tokens. The listener must be set before
 * any tap or page answer, because each handler calls it directly. The caller starts the 60-second
 * lockout with setCountDownTimer and can send data into the page with setJsCall.
 */
package com.evlador.user.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlador.user.R;

import wendu.dsbridge.DWebView;

/**
 * @Description:手机验证对话框
 */
public class PhoneDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private String titleStr;
    private int mode;
    private String phoneNumber;
    private String commitStr;
    private int type;//按钮展示类型
    /**
     * Shared between onClick and the slide callback. It stays 0 until the voice button is pressed
     * in mode 0, and the last code button pressed decides which listener method the page's answer
     * reaches.
     */
    private int getCodeType=0;//获取资源方式  0 短信 1 语音
    /**
     * Passed through unchanged as actionType to doConfirm.
     */
    private int status;//对应实名认证的状态码

    private ClickListenerInterface clickListenerInterface;//接口回调

    public interface ClickListenerInterface {
        void doConfirm(String mobile, String msgCode, int actionType);

        void doClose();

        void verifyCode(String mobile, String token, String session_id, String sig, String scene);

        void verifyVoice(String mobile, String token, String session_id, String sig, String scene);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 对话框
     *
     * @param context
     * @param titleStr       标题
     * @param mode           0 填写手机号 1 展示手机号
     * @param phoneNumber    手机号
     * @param commitStr      确定按钮文字
     * @param type           按钮显示类型 0 中间确认按钮 1 中间确认按钮，右侧关闭按钮
     * @param status         对应实名认证 三种状态码 实名认证确认手机号
     */
    public PhoneDialog(Context context, String titleStr,int mode, String phoneNumber, String commitStr,int type, int status) {
        // Only stores the arguments. The views exist after onCreate runs init, which happens when
        // the dialog is first created or shown.
        super(context, R.style.mineDialog);
        this.context = context;
        this.titleStr=titleStr;
        this.mode=mode;
        this.phoneNumber=phoneNumber;
        this.commitStr = commitStr;
        this.type=type;
        this.status=status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private TextView titleTx;//标题
    private ImageView clearPhoneImg;//清除编辑
    private TextView phoneTx;//手机号
    private LinearLayout phoneEditLayout;
    private EditText phoneEdit;//修改的手机号
    private EditText verifyCodeEdit;//验证码
    private Button verifyCodeButton;//获取验证码
    private TextView verifyVoiceButton;//语音验证码
    private Button commitButton;//提交按钮
    private ImageView closeButton;
    private DWebView dwebview_code;

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);
        setContentView(view);

        dwebview_code=view.findViewById(R.id.dialog_dwebview_code);

        titleTx=view.findViewById(R.id.phoneDialog_titleTx);
        clearPhoneImg=view.findViewById(R.id.phoneDialog_clearPhoneImg);
        phoneTx=view.findViewById(R.id.phoneDialog_phoneTx);
        phoneEditLayout=view.findViewById(R.id.phoneDialog_phoneEditLayout);
        phoneEdit=view.findViewById(R.id.phoneDialog_phoneEdit);
        verifyCodeEdit=view.findViewById(R.id.phoneDialog_verifyCodeEdit);
        verifyCodeButton=view.findViewById(R.id.phoneDialog_verifyCodeButton);
        verifyVoiceButton=view.findViewById(R.id.phoneDialog_verifyVoiceButton);
        commitButton=view.findViewById(R.id.phoneDialog_sureButton);
        closeButton=view.findViewById(R.id.phoneDialog_closeButton);

        clearPhoneImg.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        verifyVoiceButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        titleTx.setText(titleStr);

        commitButton.setText(commitStr);

        initWebView();

        // Only 0 selects the editable form. Any other value, not just 1, shows phoneNumber as
        // plain text.
        if (mode==0){
            phoneEditLayout.setVisibility(View.VISIBLE);
            phoneTx.setVisibility(View.GONE);
        }else {
            phoneEditLayout.setVisibility(View.GONE);
            phoneTx.setVisibility(View.VISIBLE);
            phoneTx.setText(phoneNumber);
        }

        // Only 0 hides the close icon, and any other type shows it.
        if (type==0){
            closeButton.setVisibility(View.GONE);
        }else {
            closeButton.setVisibility(View.VISIBLE);
        }

        // Sizes the window to 90 percent of the screen width. For example, a 1080-pixel-wide
        // screen gives (int) 972.0 = 972 pixels.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        lp.width = (int) (d.widthPixels * 0.9); // 宽度
        dialogWindow.setAttributes(lp);
    }

    /**
     * 加载网页
     */
    private void initWebView() {
        dwebview_code.setHorizontalScrollBarEnabled(false);//水平不显示
        dwebview_code.setVerticalScrollBarEnabled(false); //垂直不显示
        // 滑动验证结果回调
        dwebview_code.addJavascriptInterface(new SlideObject(),"slideInterface");
        dwebview_code.loadUrl("https://user-api-v3.host.example/code.html");
    }

    /**
     * The page calls getSlideData by the name "slideInterface". WebView runs it on its own
     * background thread, so the result is handed to the UI thread. callData must be a JSON object,
     * and any of session_id, token, sig or scene it lacks comes through as null.
     */
    class SlideObject{

        /**
         * On Android 4.2 and later, only methods carrying this annotation can be called from page
         * script.
         */
        @JavascriptInterface
        public void getSlideData(String callData){
            Log.e("wxy","回调数据对话框:"+callData);
            JSONObject object=JSONObject.parseObject(callData);
            final String session_id=object.getString("session_id");
            final String token=object.getString("token");
            final String sig=object.getString("sig");
            final String scene=object.getString("scene");

            dwebview_code.post(new Runnable() {
                @Override
                public void run() {
                    // The number is read from phoneEdit when the page answers, not when the button
                    // was pressed. If the user edits the field after pressing the button, the
                    // edited number is what gets sent.
                    if (getCodeType==0){//短信
                        if (mode==0){
                            String mobile=phoneEdit.getText().toString();
                            clickListenerInterface.verifyCode(mobile,token,session_id,sig,scene);
                        }else {
                            clickListenerInterface.verifyCode(phoneNumber,token,session_id,sig,scene);
                        }
                    }else {//语音
                        if (mode==0){
                            String mobile=phoneEdit.getText().toString();
                            clickListenerInterface.verifyVoice(mobile,token,session_id,sig,scene);
                        }else {
                            clickListenerInterface.verifyVoice(phoneNumber,token,session_id,sig,scene);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneDialog_clearPhoneImg://清除编辑
                phoneEdit.setText("");//清除输入框内容
                break;
            case R.id.phoneDialog_verifyCodeButton://获取验证码
                // Nothing is sent to the listener yet; the request goes out only after the slide
                // page calls getSlideData. Nothing in this class hides the web view again.
                if (mode == 0) {//不展示手机号状态
                    dwebview_code.setVisibility(View.VISIBLE);
                    getCodeType=0;
                } else {
                    // With a fixed number there is no slide check, so the four token arguments are
                    // empty strings.
                    clickListenerInterface.verifyCode(phoneNumber,"","","","");
                }
                break;
            case R.id.phoneDialog_verifyVoiceButton://语音验证码
                if (mode == 0) {//不展示手机号状态
                    dwebview_code.setVisibility(View.VISIBLE);
                    getCodeType=1;
                } else {
                    clickListenerInterface.verifyVoice(phoneNumber,"","","","");
                }
                break;
            case R.id.phoneDialog_sureButton://确定提交
                // The code is passed as typed. An empty field reaches doConfirm as "", and in mode
                // 0 so does an empty phone field.
                String verifyCodeStr=verifyCodeEdit.getText().toString();
                if (mode == 0) {//不展示手机号状态
                    String phoneStr=phoneEdit.getText().toString();
                    clickListenerInterface.doConfirm(phoneStr,verifyCodeStr,status);
                } else {
                    clickListenerInterface.doConfirm(phoneNumber,verifyCodeStr,status);
                }
                break;
            case R.id.phoneDialog_closeButton://关闭
                clickListenerInterface.doClose();
                break;
        }
    }

    /**
     * 60秒倒计时
     */
    private CountDownTimer countDownTimer=new CountDownTimer(60000,1000) {
        // The timer runs for 60000 ms with a 1000 ms interval. Integer division truncates the
        // label, so 59400 ms left shows 59秒. Each tick disables both buttons, but only the code
        // button's label counts down.
        @Override
        public void onTick(long millisUntilFinished) {
            verifyCodeButton.setEnabled(false);//设置按钮不可用
            verifyVoiceButton.setEnabled(false);
            verifyCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
        @Override
        public void onFinish() {
            verifyCodeButton.setEnabled(true);//设置按钮可用
            verifyVoiceButton.setEnabled(true);
            verifyCodeButton.setText("验证码");
        }
    };

    /**
     * 开始倒计时
     */
    public void setCountDownTimer(){
        // Nothing inside the class starts the timer, so both code buttons stay enabled until a
        // caller invokes this.
        countDownTimer.start();
    }

    public void setJsCall(String data) {
        // 作为JS字符串字面量转义后传入
        dwebview_code.evaluateJavascript("javascript:callJs(" + JSON.toJSONString(String.valueOf(data)) + ")");
    }
}
