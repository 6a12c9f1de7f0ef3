/*
 * Shows the mobile number of the user stored on disk, read through read() rather than the
 * in-memory instance.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.utils.IntentHelper;

/**
 * 我的手机号码：显示当前账号绑定的手机号，可进入更换手机号码页面
 */
public class MinePhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_phone);
        ((TextView) findViewById(R.id.minePhoneUI_phoneTx)).setText(UserInfoEntity.getInstance().read().getMobile());
        findViewById(R.id.minePhoneUI_backImg).setOnClickListener(v -> finishMine());
        // The number is set only in onCreate, so a change made on the next screen appears only
        // when this screen is created again.
        findViewById(R.id.minePhoneUI_changeButton).setOnClickListener(v -> IntentHelper.gotoChangePhoneAct(this));
    }
}
