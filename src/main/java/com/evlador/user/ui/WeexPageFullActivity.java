/*
 * Shows one Weex page full screen, with no native title bar, from the "params" intent extra.
 * renderWeex shows any view CustomNavigator preloaded under the page name. It renders the bundle
 * from assets when type is "local" or from the URL otherwise, and registers the instance in
 * WeexManager until onDestroy removes it. Render callbacks switch between page and error layout
 * and set weexLoaded, which decides whether back goes to the page as "pageBack" or finishes the
 * activity.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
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
import com.evlador.user.weex.model.WeexPageModel;
import com.evlador.user.weex.model.WeexPageParams;
import com.evlador.user.weex.module.CustomNavigator;

import java.util.HashMap;
import java.util.Map;

/*
* 独立页面，没有标题栏
* */
public class WeexPageFullActivity extends BaseWeexActivity implements View.OnClickListener{

    private Context context = this;
    private String pageName;
    private FrameLayout mainLayout;
    private LinearLayout exceptionLayout;
    private Button exceptionButton;
    private WeexPageModel pageModel;
    /**
     * True only between onRenderSuccess and a later onException; it chooses how back is handled.
     */
    private Boolean weexLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex_page);
        renderWeex();
    }

    private void renderWeex() {
        mainLayout = findViewById(R.id.weexPageFullUI_mainLayout);
        exceptionLayout = findViewById(R.id.weexPageFullUI_exceptionLayout);
        exceptionButton = findViewById(R.id.weexPageErrorUI_noNetButton);

        // getType() must be non-null, since equals is called on it; the bar and title fields are
        // not read here.
        WeexPageParams params = (WeexPageParams) getIntent().getSerializableExtra("params");
        //检测当前页面是否已经被打开过了
        HashMap<String, WeexPageModel> preloadedPages = CustomNavigator.preloadedPages;
        if (null != preloadedPages) {
            pageModel = preloadedPages.get(params.getName());
            // A preloaded view is shown until onViewCreated clears mainLayout for the new root;
            // attach errors are ignored.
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

        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        options.put("query",params.getQuery());

        if (params.getType().equals("local")) {
            mWXSDKInstance.render(pageName, WXFileUtils.loadAsset(url, this), options, null, WXRenderStrategy.APPEND_ONCE);
        } else {
            mWXSDKInstance.renderByUrl(pageName, url, options, null, WXRenderStrategy.APPEND_ONCE);
        }
        WeexManager.getWeexManager().getPages().put(pageName,mWXSDKInstance);

        exceptionButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面销毁时去除manager的对当前页面的记录
        WeexManager.getWeexManager().getPages().remove(pageName);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weexPageErrorUI_noNetButton://网络异常，点击刷新
                //刷新当前页面
                refreshWeexInstance();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Each non-UP back event acts, key repeats of a held key included, so a long press can
            // send "pageBack" several times. When the page has not rendered, finishMine runs and
            // the event still passes to super.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if(weexLoaded) {
                    //统一调用js方法
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    mWXSDKInstance.fireGlobalEventCallback("pageBack", data);
                    return true;
                }else{
                    finishMine();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // After this, back presses are delivered to the page instead of finishing.
        weexLoaded = true;
        exceptionLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        weexLoaded = false;
        exceptionLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }
}
