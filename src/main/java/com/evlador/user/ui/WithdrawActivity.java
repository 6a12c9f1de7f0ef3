/*
 * Lets the user withdraw part of the balance passed as the "totalMoney" intent extra. A text
 * watcher keeps the typed amount at or below that balance and to two decimals. The receiving
 * account type comes back through onActivityResult. Commit checks for a positive amount and a
 * chosen account, then opens a phone dialog where an SMS or voice code is requested; confirming
 * submits amount, account type and code. Both requests share the isLoading flag, and a successful
 * withdrawal posts refresh events on EventBus and finishes the screen.
 */
package com.evlador.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.PhoneDialog;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private Context context = this;
    private ImageView backImg;
    private ImageView cardLayout_bankImg;
    private TextView cardLayout_bankName;
    private TextView cardLayout_cardNo;
    /**
     * Raw balance text from the intent; it is parsed on each edit and copied verbatim by the "all"
     * shortcut.
     */
    private String totalMoneyStr;
    private EditText moneyEdit;
    private TextView allMoneyTx;
    private Button commitButton;
    private LinearLayout addCardLayout;
    private LinearLayout cardLayout;

    /**
     * Request code matched in onActivityResult for the account choice.
     */
    public static final int BANK_CHOOSE_CODE = 102;
    /**
     * 0 means no account chosen and blocks commit; it is set from the result's "accountType"
     * extra, where 2 and 3 each get their own icon and label.
     */
    private int accountType;
    private PhoneDialog phoneDialog;
    /**
     * The user's stored mobile number, read once in onCreate and shown in the dialog; the dialog
     * callbacks take a parameter of the same name that shadows it.
     */
    private String phoneStr;
    /**
     * Shared by the code request and the submit: while either is in flight, calls to both are
     * dropped without notice. It is cleared in onNext and onError.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        backImg = findViewById(R.id.withdrawUI_backImg);
        totalMoneyStr = getIntent().getStringExtra("totalMoney");
        addCardLayout = findViewById(R.id.withdrawUI_addCardLayout);
        cardLayout = findViewById(R.id.withdrawUI_cardLayout);
        cardLayout_bankImg = findViewById(R.id.withdrawUI_cardLayout_bankImg);
        cardLayout_bankName = findViewById(R.id.withdrawUI_cardLayout_bankName);
        cardLayout_cardNo = findViewById(R.id.withdrawUI_cardLayout_cardNo);
        moneyEdit = findViewById(R.id.withdrawUI_moneyEdit);
        allMoneyTx = findViewById(R.id.withdrawUI_allMoneyTx);
        commitButton = findViewById(R.id.withdrawUI_commitButton);

        backImg.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        allMoneyTx.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        phoneStr = UserInfoEntity.getInstance().read().getMobile();

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // The button is enabled whenever the field is non-empty; the click handler does
                // the value checks.
                if (InputFormatUtils.isEmpty(edt.toString())) {
                    commitButton.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                }

                double totalMoney = 0;
                double inputMoney = 0;
                // Both values parse in one try, so an unparsable balance leaves inputMoney at 0
                // too and skips the cap; unparsable input such as "." stays 0.
                try {
                    totalMoney = Double.parseDouble(totalMoneyStr);
                    inputMoney = Double.parseDouble(edt.toString());
                } catch (Exception e) {

                }

                // Over-balance input is replaced with the balance formatted by getPrice; setText
                // re-enters this watcher with the new text.
                if (inputMoney > totalMoney) {
                    //如果输入大于实际拥有值，输入值为实际拥有值
                    String resultMoney = InputFormatUtils.getPrice(totalMoney + "");
                    moneyEdit.setText(resultMoney);
                    moneyEdit.setSelection(resultMoney.length());
                } else {
                    //验证输入小数位数
                    String inputText = edt.toString();
                    int posDot = inputText.indexOf(".");
                    // posDot is -1 with no dot and 0 for a leading dot, and both are left alone.
                    // Otherwise one digit past the second decimal is removed: "12.345" has posDot
                    // 2 and three decimals, so delete(5, 6) gives "12.34". The delete re-enters
                    // the watcher, so a longer pasted fraction is cut one digit per pass.
                    if (posDot <= 0) {
                    } else {
                        if (inputText.length() - posDot - 1 > 2) {
                            edt.delete(posDot + 3, posDot + 4);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BANK_CHOOSE_CODE://选择到账银行卡
                // A cancelled choice keeps the previous account and layout.
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra gives 0, which shows the add-card layout and keeps commit
                    // blocked; values other than 2 and 3 also show that layout but still count as
                    // chosen.
                    accountType = data.getIntExtra("accountType", 0);
                    if (accountType == 2) {
                        addCardLayout.setVisibility(View.GONE);
                        cardLayout.setVisibility(View.VISIBLE);
                        cardLayout_bankImg.setImageResource(R.mipmap.ic_account_alipay);
                        cardLayout_bankName.setText("支付宝");
                        cardLayout_cardNo.setVisibility(View.GONE);
                    } else if (accountType == 3) {
                        addCardLayout.setVisibility(View.GONE);
                        cardLayout.setVisibility(View.VISIBLE);
                        cardLayout_bankImg.setImageResource(R.mipmap.ic_account_wechat);
                        cardLayout_bankName.setText("微信");
                        cardLayout_cardNo.setVisibility(View.GONE);
                    } else {
                        addCardLayout.setVisibility(View.VISIBLE);
                        cardLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdrawUI_backImg:
                finishMine();
                break;
            case R.id.withdrawUI_addCardLayout://添加银行卡
                // Both the add-card row and the chosen-account row open the account screen with
                // the same arguments.
                IntentHelper.gotoAccountAct(WithdrawActivity.this, true);
                break;
            case R.id.withdrawUI_cardLayout://进入银行卡选择
                IntentHelper.gotoAccountAct(WithdrawActivity.this, true);
                break;
            case R.id.withdrawUI_allMoneyTx://输入框全部
                // Fills in the raw balance text, which then passes through the watcher like typed
                // input.
                moneyEdit.setText(totalMoneyStr);
                moneyEdit.setSelection(totalMoneyStr.length());
                break;
            case R.id.withdrawUI_commitButton://提交
                // An empty or unparsable amount counts as 0 and is rejected before the account
                // check.
                double money = 0;
                try {
                    money = Double.parseDouble(moneyEdit.getText().toString());
                } catch (Exception e) {

                }
                if (money <= 0) {
                    ToastUtils.showToast(context, "请输入您需要提现的金额");
                } else {
                    if (accountType == 0) {//未选择账户
                        ToastUtils.showToast(context, "请选择收款账户");
                    } else {
                        openPhoneDialog();
                    }
                }
                break;
        }
    }

    private void openPhoneDialog() {
        // The dialog and its listener are built once and reused; later calls only reshow it when
        // it is hidden.
        if (phoneDialog == null) {
            phoneDialog = new PhoneDialog(this, "当前手机号", 1, phoneStr, "确定", 1, 0);
            phoneDialog.show();
            //点击空白地区不消失
            phoneDialog.setCanceledOnTouchOutside(false);
            phoneDialog.setClicklistener(new PhoneDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(String phoneStr, String verifyCodeStr, int status) {
                    if (InputFormatUtils.isEmpty(verifyCodeStr)) {
                        ToastUtils.showToast(context, "请输入验证码!");
                    } else {
                        //关闭弹窗
                        phoneDialog.dismiss();

                        //提交提现
                        double money = 0;
                        try {
                            money = Double.parseDouble(moneyEdit.getText().toString());
                        } catch (Exception e) {

                        }
                        if (money <= 0) {
                            ToastUtils.showToast(context, "请输入您需要提现的金额");
                        }
                        // The request carries the amount formatted by getPrice, accountType as a
                        // decimal string, and the verification code.
                        Map<String, String> resultMaps = new HashMap<>();
                        resultMaps.put("amount", InputFormatUtils.getPrice(money + ""));
                        resultMaps.put("type", accountType + "");
                        resultMaps.put("code", verifyCodeStr);
                        initWithdraw(resultMaps);
                    }
                }

                @Override
                public void doClose() {
                    phoneDialog.dismiss();
                }

                @Override
                public void verifyCode(String phoneStr, String captchaToken, String captchaSessionId, String captchaSig, String captchaScene) {
                    // phoneStr here is the dialog's value, which must be exactly 11 characters;
                    // the request sends only the verify type, 0 from verifyCode and 1 from
                    // verifyVoice. The captcha arguments are not used.
                    if (InputFormatUtils.isEmpty(phoneStr)) {
                        ToastUtils.showToast(context, "请输入手机号码!");
                    } else if (phoneStr.length() != 11) {
                        ToastUtils.showToast(context, "请输入正确的手机号码!");
                    } else {
                        initVerifyWithdraw(0);
                    }
                }

                @Override
                public void verifyVoice(String phoneStr, String captchaToken, String captchaSessionId, String captchaSig, String captchaScene) {
                    if (InputFormatUtils.isEmpty(phoneStr)) {
                        ToastUtils.showToast(context, "请输入手机号码!");
                    } else if (phoneStr.length() != 11) {
                        ToastUtils.showToast(context, "请输入正确的手机号码!");
                    } else {
                        initVerifyWithdraw(1);
                    }
                }
            });
        }
        if (!phoneDialog.isShowing()) {
            phoneDialog.show();
        }
    }

    private void initVerifyWithdraw(int verify_type) {
        // Ignored while another request is in flight. On success the response message is toasted
        // and the dialog's countdown started; on error the flag is cleared after the base
        // subscriber's handling and ErrorUils reports it.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().smsSendWithdraw(verify_type).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context, baseModel.getMessage());
                    phoneDialog.setCountDownTimer();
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

    private void initWithdraw(Map<String, String> resultMaps) {
        // On success both tag-addressed EventBus posts go out with an empty payload before the
        // screen finishes; on error the flag is cleared so a later submit is accepted.
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().withdrawSubmit(resultMaps).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    isLoading = false;
                    ToastUtils.showToast(context, baseModel.getMessage());

                    //刷新账户和钱包
                    EventBus.getDefault().post("", "mRefreshUserCenter");
                    EventBus.getDefault().post("", "mRefreshWallet");
                    finishMine();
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
