/*
 * Shows a one-time introduction as three swipeable image pages, then hands off to the splash
 * screen. onCreate builds the pages, gives them to the adapter and registers this activity as the
 * click and page-change listener. Those callbacks decide when to leave. Leaving always means
 * IntentHelper.gotoSplash followed by finishMine, reached through the commit button on the last
 * page, a tap on the last image, or a scroll state change while the pager's right edge effect is
 * still running.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ImageView;

import com.m7.imkfsdk.utils.StatusBarUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.FirstPagerAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.utils.IntentHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 首次加载页面
 */
public class FirstLoadActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private Context context = this;

    private ViewPager viewPager;

    private View view_01;
    private View view_02;
    private View view_03;

    private FirstPagerAdapter firstPagerAdapter;

    private ImageView commitButton;

    /**
     * Read by reflection in onCreate; stays null if that lookup throws, and
     * onPageScrollStateChanged then never leaves through the edge effect.
     */
    private EdgeEffect leftEdge;

    private EdgeEffect rightEdge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_load);
        StatusBarUtil.setTransparentForImageView(this,null);
        StatusBarUtil.setLightMode(this);
        viewPager = findViewById(R.id.firstLoadUI_viewPager);
        commitButton = findViewById(R.id.firstLoadUI_commitBtn);
        // Hidden at start because the first selected page is index 0; onPageSelected shows it only
        // on the last page.
        commitButton.setVisibility(View.GONE);

        List<View> pagers = new ArrayList<>();
        // All three pages inflate the same layout with no parent, so each image view carries the
        // same id firstLoadItem_viewPager; only the picture differs.
        view_01 = LayoutInflater.from(context).inflate(R.layout.item_first_page, null);
        ImageView image01 = view_01.findViewById(R.id.firstLoadItem_viewPager);
        image01.setImageResource(R.mipmap.ic_introduction_01);
        view_02 = LayoutInflater.from(context).inflate(R.layout.item_first_page, null);
        ImageView image02 = view_02.findViewById(R.id.firstLoadItem_viewPager);
        image02.setImageResource(R.mipmap.ic_introduction_02);

        view_03 = LayoutInflater.from(context).inflate(R.layout.item_first_page, null);
        ImageView image03 = view_03.findViewById(R.id.firstLoadItem_viewPager);
        image03.setImageResource(R.mipmap.ic_introduction_03);

        pagers.add(view_01);
        pagers.add(view_02);
        pagers.add(view_03);


        firstPagerAdapter = new FirstPagerAdapter(context);
        firstPagerAdapter.setData(pagers);
        viewPager.setAdapter(firstPagerAdapter);

        // ViewPager 的边缘效果字段只能通过反射取得
        try {
            Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
            Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);
                // These are the pager's own EdgeEffect objects, so isFinished later reports the
                // effect the pager itself is running.
                leftEdge = (EdgeEffect) leftEdgeField.get(viewPager);
                rightEdge = (EdgeEffect) rightEdgeField.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        commitButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // Only the third image gets this listener, so tapping pages one and two does nothing;
        // onClick matches it by the shared item id.
        image03.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the third and last of the three pages added above; adding or removing a page
        // means changing this number.
        if(position == 2)
            commitButton.setVisibility(View.VISIBLE);
        else
            commitButton.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Called on every scroll state change on any page; leaves for the splash screen only while
        // the right edge effect is active, for example after dragging past page three.
        if (rightEdge != null && !rightEdge.isFinished()) {
            IntentHelper.gotoSplash(context);
            finishMine();
        }
    }

    @Override
    public void onClick(View view) {
        // Both cases do the same hand-off; the first is the tap on the last image, the second is
        // the commit button.
        switch (view.getId()){
            case R.id.firstLoadItem_viewPager:
                IntentHelper.gotoSplash(context);
                finishMine();
                break;
            case R.id.firstLoadUI_commitBtn:
                IntentHelper.gotoSplash(context);
                finishMine();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode , KeyEvent event)
    {
        // Returning false without calling super keeps the back key from closing the guide, so the
        // user leaves only through onClick or onPageScrollStateChanged.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        else
            return super.onKeyDown(keyCode, event);

    }
}
