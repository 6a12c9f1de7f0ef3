/*
 * Builds in code a dialog showing a spinner and an optional text label on a rounded dark box. Its
 * setters return this, so calls chain from create to show. The dialog is not cancellable until
 * setCancellable allows it, and the label stays hidden until setLabel gets non-empty text. show
 * and dismiss check isShowing first, so repeated calls do nothing extra.
 */
package com.evlador.user.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载动画：居中的半透明圆角框，内有转圈的ProgressBar和可选的文字
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final TextView mLabel;

    private KProgressHUD(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp converted with the screen density: at density 3 the box gets 60px padding, and the
        // label gets half of that above it.
        int padding = (int) (20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB color whose leading CC byte is the alpha, making the box partly transparent black.
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setPadding(0, padding / 2, 0, 0);
        mLabel.setVisibility(View.GONE);
        box.addView(mLabel);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(box);
        // Clears the default dialog window background, so only the rounded box is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * 只有转圈一种样式
     */
    public KProgressHUD setStyle(Style style) {
        // The argument is ignored because Style has only one value; the method returns this so it
        // still fits in a chain.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        mLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mDialog.setCancelable(isCancellable);
        return this;
    }

    public KProgressHUD show() {
        if (!mDialog.isShowing()) mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog.isShowing()) mDialog.dismiss();
    }
}
