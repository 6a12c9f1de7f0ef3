/* Working replacement for RichText's image click listener (not served here), written from this app's
   calls: gets all image urls of the text (an ArrayList, in document order) and the clicked one's index. */
package com.zzhoujay.richtext.callback;

import java.util.List;

public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
