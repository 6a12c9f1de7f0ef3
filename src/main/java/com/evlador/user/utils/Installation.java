/*
 * Gives one id per install that stays the same across launches. The first call writes a random
 * UUID to a file, and every later call in the same process returns the cached value.
 */
package com.evlador.user.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 本次安装的唯一标识：第一次调用时生成的UUID，保存在应用的files目录
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    public static synchronized String id(Context context) {
        // The method is synchronized, so two threads can't both create the file. Later launches
        // read the existing file, so the id changes only if that file is removed.
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes, "UTF-8");
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, so callers get an exception, never a null
                // id.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
