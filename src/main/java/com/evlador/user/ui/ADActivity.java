/*
 * Shows a downloaded startup ad full screen under a three-second countdown, then calls
 * IntentHelper.gotoMapLoc and finishes. The BootstrapEntity passed in the "adImage" extra supplies
 * the image file path and the page to open on a tap. Tapping the image opens that page. Tapping
 * the countdown text skips ahead at once, and the back key is held back from default handling. The
 * skip path and the timer's end also recycle the decoded bitmap.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.model.BootstrapEntity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.model.WeexPageParams;

public class ADActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private BootstrapEntity bootstrapEntity;
    private Bitmap bitmap;

    private ImageView adImage;
    private TextView adJumpText;

    /**
     * Counts 3000 ms down in 300 ms ticks and shows the whole seconds left plus one, capped at 3:
     * 3000 ms left caps to 2 and shows "3 跳过", 1500 ms shows "2" and 400 ms shows "1".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000,300) {
        //第一个参数是毫秒数，第二个参数是间隔多少触发一次的毫秒数
        @Override
        public void onTick(long millisUntilFinished) {
            //计算显示剩余的秒数
            long count = millisUntilFinished/1000;
            //秒数大于2时按2计算
            if (count>2){
                count=2;
            }
            adJumpText.setText(count+1 +" 跳过");
        }
        //倒计时时间结束就直接进首页
        @Override
        public void onFinish() {
            IntentHelper.gotoMapLoc(context);
            finishMine();
            if(bitmap != null){
                bitmap.recycle();
                // Nulling the field after recycle makes the skip path's null check pass over it.
                bitmap = null;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        bootstrapEntity = (BootstrapEntity) getIntent().getSerializableExtra("adImage");
        adImage = findViewById(R.id.adUI_image);
        adJumpText = findViewById(R.id.adUI_jumpText);
        // The countdown runs whether or not the image decodes; BitmapFactory.decodeFile returns
        // null for an unreadable file, which leaves the view empty.
        countDownTimer.start();
        bitmap = BitmapFactory.decodeFile(bootstrapEntity.getPath());
        adImage.setImageBitmap(bitmap);
        adImage.setOnClickListener(this);
        adJumpText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.adUI_image:
                // A tap on the image does nothing when the ad has no query, so such an ad only
                // closes through the countdown or the skip text.
                if (bootstrapEntity != null && bootstrapEntity.getQuery()!=null) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    JSONObject query = bootstrapEntity.getQuery();
                    if (query == null) {
                        query = new JSONObject();
                    }
                    // Writes from = "1" into the ad's own query object before it is handed to the
                    // page parameters.
                    query.put("from", "1");

                    WeexPageParams params = new WeexPageParams();
                    params.setName(bootstrapEntity.getRoute());
                    params.setTitle(bootstrapEntity.getTitle());
                    params.setQuery(query);
                    // The page address is the ad's href appended to a fixed base address.
                    params.setUrl("https://user-weex-v3.example/" + bootstrapEntity.getHref());
                    IntentHelper.gotoWeexPageNotLogin(context, params);
                    finishMine();
                }
                break;
            case R.id.adUI_jumpText:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                IntentHelper.gotoMapLoc(context);
                finishMine();
                if(null != bitmap){
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from navigating after the activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key skips super.onKeyDown, where Activity starts its default back handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
