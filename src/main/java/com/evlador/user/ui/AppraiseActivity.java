/*
 * Submits a rating for the order passed in "order_id". The user picks one to five stars, may add
 * text and may switch anonymity, then submits. onClick keeps the star index and the anonymity flag
 * in fields, builds resultMaps on submit and hands it to leaseComment, which sends one request at
 * a time. On success two event-bus events are posted and a dialog shows the server message, and
 * confirming the dialog closes the screen.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

// 租车评价
public class AppraiseActivity extends BaseActivity implements View.OnClickListener{
    private Context context = this;
    private String order_id;// 订单ID
    private ImageView backImg,incognitoImg;
    private LinearLayout incognitoLayout;
    private EditText descEdit;
    /**
     * Index i holds star i+1; clicking a star sets starScore to its index.
     */
    private ImageView[] starImgs = new ImageView[5];
    private Button commitButton;
    /**
     * Set while a request is in flight, so repeated submit taps send nothing more; cleared on both
     * success and error.
     */
    private boolean isLoading;// 是否在加载请求
    private ConfirmDialog messageDialog;

    /**
     * -1 means no star is chosen and blocks submission. Otherwise it ranges from 0 to 4 and is
     * sent as is, so five stars sends "4".
     */
    private int starScore = -1;// 星级评分
    /**
     * Starts as anonymous, and onCreate draws the checkbox to match.
     */
    private boolean incognito = true;
    private Map<String,String> resultMaps = new HashMap<>();// 提交用的信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);
        order_id = getIntent().getStringExtra("order_id");
        backImg =findViewById(R.id.appraiseUI_backImg);
        commitButton =findViewById(R.id.appraiseUI_commitButton);
        descEdit = findViewById(R.id.appraiseUI_descEdit);
        incognitoLayout =findViewById(R.id.appraiseUI_incognitoLayout);
        incognitoImg = findViewById(R.id.appraiseUI_incognitoCheck);
        starImgs[0] = findViewById(R.id.appraiseUI_starImg01);
        starImgs[1] = findViewById(R.id.appraiseUI_starImg02);
        starImgs[2] = findViewById(R.id.appraiseUI_starImg03);
        starImgs[3] = findViewById(R.id.appraiseUI_starImg04);
        starImgs[4] = findViewById(R.id.appraiseUI_starImg05);

        backImg.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        for (int i = 0; i < starImgs.length; i++) {
            starImgs[i].setOnClickListener(this);
        }
        incognitoLayout.setOnClickListener(this);
        if (incognito) {
            incognitoImg.setImageResource(R.mipmap.ic_evaluate_check);
        } else {
            incognitoImg.setImageResource(R.mipmap.ic_evaluate_uncheck);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appraiseUI_backImg: // 返回
                finishMine();
                break;
            case R.id.appraiseUI_commitButton: // 提交
                // Cleared first so that content from an earlier attempt is not resent when the box
                // is now empty.
                resultMaps.clear();
                if (starScore == -1) {
                    ToastUtils.showToast(context,"请您对本次租赁服务打分");
                    return;
                }
                resultMaps.put("id",order_id);
                resultMaps.put("score",starScore +"");
                String content = descEdit.getText().toString();
                // Text is added only when InputFormatUtils.isEmpty reports it as non-empty;
                // otherwise the "content" key is left out.
                if (!InputFormatUtils.isEmpty(content)) {
                    resultMaps.put("content",content);
                }
                // Anonymous maps to "0" and named to "1".
                if (incognito) {
                    resultMaps.put("is_anonymous","0"); // 要匿名
                } else {
                    resultMaps.put("is_anonymous","1");
                }
                leaseComment();// 访问网络
                break;
            case R.id.appraiseUI_incognitoLayout: // 匿名
                // Each tap flips the flag and swaps the checkbox icon to match.
                if(incognito) {
                    incognito = false;
                    incognitoImg.setImageResource(R.mipmap.ic_evaluate_uncheck);
                } else {
                    incognito = true;
                    incognitoImg.setImageResource(R.mipmap.ic_evaluate_check);
                }
                break;
            case R.id.appraiseUI_starImg01: // 1颗星
                starScore =0;
                setStarView();
                break;
            case R.id.appraiseUI_starImg02: // 2颗星
                starScore =1;
                setStarView();
                break;
            case R.id.appraiseUI_starImg03: // 3颗星
                starScore =2;
                setStarView();
                break;
            case R.id.appraiseUI_starImg04: // 4颗星
                starScore =3;
                setStarView();
                break;
            case R.id.appraiseUI_starImg05: // 5颗星
                starScore=4;
                setStarView();
                break;
            default:
                break;
        }
    }

    /**
     * Lights stars 0 through starScore red and the rest gray; for example, starScore 2 gives three
     * red stars and two gray ones.
     */
    private void setStarView() {
        for (int i=0;i<starImgs.length;i++){
            if (i<=starScore) {
                starImgs[i].setImageResource(R.mipmap.ic_evaluate_star_red);
            } else {
                starImgs[i].setImageResource(R.mipmap.ic_evaluate_star_gray);
            }
        }

    }
    // 提交车辆评论
    private void leaseComment() {
        // A tap made during an earlier request is ignored, not queued.
        if (!isLoading) {
            isLoading=true;
            RxRequestApi.getInstance().leaseComment(resultMaps)
                    .subscribe(new ProgressSubscriber<BaseModel>(context, true) {
                        @Override
                        public void onNext(BaseModel baseModel) {
                            isLoading = false;
                            // Both events carry an empty payload, under the tags "mRefreshOrder"
                            // and "mRefreshHistoryOrder".
                            EventBus.getDefault().post("","mRefreshOrder");
                            EventBus.getDefault().post("","mRefreshHistoryOrder");
                            // statusMode -2 makes the dialog's confirm button close this screen.
                            openConfirmDialog(R.mipmap.ic_dialog_attention,null,baseModel.getMessage(),null,"确定",0,-2);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The flag is cleared after the base error handling, so the user can
                            // submit again.
                            super.onError(e);
                            isLoading= false;
                            ErrorUils.httpError(e,AppraiseActivity.this.context,null);
                        }
                    });
        }
    }

    // 打开提示框
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr,String cancelStr, String commitStr,Integer type, int statusMode) {
        // The dialog and its listener are built once; later calls only update its content through
        // setDescStr.
        if (messageDialog == null)	{
            messageDialog = new ConfirmDialog(context, imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode)	{
                    // Only -2 closes the activity; for any other status, confirm leaves the dialog
                    // showing, since doConfirm does not dismiss it.
                    if (statusMode==-2) {
                        finishMine();
                    }
                }

                @Override
                public void doCancel()	{
                    messageDialog.dismiss();
                }

                @Override
                public void doClose()	{
                    messageDialog.dismiss();
                }
            });
        }
        else	{
            messageDialog.setDescStr(imgResources,titleStr, descStr,cancelStr, commitStr, type, statusMode);
        }

        // If the dialog is already visible, show is skipped.
        if (!messageDialog.isShowing()) messageDialog.show();
    }
}
