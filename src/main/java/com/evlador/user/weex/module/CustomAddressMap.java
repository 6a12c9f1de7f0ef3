/*
 * Opens AddressSelectActivity for a result. When it returns RESULT_OK, the chosen address,
 * latitude and longitude are passed to the page's JS callback as a single pipe-joined string.
 */
package com.evlador.user.weex.module;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.evlador.user.ui.AddressSelectActivity;
import com.evlador.user.weex.model.WeexPageModel;

import java.util.HashMap;

public class CustomAddressMap extends WXModule {
    private JSCallback success;
    private  Activity aty;
      public   static HashMap<String, WeexPageModel> hashMap;


    @JSMethod()
    public void openAddressMap(JSCallback success) {
        // Only the latest callback is kept, so two overlapping calls report both results to the
        // second caller.
        this.success=success;
        aty = (Activity) mWXSDKInstance.getContext();
        Intent intent=new Intent(aty, AddressSelectActivity.class);
        // Request code 1000 must match the case in onActivityResult, or the result is ignored.
        aty.startActivityForResult(intent,1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1000:
                // A cancelled selection produces no callback, so JS gets no reply at all.
                if (resultCode==Activity.RESULT_OK){
                    String locAddress=data.getStringExtra("resultAddress");
                    String latitude=data.getStringExtra("latitude");
                    String longitude=data.getStringExtra("longitude");
                    // Joins the three extras with "|"; e.g. address A, latitude 31.2 and longitude
                    // 121.4 give "A|31.2|121.4", and a missing extra appears as the text "null".
                    success.invoke(locAddress+"|"+latitude+"|"+longitude);
                }
                break;
        }
    }

}
