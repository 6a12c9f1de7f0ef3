/*
 * Binds to a ViewPager: setViewPager adds a page-change listener, builds one equal-weight TextView
 * tab per adapter page and colors the current tab. The listener keeps the scroll position and
 * fraction for onDraw, which slides the underline between the current tab and the next. It also
 * recolors tabs when a page is selected and forwards every event to the delegate listener. The
 * pager's adapter must be set before setViewPager, because its count and titles are read only
 * there, so later adapter changes are not reflected.
 */
package com.obdavex.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.library.util.KDensityUtils;

/**
 * A row of tabs, one per page of the bound ViewPager (titles from getPageTitle), sharing the width
 * equally. A line under the current tab follows the paging; a tap on a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF2A8CF0;
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without fill viewport the zero-width, weight-1 tabs would not stretch to the strip's
        // width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = KDensityUtils.dp2px(context, 2);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(final ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Only the underline moves while scrolling; tab colors change only in
                // onPageSelected.
                invalidate();
                if (delegatePageListener != null)
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // getAdapter must be non-null here, or the loop fails on getCount.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // position is a separate copy of i for each tab, so every click selects its own page.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Starts from the pager's current page, so the underline and color are right before any
        // scroll event arrives.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabColors(currentPosition);
        invalidate();
    }

    /** Receives the bound ViewPager's page events; set it after or before setViewPager. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Covers the time before setViewPager and a position beyond the tab count.
        if (count == 0 || currentPosition >= count) return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: tabs 100px wide, position 1 and offset 0.25: left = 100 + (200 - 100) * 0.25 =
        // 125 and right = 225, a quarter of the way toward tab 2. The last tab has no next one, so
        // it stays put.
        if (currentPositionOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // The underline covers the bottom indicatorHeight pixels (2dp) of the strip, from left to
        // right.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
