/*
 * Shows two tabs, notices and messages, each backed by a fragment in container_fl, and marks them
 * with unread counts from the server. initView wires the views, registers with the simple
 * EventBus, opens the notice tab through switchFragment(0) and fetches the counts with
 * getUnReadNum. Tab taps go through onClick to switchFragment, which hides both fragments and then
 * creates or shows the chosen one in a single transaction. Any event posted with the
 * "refreshLabel" tag fetches the counts again, and onDestroy unregisters from the bus.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.m7.imkfsdk.utils.StatusBarUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.MessageAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.fragments.MessageFragment;
import com.evlador.user.fragments.NoticeFragment;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.MessageCountBean;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MessageListActivity extends BaseActivity implements View.OnClickListener{

    private MessageAdapter messageAdapter;
    private ImageView message_back_iv;
    private FrameLayout notice_fl,message_fl;
    private TextView notice_red_num_tv,notice_red_dot_tv,notice_tv,message_tv,message_red_dot_tv,message_red_num_tv;
    private View notice_line,message_line;
    private FrameLayout container_fl;
    private RecyclerView message_rv;
    private FragmentManager fragmentManager;
    /**
     * Both fragments stay null until their tab is first opened; switchFragment creates them on
     * demand.
     */
    private NoticeFragment noticeFragment;
    private MessageFragment messageFragment;
    /**
     * 0 while the notice tab is selected and 1 for the message tab; set by switchFragment.
     */
    private int currentPosition;
    //统计消息数量
    private int noticeCount,messageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        // Registration here pairs with the unregister in onDestroy; without it refreshLabelCount
        // would never receive the "refreshLabel" events.
        EventBus.getDefault().register(this);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.white));
        message_back_iv = findViewById(R.id.message_back_iv);
        message_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container_fl = findViewById(R.id.container_fl);
        notice_fl = findViewById(R.id.notice_fl);
        message_fl = findViewById(R.id.message_fl);
        notice_tv = findViewById(R.id.notice_tv);
        notice_red_num_tv = findViewById(R.id.notice_red_num_tv);
        notice_red_dot_tv = findViewById(R.id.notice_red_dot_tv);
        notice_line = findViewById(R.id.notice_line);
        message_tv = findViewById(R.id.message_tv);
        message_red_dot_tv = findViewById(R.id.message_red_dot_tv);
        message_red_num_tv = findViewById(R.id.message_red_num_tv);
        message_line = findViewById(R.id.message_line);
        notice_fl.setOnClickListener(this);
        message_fl.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // Must run after the view lookups and after fragmentManager is assigned, because
        // switchFragment recolours notice_tv and message_tv and starts a transaction.
        switchFragment(0);
        getUnReadNum();
    }

    /**
     * 获取未读信息数量
     */
    private void getUnReadNum(){
        // The notice tab gets only a dot while the message tab shows the number. Example: notice
        // 3, message 5 shows the notice dot and a message badge reading "5"; notice 0, message 0
        // hides both; a null model or null data also hides both.
        RxRequestApi.getInstance().getRedDotCount().subscribe(new ProgressSubscriber<BaseModel<MessageCountBean>>(this,false) {


            @Override
            public void onNext(BaseModel<MessageCountBean> messageModel) {
                if (messageModel != null && messageModel.getData() != null) {
                    if (messageModel.getData().getNotice() > 0) {
                        noticeCount = messageModel.getData().getNotice();
                        notice_red_dot_tv.setVisibility(View.VISIBLE);
                    } else {
                        notice_red_dot_tv.setVisibility(View.GONE);
                    }
                    if (messageModel.getData().getMessage() > 0) {
                        messageCount = messageModel.getData().getMessage();
                        message_red_num_tv.setVisibility(View.VISIBLE);
                        // Concatenating with "" makes a CharSequence, so setText shows the digits
                        // instead of treating the int as a string resource id.
                        message_red_num_tv.setText("" + messageModel.getData().getMessage());
                    } else {
                        message_red_num_tv.setVisibility(View.GONE);
                    }
                } else {
                    notice_red_dot_tv.setVisibility(View.GONE);
                    message_red_num_tv.setVisibility(View.GONE);
                }
            }

        });
    }

    //切换fragment
    private void switchFragment(int position){
        // Hiding both existing fragments and then adding or showing one, all in one commit, leaves
        // only the selected fragment visible.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // A position other than 0 or 1 matches no case, so the transaction, including its hide
        // steps, is never committed and nothing changes.
        switch (position) {
            case 0:
                currentPosition = 0;
                notice_tv.setTextColor(getResources().getColor(R.color.textColor01));
                notice_line.setVisibility(View.VISIBLE);
                message_tv.setTextColor(getResources().getColor(R.color.gray_tab));
                message_line.setVisibility(View.INVISIBLE);
                // The first visit adds a new instance to container_fl; later visits only show it,
                // so the fragment keeps its state between switches.
                if (noticeFragment == null) {
                    noticeFragment = NoticeFragment.newInstance();
                    transaction.add(R.id.container_fl, noticeFragment);
                } else {
                    transaction.show(noticeFragment);
                }
                transaction.commit();
                break;
            case 1:
                currentPosition = 1;
                notice_tv.setTextColor(getResources().getColor(R.color.gray_tab));
                notice_line.setVisibility(View.INVISIBLE);
                message_tv.setTextColor(getResources().getColor(R.color.textColor01));
                message_line.setVisibility(View.VISIBLE);
                if (messageFragment == null) {
                    messageFragment = MessageFragment.newInstance();
                    transaction.add(R.id.container_fl, messageFragment);
                } else {
                    transaction.show(messageFragment);
                }
                transaction.commit();
                break;
        }
    }

    //fragment状态赋值
    private void hideFragments(FragmentTransaction transaction){
        // The null checks are needed because a fragment does not exist until its tab has been
        // opened once.
        if(noticeFragment != null){
            transaction.hide(noticeFragment);
        }
        if(messageFragment != null){
            transaction.hide(messageFragment);
        }

    }

    @Override
    public void onClick(View v) {
        // Only notice_fl and message_fl register this listener, so those two ids are the only ones
        // handled.
        switch (v.getId()){
            case R.id.notice_fl:
                switchFragment(0);
                break;
            case R.id.message_fl:
                switchFragment(1);
                break;
        }

    }

    @Subscriber(tag = "refreshLabel")
    public void refreshLabelCount(String string){
        getUnReadNum();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
