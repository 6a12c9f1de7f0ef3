/*
 * Bottom-sheet dialog with four share buttons and a close icon, each tap forwarded to
 * ClickListenerInterface. onCreateView inflates the layout and keeps it in rootView.
 * initDialogLogic then binds the views from rootView, sizes the middle area and registers this
 * class as the click handler.
 */
package com.evlador.user.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.library.witget.dialog.BaseBottomDialog;
import com.evlador.user.R;
import com.evlador.user.utils.ScreenUtils;

/**
 * @Description:分享对话框
 */
public class ShareDialog extends BaseBottomDialog implements View.OnClickListener {
    private Context context;

    private ClickListenerInterface clickListenerInterface;//接口回调

    public interface ClickListenerInterface {

        void doClose();

        void doShare(int type);//分享类型


    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * context must be an Activity, because initView casts it to one when measuring the screen.
     */
    public ShareDialog(Context context) {
        super(context);
        this.context = context;

    }

    private View rootView;

    @Override
    public void initDialogLogic() {
        // initView reads rootView, so onCreateView must have run first.
        initView();
    }

    @Override
    protected View onCreateView() {
        rootView= View.inflate(context, R.layout.dialog_share,null);
        return rootView;
    }

    private TextView titelText;//标题
    private ImageView colseButton;//关闭按钮
    private LinearLayout middleLayout;//中间按钮部分
    private TextView qqShare;//qq分享
    private TextView qZoneShare;//qq空间分享
    private TextView wechatShare;//微信分享
    private TextView wechatMonentsShare;//微信朋友圈分享

    /**
     * 初始化UI事件
     */
    private void initView() {
        titelText = rootView.findViewById(R.id.shareDialog_titleTx);
        colseButton = rootView.findViewById(R.id.shareDialog_closeImg);
        middleLayout = rootView.findViewById(R.id.shareDialog_middleLayout);
        qqShare = rootView.findViewById(R.id.shareDialog_qqShare);
        qZoneShare = rootView.findViewById(R.id.shareDialog_qZoneShare);
        wechatShare = rootView.findViewById(R.id.shareDialog_wechatShare);
        wechatMonentsShare = rootView.findViewById(R.id.shareDialog_wechatMomentsShare);

        // Sets the button area's height to 40 percent of the screen width. For example, a width of
        // 1080 pixels gives 432 pixels.
        ViewGroup.LayoutParams params=middleLayout.getLayoutParams();
        params.height=(int) (ScreenUtils.getScreenWidth((Activity) context)*0.4);

        colseButton.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        qZoneShare.setOnClickListener(this);
        wechatShare.setOnClickListener(this);
        wechatMonentsShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each share button sends a fixed code to doShare: 1, 2, 3 or 4 in the order of the cases
        // below. The listener must be set before any tap.
        switch (v.getId()) {
            case R.id.shareDialog_closeImg:
                clickListenerInterface.doClose();
                break;
            case R.id.shareDialog_qqShare:
                clickListenerInterface.doShare(1);
                break;
            case R.id.shareDialog_qZoneShare:
                clickListenerInterface.doShare(2);
                break;
            case R.id.shareDialog_wechatShare:
                clickListenerInterface.doShare(3);
                break;
            case R.id.shareDialog_wechatMomentsShare:
                clickListenerInterface.doShare(4);
                break;
        }
    }
}
