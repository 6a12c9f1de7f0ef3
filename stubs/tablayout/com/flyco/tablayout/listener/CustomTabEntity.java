/* Working replacement for FlycoTabLayout (not served by any registry), written from this app's
   calls: one tab's title and its selected and unselected icons. */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
