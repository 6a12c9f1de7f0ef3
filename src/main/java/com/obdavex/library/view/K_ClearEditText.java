package com.obdavex.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obdavex.library.util.KDensityUtils;

/**
 * EditText with a clear icon at its right end (the layout's drawableRight, else a grey dot),
 * shown while it has focus and text; a tap on the icon clears the text.
 */
public class K_ClearEditText extends EditText {
    private Drawable clearDrawable;
    private OnEditTextChangeListener listener;

    public interface OnEditTextChangeListener {
        /** After each text change: the new length (0 = cleared), the text and this view. */
        void textSizes(int length, CharSequence text, View view);

        /** On focus change: true when the field takes focus (keyboard up), false when it leaves. */
        void keyboardType(boolean state);
    }

    public K_ClearEditText(Context context) {
        this(context, null);
    }

    public K_ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable drawable = getCompoundDrawables()[2];
        if (drawable == null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFC0C0C0);
            int size = KDensityUtils.dp2px(context, 16);
            dot.setSize(size, size);
            drawable = dot;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        clearDrawable = drawable;
        setClearIconVisible(false);
    }

    public void setOnEditTextChangeListener(OnEditTextChangeListener listener) {
        this.listener = listener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
        if (listener != null) listener.keyboardType(focused);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs inside TextView's constructor, before clearDrawable is set.
        if (clearDrawable == null) return;
        setClearIconVisible(hasFocus() && text.length() > 0);
        if (listener != null) listener.textSizes(text.length(), text, this);
    }
}
