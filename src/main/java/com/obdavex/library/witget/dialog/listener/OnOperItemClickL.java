package com.obdavex.library.witget.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/** A tap on an item of ActionSheetDialog; position indexes its items. */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
