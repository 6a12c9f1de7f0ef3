/*
 * Shows a centered confirmation dialog with an optional image, title and description, a confirm
 * button and, depending on type, close and cancel controls. The constructor only stores the
 * content. onCreate inflates the layout and fills the views through setViewContent. setDescStr
 * later replaces the content and posts a message so the same routine reruns on the handler's
 * thread. Taps go to a ClickListenerInterface, and confirm hands back the statusMode given with
 * the content.
 */
package com.evlador.user.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.utils.InputFormatUtils;

/**
 * 提示框
 */

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView imgView;
    private TextView titleText;
    private TextView descText;
    private Button cancelButton;
    private Button commitButton;
    private ImageView closeButton;

    /**
     * Content fields are kept so init can apply them on first creation and setViewContent can
     * reapply them after setDescStr.
     */
    private Integer imgResources;
    private String titleStr;
    private String descStr;
    private String cancelStr;
    private String commitStr;
    private Integer type;
    /**
     * Not shown to the user; it is passed back unchanged to doConfirm.
     */
    private int statusMode;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Built with no Looper argument, so it runs on the thread that created the dialog, where
     * message 1 refreshes the views. Exceptions from setViewContent are dropped, so a refresh
     * posted before onCreate has found the views changes nothing on screen, but init still applies
     * the stored fields later.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        setViewContent();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface ClickListenerInterface {
        /**
         * 取消事件
         */
        void doCancel();

        /**
         * 确认事件
         *
         * @param mode 模式
         */
        void doConfirm(int mode);

        /**
         * 关闭事件
         */
        void doClose();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public ConfirmDialog(Context context, Integer imgResources, String titleStr, String descStr, String cancelStr, String commitStr, Integer type, int statusMode) {
        super(context, R.style.mineDialog);
        this.context = context;
        this.imgResources = imgResources;
        this.titleStr = titleStr;
        this.descStr = descStr;
        this.cancelStr = cancelStr;
        this.commitStr = commitStr;
        this.type = type;
        this.statusMode = statusMode;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Replaces every content field, then posts message 1 instead of touching views directly, so it
     * can be called from any thread.
     */
    public void setDescStr(Integer imgResources, String titleStr, String descStr, String cancelStr, String commitStr, Integer type, int statusMode){
        this.imgResources = imgResources;
        this.titleStr = titleStr;
        this.descStr = descStr;
        this.cancelStr = cancelStr;
        this.commitStr = commitStr;
        this.type = type;
        this.statusMode = statusMode;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Absent parts are set to GONE rather than INVISIBLE so they take no space: a null image, or a
     * title or description that InputFormatUtils reports empty.
     */
    private void setViewContent(){
        if (imgResources != null) {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(imgResources);
        } else {
            imgView.setVisibility(View.GONE);
        }

        if (!InputFormatUtils.isEmpty(titleStr)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(titleStr);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (!InputFormatUtils.isEmpty(descStr)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(descStr);
        } else {
            descText.setVisibility(View.GONE);
        }
        commitButton.setText(commitStr);
        // type 0 leaves only confirm, 1 adds the close icon, and any other value, e.g. 2, also
        // shows cancel with cancelStr.
        if (type.intValue() == 0) {
            closeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else if (type.intValue() == 1){
            closeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelStr);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after super.onCreate. The content view must be set before the views are looked up and
     * the window width is changed.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        setContentView(view);

        imgView = view.findViewById(R.id.confirmDialog_imgView);
        titleText = view.findViewById(R.id.confirmDialog_titleText);
        descText = view.findViewById(R.id.confirmDialog_descText);
        cancelButton = view.findViewById(R.id.confirmDialog_cancelButton);
        commitButton = view.findViewById(R.id.confirmDialog_sureButton);
        closeButton = view.findViewById(R.id.confirmDialog_closeButton);

        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        setViewContent();

        final Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Width is 90% of the screen width, e.g. 1080 px gives 972 px; the height is left
        // unchanged.
        lp.width = (int) (d.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Routes by view id. setClicklistener must be called before any button can be tapped, because
     * the listener is called without a null check. No branch dismisses the dialog, so that is left
     * to the listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmDialog_cancelButton:
                clickListenerInterface.doCancel();
                break;

            case R.id.confirmDialog_closeButton:
                clickListenerInterface.doClose();
                break;

            case R.id.confirmDialog_sureButton:
                clickListenerInterface.doConfirm(statusMode);
                break;
        }
    }
}
