/*
 * Opens the QR scan screen for a Weex page and returns the scanned code to script. openScan stores
 * the callbacks in fields and starts ScanActivity for a result with request code 18.
 * onActivityResult matches that code and passes the "code" extra to success when the result is OK.
 * For the type "series" it also publishes the calling Weex instance in the static seriesPages map
 * under "obj".
 */
package com.evlador.user.weex.module;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.evlador.user.ui.ScanActivity;
import com.evlador.user.weex.model.WeexPageModel;

import java.util.HashMap;

public class CustomScan extends WXModule {

    /**
     * Rebuilt on every series scan, so it holds only the instance from the latest call.
     */
    public static HashMap<String, WeexPageModel> seriesPages;
    private JSCallback success;
    private JSCallback failure;
    private Activity aty;

    @JSMethod
    public void openScan(JSONObject details, JSCallback success, JSCallback failure) {
        this.success = success;
        this.failure = failure;
        aty = (Activity) mWXSDKInstance.getContext();
        Intent intent = new Intent(aty, ScanActivity.class);
        // details must contain "type"; any value other than "series" starts a single scan.
        if (details.getString("type").equals("series")) {
            intent.putExtra("type", "series");
            seriesPages = new HashMap<>();
            WeexPageModel pageModel = new WeexPageModel();
            pageModel.instance = mWXSDKInstance;
            seriesPages.put("obj", pageModel);
        } else {
            intent.putExtra("type", "once");
        }
        aty.startActivityForResult(intent, 18);
    }

    /**
     * Request code 18 ties this back to openScan; a result other than RESULT_OK calls no callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18: {
                if (resultCode == Activity.RESULT_OK) {
                    String qrCode = data.getStringExtra("code");
                    success.invoke(qrCode);
                }
                break;
            }
        }
    }
}
