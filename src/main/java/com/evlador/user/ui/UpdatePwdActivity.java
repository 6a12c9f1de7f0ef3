/*
 * Password-change screen that inflates its form and binds the phone field and two password fields;
 * it attaches no listeners and sends nothing.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;

public class UpdatePwdActivity extends BaseActivity {

    private EditText phoneEt;
    private EditText passwordEt;
    private EditText passwordAgainEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        phoneEt = findViewById(R.id.phone_et);
        passwordEt = findViewById(R.id.password_et);
        passwordAgainEt = findViewById(R.id.password_again_et);
    }
}
