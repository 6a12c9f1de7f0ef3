/*
 * Builds a centred dialog in code: a title, a content text, a divider and a row of two equal
 * buttons, left "取消" and right "确定". The panel is 85% of the screen width. Each chained setter
 * writes straight to its TextView. Button clicks check the array given to setOnBtnClickL by
 * position. A button with no listener at its index dismisses the dialog, and a button that has one
 * leaves dismissing to the listener.
 */
package com.obdavex.library.witget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.library.util.KDensityUtils;
import com.obdavex.library.witget.dialog.listener.OnBtnClickL;

/**
 * Centered dialog: a title, the content and two buttons ("取消", "确定"). Each setter changes the
 * shown views at once, so it works before or after show(). A button without a listener
 * dismisses the dialog.
 */
public class NormalDialog extends Dialog {
    /** Title centered; the default (0) puts it at the left. */
    public static final int STYLE_TWO = 1;
    private final TextView titleTv, contentTv;
    private final TextView[] btns = new TextView[2];
    /**
     * Starts empty, so both buttons dismiss until listeners are set.
     */
    private OnBtnClickL[] onBtnClickLs = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        // The feature request must come before setContentView below, otherwise the window refuses
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = KDensityUtils.dp2px(context, 15);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(ActionSheetDialog.roundWhite(context));
        titleTv = text(context, 17, 0xFF333333, "温馨提示");
        titleTv.setPadding(pad, pad, pad, 0);
        contentTv = text(context, 15, 0xFF666666, null);
        contentTv.setPadding(pad, pad, pad, pad);
        contentTv.setMinHeight(KDensityUtils.dp2px(context, 60));
        root.addView(titleTv);
        root.addView(contentTv);
        root.addView(line(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(context);
        String[] texts = {"取消", "确定"};
        for (int i = 0; i < btns.length; i++) {
            // A 1 px vertical divider goes in before each button after the first, so it separates
            // the two buttons.
            if (i > 0) row.addView(line(context), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            final int index = i;
            btns[i] = text(context, 15, 0xFF333333, texts[i]);
            btns[i].setGravity(Gravity.CENTER);
            btns[i].setPadding(0, pad * 4 / 5, 0, pad * 4 / 5);
            btns[i].setOnClickListener(v -> {
                // The lookup is by index, so fewer listeners than buttons is allowed. With
                // setOnBtnClickL(l), the left button runs l and the right button, at index 1
                // against length 1, dismisses.
                if (index < onBtnClickLs.length && onBtnClickLs[index] != null) {
                    onBtnClickLs[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
            // A width of 0 with weight 1 makes each button take an equal share of the row.
            row.addView(btns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width comes from the screen, so on a 1080 px wide screen the dialog is 918 px wide.
        getWindow().setLayout((int) (KDensityUtils.getScreenW(context) * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView text(Context context, float sp, int color, String text) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setText(text);
        return tv;
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    public NormalDialog contentGravity(int gravity) {
        contentTv.setGravity(gravity);
        return this;
    }

    public NormalDialog style(int style) {
        // Any style value other than STYLE_TWO puts the title back at the start.
        titleTv.setGravity(style == STYLE_TWO ? Gravity.CENTER : Gravity.START);
        return this;
    }

    public NormalDialog isTitleShow(boolean isTitleShow) {
        titleTv.setVisibility(isTitleShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Colours of the left and right button, in that order. */
    public NormalDialog btnTextColor(int... btnTextColors) {
        // Extra colours beyond the two buttons are ignored, and a single colour changes only the
        // left button.
        for (int i = 0; i < btnTextColors.length && i < btns.length; i++) btns[i].setTextColor(btnTextColors[i]);
        return this;
    }

    public NormalDialog content(String content) {
        contentTv.setText(content);
        return this;
    }

    /** Listeners of the left and right button, in that order. */
    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        // Replaces the whole array, so a later call with fewer listeners makes the remaining
        // buttons dismiss again.
        this.onBtnClickLs = onBtnClickLs;
    }
}
