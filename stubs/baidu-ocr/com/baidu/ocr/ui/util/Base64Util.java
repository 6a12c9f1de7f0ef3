/* Working replacement for the Baidu OCR UI helpers (not served by any registry), written from this
   app's calls: Base64 text of bytes, as the OCR request sends an image. */
package com.baidu.ocr.ui.util;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
