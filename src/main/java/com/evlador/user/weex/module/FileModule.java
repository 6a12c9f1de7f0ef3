/*
 * Weex file helpers that return file contents to script through callbacks. read returns a file's
 * bytes as text. readByData and readImage return Base64, with readImage compressing the image
 * through Luban first. postBase64 uploads a Base64 string through RxRequestApi and returns the
 * uploaded image URL. Every read failure reports the same error object with code 9999.
 */
package com.evlador.user.weex.module;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KLoger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.UploadImgModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FileModule extends WXModule {

    /**
     * Decodes the bytes with the platform default charset, so the file must be text. Any
     * exception, such as a missing file or a null path, is reported through error.
     */
    @JSMethod
    public void read(String path, final JSCallback success, final JSCallback error) {
        JSONObject err = new JSONObject();
        err.put("code", 9999);
        err.put("message", "文件不存在");
        try {
            File file = new File(path);
            InputStream inputFile = new FileInputStream(file);
            // The buffer is sized from available(), which for a local FileInputStream is the
            // number of bytes left in the file.
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            inputFile.close();
            String result = new String(buffer);
            success.invoke(result);
        } catch (Exception e) {
            error.invoke(err);
        }
    }

    @JSMethod
    public void readByData(String path, JSCallback success, JSCallback error) {
        JSONObject err = new JSONObject();
        err.put("code", 9999);
        err.put("message", "文件不存在");
        try {
            File file = new File(path);
            InputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            inputFile.close();
            // Base64.DEFAULT inserts a line break every 76 output characters, so results from
            // large files contain newlines.
            String result = Base64.encodeToString(buffer,Base64.DEFAULT);
            success.invoke(result);
        } catch (Exception e) {
            error.invoke(err);
        }
    }

    /**
     * Compresses the image asynchronously with Luban, then Base64-encodes the compressed file in
     * onSuccess. Compression errors and read errors both reach error with the same object. Both
     * callbacks fire after this method has returned.
     */
    @JSMethod
    public void readImage(String path, final JSCallback success, final JSCallback error) {
        File imageFile = new File(path);
        Luban.with(this.mWXSDKInstance.getContext())
                .load(imageFile)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        JSONObject err = new JSONObject();
                        err.put("code", 9999);
                        err.put("message", "文件不存在");
                        try {
                            InputStream inputFile = new FileInputStream(file);
                            byte[] buffer = new byte[inputFile.available()];
                            inputFile.read(buffer);
                            inputFile.close();
                            String result = Base64.encodeToString(buffer, Base64.DEFAULT);
                            success.invoke(result);
                        } catch (Exception e1) {
                            error.invoke(err);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        JSONObject err = new JSONObject();
                        err.put("code", 9999);
                        err.put("message", "文件不存在");
                        error.invoke(err);
                    }
                }).launch();
    }

    /**
     * Uploads the Base64 string; onNext passes only the URL from the response data to jsCallback.
     * Any failure first runs ProgressSubscriber's own handling in super.onError and then reports
     * the string "error".
     */
    @JSMethod
    public void postBase64(String str, final JSCallback jsCallback, final JSCallback failure) {
        RxRequestApi.getInstance().postBase64(str).subscribe(new ProgressSubscriber<UploadImgModel>(mWXSDKInstance.getContext()) {
            @Override
            public void onNext(UploadImgModel model) {
                KLoger.e("=----成功->>> ");
                jsCallback.invoke(model.getData().getUrl());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                KLoger.e("=----失败->>> " + e.getMessage());
                failure.invoke("error");
            }
        });
    }

}
