/*
 * Each call starts a new thread that streams the URL into a file under savePath in 4 KB chunks.
 * The listener is then called on that same thread with one path or none, so callers that touch
 * views must switch to the main thread themselves.
 */
package com.evlador.user.sp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 在子线程中把图片下载到指定目录，文件名取自url的最后一段
 */
public class DownLoadUtils {

    public interface DownLoadInterFace {
        /**
         * 下载结束（在下载线程中回调）：成功时为保存的文件路径，失败时为空列表
         */
        void afterDownLoad(ArrayList<String> savePaths);
    }

    public static void downLoad(final String savePath, final DownLoadInterFace downLoadInterFace, final String downLoadUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> savePaths = new ArrayList<>();
                // The name is taken after dropping the query, so "pics/a/b.png?w=200" saves as
                // "b.png"; an existing file with that name is overwritten.
                String path = downLoadUrl.split("\\?")[0];
                File file = new File(savePath, path.substring(path.lastIndexOf("/") + 1));
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(downLoadUrl).openConnection();
                    // Try-with-resources closes both streams before disconnect runs in finally. An
                    // HTTP error status makes getInputStream throw, and that lands in the catch.
                    try (InputStream input = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = input.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    savePaths.add(file.getAbsolutePath());
                } catch (Exception e) {
                    // Any failure removes the partly written file and leaves the list empty, so
                    // the callback still runs exactly once.
                    file.delete();
                }
                downLoadInterFace.afterDownLoad(savePaths);
            }
        }).start();
    }
}
