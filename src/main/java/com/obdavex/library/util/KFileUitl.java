package com.obdavex.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class KFileUitl {

    /**
     * The file path behind a file:// Uri (or one without scheme), or the media DATA column of a
     * content:// Uri; null when it can't be resolved.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        String column = MediaStore.Images.ImageColumns.DATA;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) return null;
        try {
            int index = cursor.getColumnIndex(column);
            return cursor.moveToFirst() && index > -1 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }
}
