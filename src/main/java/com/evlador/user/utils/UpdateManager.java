/*
 * Checks for a newer app version in the background. checkAppUpdate requests the server's version
 * record and compares it with the installed versionName through isNewer. If the server is ahead
 * and the activity is not finishing, it shows a two-button ConfirmDialog. Confirming opens the
 * server's URL with an ACTION_VIEW intent, while cancel and close only dismiss the dialog. Request
 * errors are swallowed, so a failed check shows nothing.
 */
package com.evlador.user.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.DetectionAppEntity;
import com.evlador.user.model.DetectionAppResultEntity;
import com.evlador.user.view.ConfirmDialog;

/**
 * 版本检测：服务端的版本比当前版本新时提示用户，确认后打开下载地址
 */
public class UpdateManager {

    private static UpdateManager instance;

    private UpdateManager() {
    }

    public static UpdateManager getUpdateManager() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkAppUpdate(final Activity activity) {
        RxRequestApi.getInstance().detectionApp().subscribe(new ProgressSubscriber<DetectionAppResultEntity>(activity, false) {
            @Override
            public void onNext(DetectionAppResultEntity result) {
                DetectionAppEntity app = result.getData();
                // The reply arrives asynchronously, so the activity may already be closing; no
                // dialog is shown in that case.
                if (app != null && !activity.isFinishing()
                        && isNewer(app.getVersion(), InputFormatUtils.getVersionName(activity))) {
                    showUpdateDialog(activity, app);
                }
            }

            @Override
            public void onError(Throwable e) {
                // 后台检测，失败时不提示
            }
        });
    }

    private void showUpdateDialog(final Activity activity, final DetectionAppEntity app) {
        final ConfirmDialog dialog = new ConfirmDialog(activity, null, "发现新版本 V" + app.getVersion(),
                app.getContent(), "以后再说", "立即更新", 2, 0);
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doCancel() {
                dialog.dismiss();
            }

            @Override
            public void doConfirm(int mode) {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
            }

            @Override
            public void doClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 按"."逐段比较版本号，如"1.10.0"比"1.9.2"新
     */
    private static boolean isNewer(String server, String local) {
        if (InputFormatUtils.isEmpty(server)) {
            return false;
        }
        String[] s = server.split("\\.");
        // A null local version becomes "", whose only segment parses as 0, so any server version
        // with a non-zero segment counts as newer.
        String[] l = (local == null ? "" : local).split("\\.");
        // Missing segments count as 0, so "2.0" against "2.0.0" compares 0 with 0 in the third
        // segment and returns false.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? toInt(s[i]) : 0;
            int b = i < l.length ? toInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            // Non-digits are stripped first, so "3-beta" reads as 3. An empty or all-letter
            // segment makes parseInt throw and counts as 0, and so does a segment too large for an
            // int.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
