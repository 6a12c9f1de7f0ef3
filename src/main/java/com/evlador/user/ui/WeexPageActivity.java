/*
 * Hosts one Weex page described by the WeexPageParams passed as the "params" intent extra, with an
 * optional native title bar. renderWeex first shows any view that CustomNavigator preloaded under
 * the page name. It then renders the bundle either from app assets or from a URL, and registers
 * the SDK instance in WeexManager under that name until onDestroy removes it. Render callbacks
 * switch between the page and the error layout and set weexLoaded. That flag decides whether the
 * back arrow or back key goes to the page as a "pageBack" global event or is handled natively.
 */
package com.evlador.user.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m7.imkfsdk.utils.StatusBarUtil;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.evlador.user.R;
import com.evlador.user.base.BaseWeexActivity;
import com.evlador.user.common.AppManager;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.WeexManager;
import com.evlador.user.weex.WeexPageHelper;
import com.evlador.user.weex.model.WeexPageModel;
import com.evlador.user.weex.model.WeexPageParams;
import com.evlador.user.weex.module.CustomNavigator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeexPageActivity extends BaseWeexActivity implements View.OnClickListener{

    private Context context = this;
    private String pageName;
    private FrameLayout mainLayout;
    private LinearLayout exceptionLayout;
    private Button exceptionButton;
    private LinearLayout titleBarLayout;
    private TextView titleText;
    private ImageView backImg;
    private WeexPageModel pageModel;
    /**
     * Set true in onRenderSuccess and false in onException or on a debug refresh; while false,
     * back is handled natively rather than sent to the page.
     */
    private Boolean weexLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex_page);
        renderWeex();
    }

    private void renderWeex() {
        titleBarLayout = findViewById(R.id.weexPageUI_titleBarLayout);
        titleText = findViewById(R.id.weexPageUI_titleTx);
        backImg = findViewById(R.id.weexPageUI_backImg);
        mainLayout = findViewById(R.id.weexPageUI_mainLayout);
        exceptionLayout = findViewById(R.id.weexPageUI_exceptionLayout);
        exceptionButton = findViewById(R.id.weexPageErrorUI_noNetButton);

        // The params extra is required, and getBar() and getType() must be non-null because equals
        // is called on them.
        WeexPageParams params = (WeexPageParams) getIntent().getSerializableExtra("params");

        //检测当前页面是否已经被打开过了
        HashMap<String, WeexPageModel> preloadedPages = CustomNavigator.preloadedPages;
        // A preloaded view is shown at once and stays until onViewCreated clears mainLayout for
        // the new root; attach errors, such as the view still having a parent, are ignored.
        if (null != preloadedPages) {
            pageModel = preloadedPages.get(params.getName());
            if(null != pageModel){
                try {
                    mainLayout.removeAllViews();
                    mainLayout.addView(pageModel.view);
                } catch (Exception e) {

                }
            }
        }
        String url = params.getUrl();
        pageName = params.getName();
        // Bar "0" hides the native title bar and adjusts the status bar; any other value shows the
        // bar with the params title.
        if(params.getBar().equals("0")){
            titleBarLayout.setVisibility(View.GONE);
            //设置状态栏背景颜色
            StatusBarUtil.setTransparentForImageView(this, null);
            //修改状态栏字体颜色
            StatusBarUtil.setLightMode(this);
        }else{
            titleBarLayout.setVisibility(View.VISIBLE);
            titleText.setText(params.getTitle());
        }

        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        options.put("query",params.getQuery());
        Log.e("TEST55","QUERY:"+params.getQuery());

        // For "local" the url is an asset path whose contents are loaded and rendered; any other
        // type lets the SDK fetch the url. Both paths get the same options.
        if (params.getType().equals("local")) {
            mWXSDKInstance.render(pageName, WXFileUtils.loadAsset(url, this), options, null, WXRenderStrategy.APPEND_ONCE);
        } else {
            mWXSDKInstance.renderByUrl(pageName, url, options, null, WXRenderStrategy.APPEND_ONCE);
        }
        initRefreshBtn();
        WeexManager.getWeexManager().getPages().put(pageName,mWXSDKInstance);

        backImg.setOnClickListener(this);
        exceptionButton.setOnClickListener(this);
    }

    //是否是debug模式，debug模式才显示刷新按钮
    private void initRefreshBtn() {
        if (WXEnvironment.sDebugMode) {
            ImageView refreshBtnImg = findViewById(R.id.refreshWeexBtn);
            refreshBtnImg.setVisibility(View.VISIBLE);
            refreshBtnImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the cached bundle found by the md5 of the current bundle URL, then
                    // calls createWeexInstance before renderWeex, which renders whatever
                    // mWXSDKInstance then holds and registers it again under pageName.
                    String bundleUrl = mWXSDKInstance.getBundleUrl();
                    String md5Url = WeexPageHelper.md5Url(bundleUrl);
                    File cacheFile = WeexPageHelper.getBundleCacheFile(md5Url);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    weexLoaded = false;
                    createWeexInstance();
                    renderWeex();
                }
            });
        }
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so String arguments land here and
     * change the custom title text, not the window title; it needs renderWeex to have set
     * titleText first.
     */
    public void setTitle(String title){
        titleText.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面销毁时去除manager的对当前页面的记录
        WeexManager.getWeexManager().getPages().remove(pageName);
    }

    /**
     * Clearing first drops a preloaded view or an earlier root before the new one is added.
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In this class back reaches onKeyDown only through super.dispatchKeyEvent when weexLoaded
        // is false, after finishMine has already run there. With a MapLocActivity found by
        // AppManager the page finishes; otherwise IntentHelper.gotoMapLoc is called, and any
        // exception finishes. Returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try{
                Activity mapActivity = AppManager.getAppManager().findActivity(MapLocActivity.class);
                if(null != mapActivity){
                    finishMine();
                }else{
                    IntentHelper.gotoMapLoc(context);
                }
            }catch (Exception e){
                finishMine();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weexPageUI_backImg://返回
                // After a successful render the back arrow becomes an empty "pageBack" global
                // event for the page to handle; before that it follows the same native rule as
                // onKeyDown.
                if(weexLoaded){
                    //统一调用js方法
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    mWXSDKInstance.fireGlobalEventCallback("pageBack", data);
                }else{
                    try{
                        Activity mapActivity = AppManager.getAppManager().findActivity(MapLocActivity.class);
                        if(null != mapActivity){
                            finishMine();
                        }else{
                            IntentHelper.gotoMapLoc(context);
                        }
                    }catch (Exception e){
                        finishMine();
                    }
                }
                break;
            case R.id.weexPageErrorUI_noNetButton://网络异常，点击刷新
                //刷新当前页面
                refreshWeexInstance();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e("TEST56","dispatchKeyEvent");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acts on the first non-UP back event of a press; the key repeats of a long press are
            // consumed.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (event.getRepeatCount() > 0) {
                    return true;
                }
                // A rendered page gets "pageBack" and the key is consumed; otherwise finishMine
                // runs and the event still goes on to super, which routes the down event to
                // onKeyDown.
                if(weexLoaded) {
                    Log.e("TEST56","fireGlobalEventCallback");
                    //统一调用js方法
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    mWXSDKInstance.fireGlobalEventCallback("pageBack", data);
                    return true;
                }else{
                    Log.e("TEST56","finishMine");
                    finishMine();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        weexLoaded = true;
        exceptionLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Any errCode shows the error layout, whose button calls refreshWeexInstance, and returns
        // back handling to native code.
        weexLoaded = false;
        exceptionLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }
}
