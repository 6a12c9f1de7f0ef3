/*
 * Hosts one Weex page described by the WeexPageParams in the intent's params extra, rendering it
 * from an asset when type is "local" and from its URL otherwise. The inherited SDK instance
 * reports back through the render listener callbacks here, which put the rendered view into
 * mainLayout and switch between it and an exception layout. The instance is recorded in
 * WeexManager's page map under the page name until onDestroy removes it. The exception layout's
 * button rebuilds the instance and renders again.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.evlador.user.R;
import com.evlador.user.base.BaseWeexActivity;
import com.evlador.user.weex.WeexManager;
import com.evlador.user.weex.WeexPageHelper;
import com.evlador.user.weex.model.WeexPageParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeexMineActivity extends BaseWeexActivity implements View.OnClickListener {

    private Context context = this;
    private FrameLayout mainLayout; //weex渲染主体
    private LinearLayout exceptionLayout;  //异常页
    private Button exceptionButton;   //异常页刷新按钮
    private String pageName;   //页面名称
    /**
     * True after a successful render and false after an exception.
     */
    private Boolean weexLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex_mine);
        renderWeex();
    }

    /*
     * 渲染WEEX
     */
    private void renderWeex() {
        /*  加载参数赋值 */
        WeexPageParams params = (WeexPageParams) getIntent().getSerializableExtra("params");
        // The params extra must be present, because the url, name, type and query all come from
        // it.
        String url = params.getUrl();

        /*  控件初始化 */
        mainLayout = findViewById(R.id.weexMineUI_mainLayout);
        exceptionLayout = findViewById(R.id.weexMineUI_exceptionLayout);
        exceptionButton = findViewById(R.id.weexPageErrorUI_noNetButton);

        /*  渲染WEEX */
        pageName = params.getName();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        options.put("query", params.getQuery());
        String type = params.getType();
        Log.e("TEST99", "type:"+type);
        Log.e("TEST99", "url:"+url);
        Log.e("TEST99", "pageName:"+pageName);
        // type must be set; "local" treats url as an asset path, and any other value treats it as
        // a bundle URL.
        if (type.equals("local")) {
            mWXSDKInstance.render(pageName, WXFileUtils.loadAsset(url, this),
                    options, null, WXRenderStrategy.APPEND_ONCE);
        } else {
            mWXSDKInstance.renderByUrl(pageName, url, options, null, WXRenderStrategy.APPEND_ONCE);
        }
        // Registered under pageName; a refresh calls renderWeex again and puts the new instance
        // under the same name.
        WeexManager.getWeexManager().getPages().put(pageName,mWXSDKInstance);

        exceptionButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal runs after super.onDestroy and uses the name from the last render.
        WeexManager.getWeexManager().getPages().remove(pageName);
    }


    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clearing the layout first means only the newest root view is shown, for example after a
        // refresh.
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weexPageErrorUI_noNetButton:
                refresh();
                break;
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.e("TEST99", "onRenderSuccess");
        weexLoaded = true;
        exceptionLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        Log.e("TEST99", "onRefreshSuccess");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e("TEST99", "onException:"+errCode);
        weexLoaded = false;
        exceptionLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    /*
     * 刷新异常页面
     */
    public  void refresh() {

        // Deletes the file that WeexPageHelper derives from the hash of the current bundle URL;
        // this has to happen before teardown because the URL is read from the old instance.
        File file = WeexPageHelper.getBundleCacheFile(WeexPageHelper.md5Url(mWXSDKInstance.getBundleUrl()));
        file.delete();

        if (mWXSDKInstance != null) {
            // The listener is detached before destroy so the old instance sends no further
            // callbacks here. The new instance then registers this activity, and renderWeex
            // repeats the view lookup, rendering and registration.
            mWXSDKInstance.registerRenderListener(null);
            mWXSDKInstance.destroy();
            mWXSDKInstance = null;
        }

        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);

        renderWeex();
    }


    /*
    *点击返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always finishes through finishMine and reports the key as unhandled; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMine();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


}
