/*
 * Holds the splash cache directory under the app's files directory, the cache file name and the
 * intent value that starts a download.
 */
package com.evlador.user.sp;

import com.evlador.user.base.BaseApplication;

public interface SplashConstants {

    /**
     * 保存启动页信息和下载图片的地址
     */
    String SPLASH_PATH = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/alpha" + "/splash_new";

    //保存splash对象的文件名
    String SPLASH_FILE_NAME = "splash.srr";
    //intentService中传入的key
    String DOWNLOAD_SPLASH = "download_splash";
}
