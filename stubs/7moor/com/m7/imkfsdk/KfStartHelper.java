/* Stand-in for the 7moor customer-service chat (an outside service; not served by any registry):
   written from this app's calls, it opens no chat and only logs the request. */
package com.m7.imkfsdk;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class KfStartHelper {

    public KfStartHelper(AppCompatActivity activity) {
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        Log.i("KfStartHelper", "customer-service chat not available here (" + accessId + ", " + userName + ", " + userId + ")");
    }
}
