/*
 * Renders the HTML in the "content" prop into a TextView through RichText, and scales each image
 * from a 750-unit design width to the screen. Images are also capped at the width that Weex layout
 * last passed to measure(), which is shared through maxWidth. After every global layout, the
 * TextView's measured height is sent back to the Weex DOM in 750-based units, so the component's
 * box can follow the rendered text. Tapping an image opens PagerActivity with the image URLs and
 * hands over the current RichText through RichTextManager.
 */
package com.evlador.user.weex.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KDensityUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.WXDomTask;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.evlador.user.R;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.weex.activity.PagerActivity;
import com.evlador.user.weex.richtext.RichTextManager;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.ImageFixCallback;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 *  使用富文本weex控件
 */
@Component(lazyload = false)
public class HtmlComponent extends WXComponent<View> {
    /**
     * A single listener is reused across setContent calls; it reads the richText field when
     * tapped, so it always works with the most recently built RichText.
     */
    protected final OnImageClickListener onImageClickListener = new onImageClickListener();
    protected RichText richText = null;
    /**
     * Stays 0 until measure() runs; while it is 0, onSizeReady applies no width cap.
     */
    protected int maxWidth = 0;


    public HtmlComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // Inflates with no parent, so layout params come from the Weex component and not from a
        // container.
        return LayoutInflater.from(context).inflate(R.layout.weex_html, null);
    }

    @WXComponentProp(name = "content")
    public void setContent(String content) {
        // The cast requires the Weex context to be an Activity, otherwise a ClassCastException is
        // thrown here; the activity is also what ScreenUtils measures in onSizeReady.
        Activity activity = (Activity) getContext();
        // Read once per setContent and captured by the layout listener below for the pixel-to-750
        // height conversion.
        double screenW= KDensityUtils.getScreenW(getContext());
        activity.getResources().getDrawable(R.mipmap.placeholder_transparent);
        final TextView textView = getHostView().findViewById(R.id.weexHtmlUI_text);
        richText  = RichText.fromHtml(content)
                .autoPlay(false)
                .autoFix(false)
                .resetSize(true)
                .scaleType(ImageHolder.ScaleType.fit_center)
                .fix(new ImageFixCallback() {
                    @Override
                    public void onInit(ImageHolder holder) {
                        holder.setScaleType(ImageHolder.ScaleType.fit_center);
                    }

                    @Override
                    public void onLoading(ImageHolder holder) {
                    }

                    @Override
                    public void onSizeReady(ImageHolder holder, int imageWidth, int imageHeight,
                                            ImageHolder.SizeHolder sizeHolder) {


                        // Maps design units to pixels; e.g. a 1080 px wide screen gives a scale of
                        // 1.44, so a 500-wide image becomes 720 px.
                        double scale = ScreenUtils.getScreenWidth(activity) / 750.0;

                        int nWidth = (int) (imageWidth * scale);
                        int nHeight = (int) (imageHeight * scale);

                        // An image wider than maxWidth shrinks to it; a narrower one, or any image
                        // before measure() has set maxWidth (0 until then), keeps its scaled size.
                        int sWidth = nWidth;
                        int sHeight = nHeight;

                        if (maxWidth > 0 && nWidth > maxWidth) {
                            sWidth = maxWidth;
                            // Keeps the aspect ratio, e.g. nWidth 1440, nHeight 900, maxWidth 720
                            // gives ratio 2 and sHeight 450.
                            double ratio = (double) nWidth / (double) sWidth;
                            sHeight = (int) Math.ceil(nHeight / ratio);
                        }

                        holder.setWidth(sWidth);
                        holder.setHeight(sHeight);

                        // Separately from the display size set above, an image wider than 1080 is
                        // decoded at 1080 wide with the same aspect ratio; e.g. 2160x1000 gives a
                        // decode ratio of 2 and a decode size of 1080x500.
                        if (imageWidth > 1080) {
                            int iWidth = 1080;
                            int iHeight = 0;
                            double decodeRatio = (double) imageWidth / 1080.0;
                            iHeight = (int) Math.ceil(imageHeight / decodeRatio);

                            sizeHolder.setSize(iWidth, iHeight);
                        }
                    }

                    @Override
                    public void onImageReady(ImageHolder holder, int width, int height) {
                    }

                    @Override
                    public void onFailure(ImageHolder holder, Exception e) {

                    }
                })
                .imageClick(onImageClickListener)
                .into(textView);

        // 添加监听，并获取高度
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is in pixels and is read on every global layout pass, so it is sent
                // again whenever the text reflows, for example after images load.
                int height = textView.getMeasuredHeight();
                Message message = Message.obtain();
                message.what = 2;
                // The task carries the component ref and a JSON object holding the new height; it
                // is posted as a message with what set to 2 to the Weex DOM manager.
                WXDomTask wxDomTask = new WXDomTask();
                wxDomTask.instanceId =getInstanceId();
                wxDomTask.args = new ArrayList<>();
                wxDomTask.args.add(getRef());
                JSONObject jsonObject = new JSONObject();
                // Converts pixels back to 750-based units; e.g. with screenW 1080 and a height of
                // 540 px, this sends 375.
                jsonObject.put("height",      ( 750/ screenW) * height  );
                wxDomTask.args.add(jsonObject);
                message.obj = wxDomTask;
                WXSDKManager.getInstance().getWXDomManager().sendMessage(message);
            }
        });
    }

    @Override
    protected MeasureOutput measure(int width, int height) {
        // Stores the width offered by layout, which onSizeReady later uses as the widest image.
        maxWidth  = width;
        // Runs on each layout pass, so later image sizes use the newest offered width.
        return super.measure(width, height);
    }

    class onImageClickListener implements OnImageClickListener{

        @Override
        public void imageClicked(List<String> imageUrlList, int clickIndex) {
            // The RichText is handed to RichTextManager before the activity starts, and the intent
            // is marked with isRichText so the pager can be told where the images came from.
            RichTextManager.setInstance(richText);
            Intent intent = new Intent(getContext(), PagerActivity.class);
            // The cast requires the library to pass an ArrayList; any other List type would throw
            // here.
            intent.putStringArrayListExtra("imageList", (ArrayList<String>) imageUrlList);
            intent.putExtra("position", clickIndex);
            intent.putExtra("isRichText", true);
            getContext().startActivity(intent);
        }
    }
}
