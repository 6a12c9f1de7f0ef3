/*
 * Holds one shared RichText in a static field that callers set, read and clear; reads return null
 * until set or after clearing.
 */
package com.evlador.user.weex.richtext;

import com.zzhoujay.richtext.RichText;

public class RichTextManager {

    protected static RichText richText = null;

    public static void setInstance(RichText rt) {
        RichTextManager.richText = rt;
    }

    public static RichText getInstance() {
        return richText;
    }

    public static void destroyInstance() {
        richText = null;
    }

}
