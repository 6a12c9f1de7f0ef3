/*
 * Runs a camera decoder and routes each decoded code according to the mode chosen by the caller. A
 * typed-in code from the manual input screen comes back through onActivityResult and takes the
 * same three routes. Decoding restarts on every resume and the camera stops on stop. Series mode
 * relies on the shared CustomScan.seriesPages map being filled before a code arrives, and that map
 * is cleared when this screen is destroyed.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.model.WeexPageModel;
import com.evlador.user.weex.model.WeexPageParams;
import com.evlador.user.weex.module.CustomScan;

import java.util.HashMap;
import java.util.Map;

/**
 * Scanner screen. The "type" extra decides what happens to a code: "once" returns it to the
 * caller, "series" pushes it to the weex page held in CustomScan.seriesPages and keeps scanning, and
 * "main" opens the lease detail page.
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    /**
     * onActivityResult acts only on results with this request code and ignores every other request
     * code.
     */
    public static final int SCAN_INPUT_CODE = 0x10b;

    private Context context = this;

    private ImageView backImg;
    private TextView lightPowerBtn, inputCodeBtn;
    /**
     * lightOn records whether the flashlight is currently on, so that one button can toggle it.
     */
    private boolean lightOn, isLoading;
    private String typeMode;
    private Map<String, String> scanMaps;
    private ZXingView mZXingView;
    /**
     * These parameters are rebuilt on each "main" dispatch, before the lease page is opened.
     */
    private WeexPageParams weexPageParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Both handlers compare this value with equals, so the "type" extra must be present. A
        // value other than "once", "series" or "main" makes a decoded code do nothing beyond
        // vibrating.
        typeMode = getIntent().getStringExtra("type");
        backImg = findViewById(R.id.scanUI_backImg);
        lightPowerBtn = findViewById(R.id.scanUI_lightPowerBtn);
        inputCodeBtn = findViewById(R.id.scanUI_inputCodeBtn);
        mZXingView = findViewById(R.id.scanUI_zXingView);
        backImg.setOnClickListener(this);
        lightPowerBtn.setOnClickListener(this);
        inputCodeBtn.setOnClickListener(this);
        mZXingView.setDelegate(this);
        scanMaps = new HashMap<>();
    }

    @Override
    protected void onResume() {
        // Running this on every resume restarts detection after returning from the manual input
        // screen or from the background, because onStop turns the camera off.
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
        super.onResume();
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        CustomScan.seriesPages = null;//相机关闭时候将Callback置为空
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 ms pulse confirms a successful decode before the code is routed.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanUI_backImg: {
                finishMine();
                break;
            }
            case R.id.scanUI_lightPowerBtn: {
                Drawable drawable;
                // Each press flips lightOn and swaps the icon and label. The label always names
                // the next action, so it reads "关闭闪光灯" while the light is on.
                if (!lightOn) {
                    lightOn = true;
                    mZXingView.openFlashlight();
                    drawable = getResources().getDrawable(R.mipmap.ic_scan_on_light);
                    lightPowerBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    lightPowerBtn.setText("关闭闪光灯");
                } else {
                    lightOn = false;
                    mZXingView.closeFlashlight();
                    drawable = getResources().getDrawable(R.mipmap.ic_scan_off_light);
                    lightPowerBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    lightPowerBtn.setText("打开闪光灯");
                }
                break;
            }
            case R.id.scanUI_inputCodeBtn: {
                IntentHelper.gotoInputCodeAct(this);
                break;
            }
            default:break;
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // In "once" mode the code goes back to the caller in the "code" extra with RESULT_OK, and
        // this screen closes.
        if (typeMode.equals("once")) {
            Intent data = new Intent();
            data.putExtra("code", result);
            setResult(RESULT_OK, data);
            finishMine();
        } else if (typeMode.equals("series")) {
            // seriesPages must be non-null and must hold a page under "obj" at this point.
            // onDestroy sets the map to null.
            WeexPageModel weex = CustomScan.seriesPages.get("obj");
            HashMap<String, Object> data = new HashMap<>();
            data.put("QrCode", result);
            // The weex page receives the global event "scanBack" with the payload {"QrCode":
            // result}, and this screen stays open.
            weex.getInstance().fireGlobalEventCallback("scanBack", data);
        } else if (typeMode.equals("main")) {
            // The lease page query becomes {"Qrcode": code, "from": "1"}. This key differs in case
            // from the "QrCode" key used in series events.
            JSONObject params = new JSONObject();
            params.put("Qrcode", result);
            params.put("from", "1");
            weexPageParams = new WeexPageParams();
            weexPageParams.setName("leaseDetail");
            weexPageParams.setTitle("租赁详情");
            weexPageParams.setQuery(params);
            weexPageParams.setBar("0");
            weexPageParams.setUrl("https://weex.example/app/leaseDetail/index.weex");
            IntentHelper.gotoWeexPage(context, weexPageParams);

            // The scanner closes after the lease page is launched.
            finishMine();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(context, "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_INPUT_CODE: {
                if (resultCode == RESULT_OK) {
                    // A code typed by hand arrives in the "battery" extra, not in "code". When the
                    // result is RESULT_OK, data is expected to be non-null.
                    String batteryCode = data.getStringExtra("battery");
                    // These branches repeat the three routes of onScanQRCodeSuccess, without the
                    // vibration.
                    if (typeMode.equals("once")) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("code", batteryCode);
                        setResult(RESULT_OK, resultIntent);
                        finishMine();
                    } else if (typeMode.equals("series")) {
                        WeexPageModel weex = CustomScan.seriesPages.get("obj");
                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("QrCode", batteryCode);
                        weex.getInstance().fireGlobalEventCallback("scanBack", eventData);
                    } else if (typeMode.equals("main")) {
                        JSONObject params = new JSONObject();
                        params.put("Qrcode", batteryCode);
                        params.put("from", "1");
                        weexPageParams = new WeexPageParams();
                        weexPageParams.setName("leaseDetail");
                        weexPageParams.setTitle("租赁详情");
                        weexPageParams.setBar("0");
                        weexPageParams.setQuery(params);
                        weexPageParams.setUrl("https://weex.example/app/leaseDetail/index.weex");
                        IntentHelper.gotoWeexPage(context, weexPageParams);

                        finishMine();
                    }
                }
                break;
            }
            default:break;
        }
    }

}
