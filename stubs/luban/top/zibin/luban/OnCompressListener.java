/* Working replacement for Luban's listener (not served here), written from this app's calls:
   told on the main thread when compression starts, gives the compressed file or fails. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
