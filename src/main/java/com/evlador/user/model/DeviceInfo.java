/*
 * Mutable holder of two int heights, status and title. Both stay zero until set, so read them only
 * after they have been filled in.
 */
package com.evlador.user.model;

public class DeviceInfo {
    private int statusHeight;
    private int titleHeight;

    public int getStatusHeight() {
        return statusHeight;
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }
}
