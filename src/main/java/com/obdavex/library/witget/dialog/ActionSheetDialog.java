/*
 * Builds a bottom sheet in code: a rounded white panel holding a centred title over a list of the
 * given item strings, and a separate rounded cancel button beneath it. The constructor builds the
 * whole view tree, and onCreateView hands that same root to BaseBottomDialog when the dialog is
 * first created. List taps go to the listener set by setOnOperItemClickL, while cancel dismisses.
 * The title setters change the TextView directly, so they work before or after show().
 */
package com.obdavex.library.witget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.library.util.KDensityUtils;
import com.obdavex.library.witget.dialog.listener.OnOperItemClickL;

/**
 * Bottom sheet: a title over a list of items, and a cancel button below. Item taps go to the
 * OnOperItemClickL (which dismisses if it wants); cancel dismisses.
 */
public class ActionSheetDialog extends BaseBottomDialog {
    private final LinearLayout root;
    private final TextView titleTv;
    private OnOperItemClickL onOperItemClickL;

    /**
     * animateView: a view to animate along with the sheet; not used (null at every call).
     */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        // One 10 dp value, in px, sets the outer margin, the title padding and the gap above
        // cancel.
        int pad = KDensityUtils.dp2px(context, 10);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(roundWhite(context));
        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(0xFF8F8F8F);
        titleTv.setPadding(pad, pad, pad, pad);
        sheet.addView(titleTv);
        ListView list = new ListView(context);
        list.setDivider(new ColorDrawable(0xFFDDDDDD));
        list.setDividerHeight(1);
        // The default list row is reused, with its TextView centred and darkened each time a row
        // is returned, so recycled rows keep the same look.
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(0xFF303030);
                return tv;
            }
        });
        // A tap only forwards to the listener. The sheet stays open unless the listener dismisses
        // it, and taps before a listener is set do nothing.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (onOperItemClickL != null) onOperItemClickL.onOperItemClick(parent, view, position, id);
        });
        sheet.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(sheet);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(0xFF303030);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The vertical padding is one and a half times pad, so with pad at 10 dp the cancel button
        // gets 15 dp above and below its text.
        cancel.setPadding(pad, pad + pad / 2, pad, pad + pad / 2);
        cancel.setBackground(roundWhite(context));
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(cancel, lp);
    }

    /**
     * Returns a new drawable on each call, because a Drawable instance reports to a single view as
     * its callback. NormalDialog also uses it for its panel.
     */
    static GradientDrawable roundWhite(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(KDensityUtils.dp2px(context, 5));
        return bg;
    }

    @Override
    protected View onCreateView() {
        // Returns the root built in the constructor, so the view that is shown is the one the
        // setters have already changed.
        return root;
    }

    @Override
    public void initDialogLogic() {
    }

    public ActionSheetDialog title(String title) {
        titleTv.setText(title);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float titleTextSize_SP) {
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize_SP);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }
}
