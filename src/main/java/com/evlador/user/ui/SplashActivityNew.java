/*
 * Shows a splash advert read from a serialized file and counts down before opening the map screen.
 * A first launch of the current version instead opens the first-run screen and closes. Otherwise,
 * when this is the task's root, a profile refresh starts whose result nothing here waits on. With
 * a stored advert, Glide loads its saved image and a 3.4 s timer updates the skip button before
 * jumping; without one, the button is hidden and the jump comes after three seconds. Tapping the
 * image hands the advert's action to ReceiverHelper, and tapping skip cancels the timer and leaves
 * at once.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.m7.imkfsdk.utils.StatusBarUtil;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.jpush.ReceiverHelper;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.model.UserInfoResultEntity;
import com.evlador.user.sp.SerializableUtils;
import com.evlador.user.sp.SplashConstants;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;

public class SplashActivityNew extends BaseActivity implements View.OnClickListener {

    private Context context = this;
    private ImageView splash_iv;
    private Button adJumpBtn;

    /**
     * The advert loaded by getLocalSplash, or null when no file could be read; onClick reads it
     * too.
     */
    private AdEntityNew mSplash;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private boolean clickBg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        StatusBarUtil.setTransparentForImageView(this, null);
        splash_iv = findViewById(R.id.splash_iv);
        adJumpBtn = findViewById(R.id.sp_jump_btn);
        adJumpBtn.setOnClickListener(this);
        splash_iv.setOnClickListener(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        // The per-version first-run check runs before the task-root check, so a first launch opens
        // the first-run screen even when started on top of a running task.
        boolean isFirst = sharedPreferences.getBoolean(InputFormatUtils.getVersionName(context), true);
        if (isFirst) {
            editor.putBoolean(InputFormatUtils.getVersionName(context), false);
            editor.commit();
            IntentHelper.gotoFirstLoadAct(context);
            finish();
        } else {
            // Finishes when opened on top of an existing task, so a running app is not restarted.
            if (!isTaskRoot()) {
                finish();
            } else {
                initUserInfo();
                showSplash();
            }
        }
    }

    private void showSplash() {
        // Reads the file synchronously on the main thread; any IOException is printed and treated
        // as no advert.
        mSplash = getLocalSplash();
        if (mSplash != null) {
            // 有开屏广告，显示开屏广告，进行倒计时
            Glide.with(this)
                    .load(mSplash.getSavePath())
                    .dontAnimate()
                    .into(splash_iv);
            startClock();
        } else {
            // 没有开屏广告，隐藏跳过按钮，延时后跳转
            adJumpBtn.setVisibility(View.INVISIBLE);
            // 如果三秒之内点击了广告，就不跳转
            adJumpBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!clickBg) jumpMainActivity();
                }
            }, 3000);
        }
    }

    private void startClock() {
        adJumpBtn.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    /**
     * 跳转到主界面
     */
    private void jumpMainActivity() {
        Intent intent = new Intent(SplashActivityNew.this, MapLocActivity.class);
        startActivity(intent);
        finish();
    }

    private void jumpLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取本地开屏广告实体
     *
     * @return Splash
     */
    private AdEntityNew getLocalSplash() {
        AdEntityNew splash = null;
        try {
            // splash.srr under SplashConstants.SPLASH_PATH is the only place this screen looks for
            // an advert.
            File serializableFile = SerializableUtils.getSerializableFile(SplashConstants.SPLASH_PATH, "splash.srr");
            splash = (AdEntityNew) SerializableUtils.readObject(serializableFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return splash;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_jump_btn:
                // Cancelling keeps onFinish from posting a second jump after this one.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                IntentHelper.gotoMapLoc(context);
                finish();
                break;
            case R.id.splash_iv:
                // A tap on the image does nothing unless the advert carries an action, and the
                // countdown keeps running.
                if (mSplash != null && mSplash.getAction() != null) {
                    JSONObject action = mSplash.getAction();
                    ReceiverHelper.sliderType(this, action);
                }
                break;
        }
    }

    /**
     * Runs 3400 ms with 1000 ms ticks. Integer division shows 3400 as 3, 2400 as 2 and 1400 as 1;
     * the extra 400 ms keeps the first tick, which arrives slightly below the total, from reading
     * 2.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3400, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            adJumpBtn.setText(millisUntilFinished / 1000 + " 跳过");
        }

        @Override
        public void onFinish() {
            adJumpBtn.setText("0 跳过");
            // The 500 ms pause keeps "0" visible before leaving, unless a skip tap has left already.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) jumpMainActivity();
                }
            }, 500);
        }
    };


    /**
     * 初始化查询用户信息
     */
    private void initUserInfo() {
        // Runs only with a stored token: it refreshes the saved profile while keeping the old
        // token, then sends the push registration ID. Both callbacks are empty, so neither outcome
        // affects navigation.
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        // 先从http查询用户信息
        if (null != userInfoEntity && null != userInfoEntity.getToken()) {
            RxRequestApi.getInstance().userInfo().flatMap(new Func1<UserInfoResultEntity,
                    Observable<BaseModel>>() {
                @Override
                public Observable<BaseModel> call(UserInfoResultEntity userInfoResultEntity) {
                    String pusherId = JPushInterface.getRegistrationID(context);
                    String token = UserInfoEntity.getInstance().read().getToken();
                    UserInfoEntity.getInstance().reset();
                    UserInfoEntity.getInstance().setUserInfoVo(userInfoResultEntity.getData()).setToken
                            (token);
                    UserInfoEntity.getInstance().save();
                    return RxRequestApi.getInstance().setUserPusher(pusherId);
                }
            }).subscribe(new ProgressSubscriber<BaseModel>(context) {
                @Override
                public void onNext(BaseModel baseModel) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks and onFinish, so no jump is posted after the activity is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching the superclass, so this method does not
        // start the default back handling that would close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
