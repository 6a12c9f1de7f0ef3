/*
 * Runs the launch screen: it fetches bootstrap data, caches the advertised image on external
 * storage, refreshes the stored user, then routes to the next screen. With no network it waits two
 * seconds and calls gotoSkip directly. Online, the bootstrap reply starts DownLoadThread, whose
 * finally block posts to mHandler. The handler stores the image name and path in default
 * preferences and calls initUserInfo, whose request ends in gotoSkip. A failed bootstrap request
 * posts the same message with bootstrapEntity still null, and gotoSkip then opens the first-run
 * screen or the ad screen and finishes this activity.
 */
package com.evlador.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.litesuits.common.assist.Network;
import com.evlador.user.R;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.BootstrapEntity;
import com.evlador.user.model.BootstrapResultEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.model.UserInfoResultEntity;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.functions.Func1;

/**
 * 开屏&广告页 每次启动app时都会进入该界面
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The activity itself, kept as a Context so the anonymous subscribers and helper calls can use
     * it.
     */
    private Context context = this;

    /**
     * Holds the first bootstrap entry from the server, which downLoadImg fills with a name and
     * path; it is still null when offline or when the request fails.
     */
    private BootstrapEntity bootstrapEntity;

    private String imageName;//保存图片的名字
    private String imagePath;//保存图片在本地SD卡的路径

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private long currentTime;   //当前系统时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // If other activities already sit below this one in its task, the app is already running,
        // so this instance closes at once instead of repeating the launch flow.
        if (!isTaskRoot()) {
            finish();
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
            currentTime = System.currentTimeMillis();
            imageName = sharedPreferences.getString("imageName", "");
            imagePath = sharedPreferences.getString("imagePath", "");

            // Offline, the handler path is skipped entirely: no preferences are written,
            // initUserInfo never runs, and gotoSkip receives a null bootstrapEntity.
            if (Network.getConnectedType(this) == Network.NetType.None) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoSkip();
                    }
                }, 2000);
            } else {
                RxRequestApi.getInstance().bootstrap().subscribe(new ProgressSubscriber<BootstrapResultEntity>(context, false) {
                    @Override
                    public void onNext(BootstrapResultEntity bootstrapResultEntity) {
                        // Only the first entry of the returned list is used, and the download then
                        // runs off the main thread.
                        bootstrapEntity = bootstrapResultEntity.getData().get(0);
                        new DownLoadThread().start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Message 2 is the same one the download posts, so a failed bootstrap
                        // still reaches initUserInfo and navigation.
                        mHandler.sendEmptyMessage(2);
                    }
                });
            }

        }
    }

    /**
     * 跳转
     */
    private void gotoSkip() {
        // The key is the current version name, so the first-run screen shows once per installed
        // version: an unseen key defaults to true and is written false and committed before
        // leaving.
        boolean isFirst = sharedPreferences.getBoolean(InputFormatUtils.getVersionName(context), true);
        if (isFirst) {
            editor.putBoolean(InputFormatUtils.getVersionName(context), false);
            editor.commit();
            IntentHelper.gotoFirstLoadAct(context);
        } else {
            IntentHelper.gotoAdAct(context, bootstrapEntity);
        }
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setAdImagePref();
            initUserInfo();
        }
    };

    /**
     * 下载广告页图片
     */
    private class DownLoadThread extends Thread {

        @Override
        public void run() {
            downLoadImg();
        }
    }

    private String adImageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/evlaDor/Image/";

    /**
     * SD卡中下载图片
     */
    @SuppressLint("SimpleDateFormat")
    private void downLoadImg() {
        // Example: a src ending in /img/ad.png gives urlFileName ad.png, which splits into two
        // parts, so photoName is ad.png. ad.v2.png splits into three parts, and a src without a
        // slash skips the block; both leave photoName null.
        String photoUrl = bootstrapEntity.getSrc();
        String photoName = null;
        if (photoUrl.lastIndexOf("/") != -1) {
            String urlFileName = photoUrl.substring(photoUrl.lastIndexOf("/") + 1, photoUrl.length());
            String[] nameArr = urlFileName.split("\\.");
            if (nameArr.length == 2)
                photoName = urlFileName;
        }
        bootstrapEntity.setName(photoName);
        // A null name concatenates as "null", so the path becomes adImageDir + "null".
        bootstrapEntity.setPath(adImageDir + photoName);
        download(photoUrl, photoName);
    }

    private void download(String imageUrl, String imageName) {
        File imageFile = null;
        InputStream input = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            File dir = new File(adImageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = adImageDir + imageName;
            imageFile = new File(path);
            // An image already on disk is treated as cached and not downloaded again; the return
            // still passes through finally, so the handler is notified either way.
            if (imageFile.exists()) {
                Log.e("TEST100", "文件已经存在");
                return;
            }
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            input = conn.getInputStream();
            out = new FileOutputStream(imageFile);
            // Copies the response body in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            if (input != null) {
                input.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // The streams and the connection are closed, and a partly written image deleted: later
            // launches would take it for the cached one. 结果在finally中通知给handler
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                imageFile.delete();
            }
            return;
        } finally {
            // 把结果通知给hander
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * 设置开屏页图片存储信息
     */
    private void setAdImagePref() {
        // Stays null after a failed bootstrap request, and the preferences then keep whatever an
        // earlier launch stored.
        if (null != bootstrapEntity) {
            editor.putString("imageName", bootstrapEntity.getName());
            editor.putString("imagePath", bootstrapEntity.getPath());
            editor.commit();
        }
    }

    /**
     * 初始化查询用户信息
     */
    private void initUserInfo() {
        // A stored token means a signed-in session, so the profile is refreshed and the push
        // registration ID is sent before leaving; success and error both end in gotoSkip.
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        // 先从http查询用户信息
        if (null != userInfoEntity && null != userInfoEntity.getToken()) {
            RxRequestApi.getInstance().userInfo().flatMap(new Func1<UserInfoResultEntity, Observable<BaseModel>>() {
                @Override
                public Observable<BaseModel> call(UserInfoResultEntity userInfoResultEntity) {
                    String pusherId = JPushInterface.getRegistrationID(context);
                    // The token is read before reset clears the stored user, then set on the
                    // profile returned by the server and saved.
                    String token = UserInfoEntity.getInstance().read().getToken();
                    UserInfoEntity.getInstance().reset();
                    UserInfoEntity.getInstance().setUserInfoVo(userInfoResultEntity.getData()).setToken(token);
                    UserInfoEntity.getInstance().save();
                    return RxRequestApi.getInstance().setUserPusher(pusherId);
                }
            }).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {
                    // 上传了极光推送RegisterID后进行后续操作
                    gotoSkip();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    gotoSkip();
                }
            });
        } else {
            // Without a token, the stored user is cleared and navigation happens at once without
            // any request.
            UserInfoEntity.getInstance().reset();
            gotoSkip();
        }
    }
}
