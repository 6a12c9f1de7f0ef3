/*
 * Shows the app's version as "V " plus the version name read from the package. Tapping the back
 * image closes the screen through finishMine().
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.utils.InputFormatUtils;

/**
 * 关于我们：显示应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.aboutUsUI_backImg).setOnClickListener(v -> finishMine());
        ((TextView) findViewById(R.id.aboutUsUI_versionTx)).setText("V " + InputFormatUtils.getVersionName(this));
    }
}
