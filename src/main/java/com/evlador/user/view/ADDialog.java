/*
 * Shows a list of ads as a banner inside a dialog that is 75% of the screen width and has a
 * transparent background. The banner does not auto-play. The constructor only stores the list;
 * onCreate inflates the layout and binds the banner to it. Tapping an ad calls doConfirm with that
 * ad's entity, and the close button calls doCancel. The dialog does not dismiss itself, and both
 * callbacks run without a null check, so callers set setClicklistener before showing it.
 */
package com.evlador.user.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.evlador.user.R;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.utils.GlideRoundTransform;

import java.util.List;

public class ADDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private BGABanner banner;
    private List<AdEntityNew> adEntityList;
    private ImageView closeButton;
    /**
     * Receives both the ad taps and the close taps. It must be set before the user touches the
     * dialog.
     */
    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public ADDialog(Context context, List<AdEntityNew> adEntityList) {
        super(context, R.style.mineDialog);
        this.context = context;
        this.adEntityList = adEntityList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_ad, null);
        setContentView(view);
        banner = view.findViewById(R.id.bga_banner);
        closeButton = view.findViewById(R.id.adDialog_closeButton);
        // Hides the page indicator when there is only one ad.
        banner.setIsNeedShowIndicatorOnOnlyOnePage(false);
        banner.setAutoPlayAble(false);
        banner.setAspectRatio(0.81f);
        banner.setCurrentItem(0);
        // Passes no tip texts. Each page's image is filled by the adapter set below.
        banner.setData(adEntityList, null);

        banner.setAdapter(new BGABanner.Adapter<ImageView, AdEntityNew>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable AdEntityNew model, int position) {
                // Loads the ad picture without a crossfade and rounds its corners with
                // GlideRoundTransform(7).
                Glide.with(context).load(model.getPicture())
                        .dontAnimate()
                        .transform(new GlideRoundTransform(7))
                        .into(itemView);
            }
        });
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        closeButton.setOnClickListener(this);
        banner.setDelegate(new BGABanner.Delegate<ImageView, AdEntityNew>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, @Nullable AdEntityNew model, int position) {
                // The tapped page's entity goes to doConfirm, and the listener decides whether to
                // close the dialog.
                clickListenerInterface.doConfirm(model);
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, a screen 1080 px wide gives a dialog 810 px wide. The height comes from the
        // layout.
        lp.width = (int) (d.widthPixels * 0.75); // 宽度
        dialogWindow.setAttributes(lp);
        // A transparent window background lets only the layout's own drawing show around the
        // banner.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adDialog_closeButton:
                clickListenerInterface.doCancel();
                break;
        }
    }

    public interface ClickListenerInterface {
        void doConfirm(AdEntityNew model);

        void doCancel();
    }

}
