/*
 * A RoundImageView that sets round-corner mode with radius 7 in its constructor, so instances
 * created in code and from layout XML share that look.
 */
package com.evlador.user.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdavex.library.view.RoundImageView;

/**
 * 圆角图片：setImageMode(2)为圆角，setImageRadius(dp)为圆角半径。
 * 默认即为7dp圆角（代码中各处都这样设置），布局中的实例（如轮播图）也按此显示
 */
public class CustomRoundImageView extends RoundImageView {

    public CustomRoundImageView(Context context) {
        this(context, null);
    }

    public CustomRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageMode(MODE_ROUND);
        setImageRadius(7);
    }
}
