/*
 * Shows either a live web page or server-provided HTML, depending on the intent's type extra. With
 * "url", params is loaded as an address in a DWebView that has a JsApi object attached; with "id"
 * or "code", an article is fetched by that key and its HTML is rendered into a TextView. Only one
 * of the two views is made visible in each mode, and the page or article title is written into the
 * header. The back icon finishes the activity, while the hardware back key first walks the web
 * history.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.JsApi;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.ArticeEntity;
import com.evlador.user.model.BaseModel;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends BaseActivity {

    private ImageView backIv;
    private DWebView dwebView;
    private JsApi jsApi;
    private TextView titleName;
    private TextView html_tv;
    /**
     * Both values are replaced from intent extras in onCreate and are read once by initWebView.
     */
    private String params = "";
    private String type = "";
    /**
     * Holds the HTML of the last fetched article; it is set just before loadData reads it.
     */
    private String contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        backIv = findViewById(R.id.backImg);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMine();
            }
        });

        titleName = findViewById(R.id.titleName);
        html_tv = findViewById(R.id.html_tv);
        type = getIntent().getStringExtra("type");
        params = getIntent().getStringExtra("params");

        initWebView();
    }

    private void initWebView() {
        dwebView = findViewById(R.id.ds_web);
        dwebView.setWebViewClient(new WebViewClient(){
            // Returning true after loading the URL keeps every link navigation inside this WebView
            // rather than passing it to the system.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用当前WebView处理跳转
                view.loadUrl(url);
                //true表示此事件在此处被处理，不需要再广播
                return true;
            }
        });
        dwebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Titles over 15 characters are cut; for example, a 20-character title shows its
                // first 15 characters plus "...". A null title is passed to setText as null.
                if (title != null && title.length() > 15)
                    titleName.setText(title.substring(0,15)+ "...");
                else
                    titleName.setText(title);
            }
        });
        dwebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Returning false when there is no history lets the key fall through to the
                // activity's normal back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && dwebView.canGoBack()) {
                    dwebView.goBack();
                    handled = true;
                }
                return handled;
            }
        });

        // A type that matches none of the three branches leaves both views as the layout defines
        // them and loads nothing.
        if (type.equals("url")) {
            jsApi = new JsApi();
            // The JS bridge is attached only in url mode and before loadUrl; the null argument is
            // the namespace.
            dwebView.addJavascriptObject(jsApi, null);
            dwebView.setVisibility(View.VISIBLE);
            html_tv.setVisibility(View.GONE);
            dwebView.loadUrl(params);
        } else if (type.equals("id")) {
            dwebView.setVisibility(View.GONE);
            html_tv.setVisibility(View.VISIBLE);
            getDetailById();
        }else if(type.equals("code")){
            dwebView.setVisibility(View.GONE);
            html_tv.setVisibility(View.VISIBLE);
            getDetailByCode();
        }
    }

    /**
     * Fetches by article id. A response with no data is ignored, and the header keeps its previous
     * text when the title is empty.
     */
    private void getDetailById() {
        RxRequestApi.getInstance().getArticleDetail(params).subscribe(new ProgressSubscriber<BaseModel<ArticeEntity>>(this) {
            @Override
            public void onNext(BaseModel<ArticeEntity> articeEntityBaseModel) {
                if (articeEntityBaseModel.getData() != null) {
                    contents = articeEntityBaseModel.getData().getContens();
                    String title = articeEntityBaseModel.getData().getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        titleName.setText(articeEntityBaseModel.getData().getTitle());
                    }
                    loadData();
                }
            }
        });
    }

    /**
     * Works the same way as getDetailById, but queries by code instead of id.
     */
    private void getDetailByCode() {
        RxRequestApi.getInstance().getArticleByCode(params).subscribe(new ProgressSubscriber<BaseModel<ArticeEntity>>(this) {
            @Override
            public void onNext(BaseModel<ArticeEntity> articeEntityBaseModel) {
                if (articeEntityBaseModel.getData() != null) {
                    contents = articeEntityBaseModel.getData().getContens();
                    String title = articeEntityBaseModel.getData().getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        titleName.setText(articeEntityBaseModel.getData().getTitle());
                    }
                    loadData();
                }
            }
        });
    }

    /**
     * 加载html数据
     */
    private void loadData(){
        // RichText renders contents into html_tv with images scaled to fit centered; it must run
        // after contents is set.
        RichText.fromHtml(contents)
                .autoPlay(false)
                .autoFix(true)
                .resetSize(true)
                .scaleType(ImageHolder.ScaleType.fit_center)
                .into(html_tv);
    }
}
