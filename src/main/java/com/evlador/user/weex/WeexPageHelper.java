/*
 * Keeps a disk cache of JS bundle files and a catalog that maps bundle file names to version
 * strings, both under the app's external files directory. refreshBundleFile downloads a new
 * catalog on a background thread and deletes cached bundles whose catalog value changed, or
 * empties the cache directory when no catalog exists yet. It then writes the new catalog and saves
 * updateTime. The given handler receives message 1 when the request fails, when any file step
 * fails, and after saving.
 */
package com.evlador.user.weex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.litesuits.common.io.FileUtils;
import com.litesuits.common.utils.MD5Util;
import com.evlador.user.base.BaseApplication;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * WeexPageHelper
 */
public class WeexPageHelper {

    /**
     * The catalog lives in js_bundle and the bundles in js_bundle/files, so cleaning the bundle
     * directory never removes the catalog.
     */
    public static final String BUNDLE_CATALOG_NAME = "catalog";
    public static final String BUNDLE_CATALOG_PATH = "js_bundle";
    public static final String BUNDLE_FILE_PATH = "js_bundle/files";

    /**
     * md5Url
     *
     * @param url url
     * @return String
     */
    public static String md5Url(String url) {
        // Each byte is masked with 255 to get 0 to 255 and written as two lowercase hex digits.
        // For example, byte -1 becomes "ff" and byte 10 becomes "0a", so a 16-byte digest gives 32
        // characters.
        StringBuilder hex = new StringBuilder();
        byte[] digest = MD5Util.md5(url);
        for (byte b : digest) {
            String str = Integer.toHexString(b & 255);
            if (str.length() == 1) {
                str = "0" + str;
            }
            hex.append(str);
        }
        return hex.toString();
    }

    /**
     * getCatalogFile
     *
     * @return File
     */
    public static File getCatalogFile() {
        return new File(BaseApplication.getInstance().getExternalFilesDir(BUNDLE_CATALOG_PATH), BUNDLE_CATALOG_NAME);
    }

    /**
     * getBundleCacheDir
     *
     * @return File
     */
    public static File getBundleCacheDir() {
        return BaseApplication.getInstance().getExternalFilesDir(BUNDLE_FILE_PATH);
    }

    /**
     * getBundleCacheFile
     *
     * @param bundleUrlWithMd5 bundleUrlWithMd5
     * @return File
     */
    public static File getBundleCacheFile(String bundleUrlWithMd5) {
        return new File(BaseApplication.getInstance().getExternalFilesDir(BUNDLE_FILE_PATH), bundleUrlWithMd5);
    }

    /**
     * refreshBundleFile
     *
     * @param context context
     */
    public static void refreshBundleFile(Context context, Handler handler) {


        // Edits are staged here but committed only after the new catalog has been written.
        SharedPreferences defaultSharePreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor edit = defaultSharePreferences.edit();
        RxRequestApi.getInstance()
                .updateJsBundle()
                .subscribe(new ProgressSubscriber<ResponseBody>(context,false) {
                    @Override
                    public void onError(Throwable t) {
                        // A failed request leaves the catalog, the bundles and updateTime
                        // untouched.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onNext(final ResponseBody data) {

                        // Reading the body and the file work run off the subscriber's thread.
                        // handler delivers the message on its own looper.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // If the body can't be read, the catalog and the bundles are left
                                // as they are and message 1 is sent.
                                String jsonData = "{}";
                                try {
                                    // Reads the whole response body into memory at once.
                                    jsonData = data.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(1);
                                    return;
                                }
                                //比较现有bundle.js和返回的catalog
                                try {
                                    JSONObject curJsonObj = JSONObject.parseObject(jsonData);
                                    File catalog = getCatalogFile();
                                    if (catalog.exists()) {
                                        JSONObject localFileJsonObj = JSONObject.parseObject(FileUtils.readFileToString(catalog));
                                        if (localFileJsonObj == null) {
                                            localFileJsonObj = new JSONObject();
                                        }
                                        for (Map.Entry<String, Object> entry : localFileJsonObj.entrySet()) {
                                            // A cached bundle is deleted only when the new catalog
                                            // has the same key with a different value. For
                                            // example, local {"a":"1","b":"2"} against new
                                            // {"a":"3"} deletes a's file but keeps b's, and keys
                                            // found only in the new catalog delete nothing.
                                            if (curJsonObj.getString(entry.getKey()) != null && !TextUtils.equals(curJsonObj.getString(entry.getKey()), entry.getValue().toString())) {
                                                File file = getBundleCacheFile(entry.getKey());
                                                // Only the cached copy is removed; nothing in this
                                                // method downloads a replacement.
                                                file.delete();
                                            }
                                        }
                                    } else {
                                        //如果catalog不存在，可能是首次导入，则需要清空缓存目录
                                        File bundleCacheDir = getBundleCacheDir();
                                        // Without a prior catalog, no cached file can be matched
                                        // to a version, so the whole directory is emptied. The
                                        // directory itself is kept.
                                        if (bundleCacheDir.exists()) {
                                            FileUtils.cleanDirectory(bundleCacheDir);
                                        }
                                    }

                                    // The catalog is written after the deletions. If a step before
                                    // this throws, the old catalog stays and the next run compares
                                    // against it again.
                                    FileUtils.write(catalog, jsonData);
                                    try {
                                        // updateTime is saved only when every step succeeds.
                                        // Message 1 is sent in any case, as on a request error.
                                        edit.putLong("updateTime",System.currentTimeMillis());
                                        edit.commit();
                                        handler.sendEmptyMessage(1);
                                    } catch(Exception e){
                                    }
                                } catch (Exception e) {
                                    // Any parse or file error skips saving updateTime and still
                                    // reports message 1.
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }).start();

                    }
                });
    }
}
