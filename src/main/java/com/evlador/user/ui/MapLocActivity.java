/*
 * Hosts the app's three-tab main screen: onCreate builds the home, find and me fragments plus
 * three matching tab entries and hands both lists to a CommonTabLayout, which swaps the fragments
 * inside fl_container. Each creation also starts the splash image download, styles the status bar,
 * reports the install channel through setChannel when it has changed, and asks UpdateManager to
 * check for an update. The back key is intercepted so that leaving needs two presses within two
 * seconds, tracked by the isExit flag and cleared by a delayed Handler task. checkNoticePermision
 * offers a dialog that opens a system settings page when notifications are disabled.
 */
package com.evlador.user.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.view.KeyEvent;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.m7.imkfsdk.utils.StatusBarUtil;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.fragments.FindFragment;
import com.evlador.user.fragments.HomeFragment;
import com.evlador.user.fragments.MeFragmentNew;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.sp.SplashDownLoadService;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.Installation;
import com.evlador.user.utils.UpdateManager;

import java.util.ArrayList;

public class MapLocActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    /**
     * Each entry is an anonymous CustomTabEntity returning a fixed title and a selected and
     * unselected icon resource.
     */
    private CustomTabEntity tabHome,tabFind,tabMe;
    private ArrayList<CustomTabEntity> tabEntitys = new ArrayList<>();

    private HomeFragment homeFragment;
    private FindFragment findFragment;
    private MeFragmentNew meFragment;
    /**
     * Holds the fragments in the same order as tabEntitys, because the tab layout pairs the two
     * lists by index.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * True only during the 2000 ms window after a first back press; onKeyDown reads it to decide
     * between warning and finishing.
     */
    private boolean isExit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashDownLoadService.startDownLoadSplashImage(this,"download_splash");
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_map_loc);
        tabLayout = findViewById(R.id.main_bottom_tab);
        //构建fragment
        homeFragment = new HomeFragment();
        findFragment = new FindFragment();
        meFragment = new MeFragmentNew();
        fragments.add(homeFragment);
        fragments.add(findFragment);
        fragments.add(meFragment);
        //构建标签
        tabHome = new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "首页";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.icon_home_tab_selected;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.icon_home_tab_nor;
            }
        };
        tabFind = new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "发现";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.icon_find_tab_selected;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.icon_find_tab_nor;
            }
        };
        tabMe = new CustomTabEntity() {
            @Override
            public String getTabTitle() {
                return "我的";
            }

            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.icon_person_tab_selected;
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.icon_person_tab_nor;
            }
        };
        tabEntitys.add(tabHome);
        tabEntitys.add(tabFind);
        tabEntitys.add(tabMe);
        // setTabData pairs tabEntitys[i] with fragments[i] and shows the selected fragment in
        // fl_container, so both lists must keep the same length and order; for example, tapping
        // the second tab (index 1) shows findFragment.
        tabLayout.setTabData(tabEntitys,this,R.id.fl_container,fragments);
        //每次进来设置一次渠道号
        setChannel();
        //每次启动时后台判断版本
        UpdateManager.getUpdateManager().checkAppUpdate(this);
    }

    //检查通知权限
    private void checkNoticePermision(){
        // The dialog appears only when the compat check reports notifications as off; otherwise
        // the method does nothing.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()){
            new AlertDialog.Builder(this).setTitle("请手动开启通知权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // API 21 to 25 opens the per-app notification page using the app_package and
                    // app_uid extras; exactly API 19 opens the app details page; every other
                    // level, meaning 26 and above or below 21 other than 19, opens app details
                    // with FLAG_ACTIVITY_NEW_TASK.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivity(intent);
                    } else  if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }else{
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package",getPackageName(),null));
                        startActivity(localIntent);
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog; no settings page is opened.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starting at true means the back key is always consumed, so the default back behaviour
        // never runs and finish is called explicitly on the confirming press.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按了返回键，执行退出确认
            if (isExit) {
                finish();
            } else {
                // Example: a press at 0 s shows the toast and sets isExit; a press at 1.5 s
                // finishes; a press at 2.5 s finds the flag cleared and shows the toast again.
                ToastUtils.showToast(this,"再按一次退出");
                isExit = true;
                // A no-argument Handler posts to the calling thread's looper, here the main
                // thread, so the flag is cleared on the same thread that reads it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
        } else {
            // Keys other than back get the default handling, and its result is returned.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onResume(){
        super.onResume();
    }


    /**
     * Compares the channel from CommonUtils with the one saved under "chancel" in the default
     * SharedPreferences, and saves and reports it only when it is non-empty and different.
     * Example: stored "abc", current "xyz" saves "xyz" and calls downloadCount; the next launch
     * finds them equal and sends nothing.
     */
    private void setChannel(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        String storedChannel = preferences.getString("chancel", "");
        String channel = CommonUtils.getChannel(this);
        //只有本地存储的渠道号和此次渠道号不同时才更新到服务端
        if (!channel.equals("") && !storedChannel.equals(channel)){
            editor.putString("chancel", CommonUtils.getChannel(this));
            // commit writes synchronously and runs before the request is sent, so a later launch
            // with the same channel skips the report whatever the request's outcome.
            editor.commit();
            String id = Installation.id(this);
            // The response body is not used; onNext does nothing with it.
            RxRequestApi.getInstance().downloadCount(channel, id, 1).subscribe(new ProgressSubscriber<BaseModel>(this,false) {
                @Override
                public void onNext(BaseModel emptyModel) {

                }

            });
        }
    }

}
