/* Working replacement for Android-PickerView's listener (not served here), written from this app's
   calls: the date chosen (midnight, default time zone) and the submit view. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
