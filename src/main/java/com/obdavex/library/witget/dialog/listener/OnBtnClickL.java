package com.obdavex.library.witget.dialog.listener;

/** A tap on one of NormalDialog's buttons. */
public interface OnBtnClickL {
    void onBtnClick();
}
