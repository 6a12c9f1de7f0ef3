/*
 * Keeps a local copy of the startup ad on an IntentService worker. startDownLoadSplashImage stores
 * the caller's Context in a static field and starts the service, and onHandleIntent requests the
 * ads for the saved area. The first ad returned is kept in mScreen. If nothing is cached, or the
 * cached image differs from the new one, the image is downloaded and the ad is then serialized
 * with its saved path. If the server returns no picture, the cache file is deleted. mScreen is
 * shared by the request callback and the download callback.
 */
package com.evlador.user.sp;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdavex.library.util.KLoger;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.BaseModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashDownLoadService extends IntentService {

    public static final int TYPE_ANDROID = 1;

    /**
     * Set by startDownLoadSplashImage and read by the request code, so that method has to run
     * before the service handles an intent.
     */
    private static Context mContext;
    /**
     * Same value as SplashConstants.SPLASH_FILE_NAME; reading, writing and deleting the cache in
     * this class all use this copy.
     */
    private static final String SPLASH_FILE_NAME = "splash.srr";
    private AdEntityNew mScreen;


    public SplashDownLoadService() {
        super("SplashDownLoad");
    }


    /**
     * 开启服务下载图片
     */
    public static void startDownLoadSplashImage(Context context, String type) {
        Intent intent = new Intent(context, SplashDownLoadService.class);
        mContext = context;
        intent.putExtra("service_key", type);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String type = intent.getStringExtra("service_key");
            // Only the DOWNLOAD_SPLASH value starts a request; any other value is ignored.
            if (type.equals(SplashConstants.DOWNLOAD_SPLASH)) {
                loadSplashNetData();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadSplashNetData() {
        KLoger.e("------->>>请求启动页面");
        // The area id comes from shared preferences, with "0" when none is stored.
        String area_id = KSharedPUtil.readString(mContext,"location_info","area_id","0");
        RxRequestApi.getInstance().getAd(area_id,"user_startUp").subscribe(new ProgressSubscriber<BaseModel<List<AdEntityNew>>>(mContext,false) {
            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onNext(BaseModel<List<AdEntityNew>> splashList) {
                KLoger.e("------->>>splash");
                if (splashList != null) {
                    if (splashList.getData() != null && splashList.getData().size()>0){
                        // Only the first entry is used; with an empty or missing list, mScreen
                        // keeps whatever value it already held.
                        mScreen = splashList.getData().get(0);
                    }
                }
                //获取本地的文件（存储的广告信息）判断是否需要下载，如果第一次没有缓存或者前后两张图片不一致就需要下载
                AdEntityNew splashLocal = getSplashLocal();
                //网络中拿到的数据不为空就下载图片，否则删除本地缓存
                if (mScreen != null&&mScreen.getPicture()!=null) {
                    if (splashLocal == null) {
                        KLoger.e("第一次没有缓存进行下载");
                        startDownLoadSplash(SplashConstants.SPLASH_PATH, mScreen.getPicture());
                    } else if (isNeedDownLoad(splashLocal.getSavePath(), mScreen.getPicture())) {
                        KLoger.e("缓存的和网络的不一致进行下载");
                        startDownLoadSplash(SplashConstants.SPLASH_PATH, mScreen.getPicture());
                    }
                } else {
                    KLoger.e("进行删除缓存的启动页面------------------");
                    if (splashLocal!=null){
                        File splashFile=null;
                        try {
                            // getSerializableFile recreates the directory and an empty file if
                            // needed before the delete is tried.
                            splashFile= SerializableUtils.getSerializableFile(SplashConstants.SPLASH_PATH,SPLASH_FILE_NAME);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (splashFile.exists()){
                            splashFile.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * 本地缓存的对象
     */
    private AdEntityNew getSplashLocal(){
        AdEntityNew splash=null;
        try {
            File splashFile = SerializableUtils.getSerializableFile(SplashConstants.SPLASH_PATH, SPLASH_FILE_NAME);
            // readObject returns null for an empty or unreadable file, which the caller treats as
            // no cache.
            splash = (AdEntityNew) SerializableUtils.readObject(splashFile);
        } catch (IOException e) {
            e.printStackTrace();
            KLoger.e("----IO异常>>>");
        }
        return splash;
    }


    /**
     * 判断是否需要下载
     */

    private boolean isNeedDownLoad(String path, String url) {
        boolean needDownLoad;
        KLoger.e("  ----isNeedDownLoad 进行判断 图片一致性——  " + path + "  ---   " + url);
        // No recorded image path means no saved image, so a download is needed.
        if (TextUtils.isEmpty(path)) {
            needDownLoad = true;
        } else {
            File file = new File(path);
            // A recorded path whose file no longer exists also forces a download.
            if (file.exists()) {
                //对比文件名称来确定是否需要重新下载
                if (getImageName(path).hashCode() == getImageName(url).hashCode()) {
                    needDownLoad = false;
                    KLoger.e("  ----比对一致 无需下载+++++++++++++ ");
                } else {
                    needDownLoad = true;
                }
            } else {
                needDownLoad = true;
            }
        }
        return needDownLoad;
    }


    /**
     * 获取图片名称（不含扩展名）
     */
    private String getImageName(String url) {
        String imageName = "";
        if (TextUtils.isEmpty(url)) {
            return imageName;
        }
        // Takes the last path segment and cuts it at its first dot: "a/b/pic.v2.jpg" gives "pic",
        // and a segment without a dot is returned whole.
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        String[] nameParts = fileName.split("\\.");
        imageName = nameParts[0];
        return imageName;
    }

    /**
     * 进行闪屏页面的下载
     */
    private void startDownLoadSplash(String splashPath, String imageUrl) {
        DownLoadUtils.downLoad(splashPath, new DownLoadUtils.DownLoadInterFace() {
            @Override
            public void afterDownLoad(ArrayList<String> savePaths) {
                // One image URL is passed, so exactly one saved path counts as success; any other
                // count is logged as a failure and nothing is written.
                if (savePaths.size() == 1) {
                    KLoger.e("SplashDemo", "闪屏页面下载完成" + savePaths);
                    //当前Splash对象中保存图片路径
                    if (mScreen != null) {
                        mScreen.setSavePath(savePaths.get(0));
                    }
                    //将保存图片地址后的闪屏页面对象写入到文件中
                    SerializableUtils.writeObject(mScreen, SplashConstants.SPLASH_PATH+ "/" + SPLASH_FILE_NAME);
                    return;
                }
                KLoger.e("SplashDemo", "闪屏页面下载失败" + savePaths);
            }
        }, imageUrl);
    }

}
