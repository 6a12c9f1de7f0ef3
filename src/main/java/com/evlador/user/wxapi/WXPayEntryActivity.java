/*
 * Receives WeChat Pay results routed by the WeChat SDK. Each incoming intent, at creation or on
 * reuse, is handed to the app-wide API object, which calls back onResp. A pay response becomes a
 * broadcast on a fixed action, limited to this app's package, with a result of success, failure or
 * cancel, and then the activity finishes.
 */
package com.evlador.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.evlador.user.base.BaseApplication;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String payAction = "com.evlador.user.wxpay";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
        BaseApplication.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Pay response
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent=new Intent(payAction);
                // Restricting the package limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("result","success");
                sendBroadcast(intent);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                Intent intent=new Intent(payAction);
                intent.setPackage(getPackageName());
                intent.putExtra("result","failure");
                sendBroadcast(intent);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Intent intent=new Intent(payAction);
                intent.setPackage(getPackageName());
                intent.putExtra("result","cancel");
                sendBroadcast(intent);
            }
            // Finishes after any pay response, including error codes outside the three handled
            // ones, which send no broadcast.
            finish();
        }
    }
}
