/* Stand-in for the JPush push service (an outside service; not served by any registry): written
   from this app's calls, an empty Service that binds to nothing. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
