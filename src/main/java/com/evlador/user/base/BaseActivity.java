/*
 * Base for the app's activities: each one registers with the AppManager page stack on create and
 * is dropped on destroy, so the stack mirrors the live screens. It also offers helpers that close
 * the activity through that stack, hide the soft keyboard, and inflate a list empty view.
 */
package com.evlador.user.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.common.AppManager;

/**
 * Activity基类：进入和离开AppManager的页面栈
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super, so the activity stays on the stack until its destruction is under way;
        // removing one that finishMine already took off changes nothing.
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * 关闭当前页面
     */
    protected void finishMine() {
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 列表的空视图：图片和说明（与MessageFragment、NoticeFragment的相同）
     */
    protected View setEmptyView(int res, String desp){
        // Inflated with a null parent, so the root layout params from the XML are not applied
        // until the caller attaches the view.
        View view = LayoutInflater.from(this).inflate(R.layout.empty_view_layout,null);
        ImageView img = view.findViewById(R.id.empty_iv);
        img.setImageResource(res);
        TextView tv = view.findViewById(R.id.empty_tv);
        tv.setText(desp);
        return view;
    }
}
