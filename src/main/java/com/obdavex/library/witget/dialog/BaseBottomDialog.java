/*
 * Shows a full-width dialog anchored at the bottom of the screen. On first creation, onCreate asks
 * the subclass for its content through onCreateView, installs it and sets a transparent background
 * so only the content's own shape shows. It then calls initDialogLogic. Every onStart, which runs
 * on each show, plays BounceBottomEnter on that content.
 */
package com.obdavex.library.witget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdavex.library.animation.BounceEnter.BounceBottomEnter;

/**
 * Full-width dialog at the bottom of the screen that bounces in on each show. On first show the
 * subclass's onCreateView gives the content, then initDialogLogic wires it.
 */
public abstract class BaseBottomDialog extends Dialog {
    protected Context mCtx;
    private View contentView;

    public BaseBottomDialog(Context context) {
        super(context);
        mCtx = context;
    }

    protected abstract View onCreateView();

    public abstract void initDialogLogic();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this call has to stay
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = onCreateView();
        setContentView(contentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This runs after the content is installed, so the subclass can look up its views here.
        initDialogLogic();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // contentView was set in onCreate, which Dialog runs before the first onStart.
        new BounceBottomEnter().start(contentView);
    }
}
