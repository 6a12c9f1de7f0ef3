/* Working replacement for Android-PickerView's listener (not served here), written from this app's
   calls: the indexes chosen in the option columns (0 for a column not shown) and the submit view. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
