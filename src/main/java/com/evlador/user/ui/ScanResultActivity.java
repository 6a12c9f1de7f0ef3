/*
 * Collects battery codes in a list and submits them as one request. The list may start with a
 * battery passed in the intent. "Continue" opens the scanner in "once" mode with request code 18,
 * and each returned code is appended to the list. Removing an item shrinks the list again. Commit
 * needs at least four entries; it then builds a form of indexed codes. Without an order id the
 * form goes to leaseConfirm and the result opens the order screen. With an order id it goes to
 * exchangeSubmit, and an order refresh is broadcast.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evlador.user.R;
import com.evlador.user.adapter.BatteryScanAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.MRecyclerItemClickListener;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.LeaseCommitEntity;
import com.evlador.user.model.LeaseCommitResultEntity;
import com.evlador.user.model.OrderPayResultEntity;
import com.evlador.user.model.ScanEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener, MRecyclerItemClickListener {

    private Context context = this;

    /**
     * This map is cleared and rebuilt on each submit, so codes that were removed do not linger in
     * it.
     */
    private Map<String, String> resultMaps = new HashMap<>();
    private BatteryScanAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ImageView backImg;
    private Button continueButton, commitButton;
    /**
     * isLoading blocks a second submit while a request is in flight. It is reset on both success
     * and error.
     */
    private boolean isLoading;
    /**
     * The dialog is created once and then reused, with only its contents replaced.
     */
    private ConfirmDialog confirmDialog;
    /**
     * When this is empty, commit performs a lease confirmation; otherwise it submits an exchange
     * for this order.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        order_id = getIntent().getStringExtra("order_id");
        ScanEntity scanEntity = (ScanEntity) getIntent().getSerializableExtra("battery");
        backImg = findViewById(R.id.scanResultUI_backImg);
        mRecyclerView = findViewById(R.id.scanResultUI_recyclerView);
        continueButton = findViewById(R.id.scanResultUI_continueButton);
        commitButton = findViewById(R.id.scanResultUI_commitButton);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BatteryScanAdapter(context);
        mAdapter.setMClickListener(this);
        // The "battery" extra is optional, and without it the list starts empty.
        if (scanEntity != null)
            mAdapter.getDatas().add(scanEntity);
        mRecyclerView.setAdapter(mAdapter);
        backImg.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scanResultUI_backImg: {
                finishMine();
                break;
            }
            case R.id.scanResultUI_continueButton: {
                // Scans one more battery; ScanActivity hands its code back in onActivityResult.
                startActivityForResult(new Intent(context, ScanActivity.class).putExtra("type", "once"), 18);
                break;
            }
            case R.id.scanResultUI_commitButton: {
                // With three scanned batteries, 3 < 4, so the shortage notice is shown and nothing
                // is sent.
                if (mAdapter.getDatas().size() < 4) {
                    openConfirmDialog(R.mipmap.ic_dialog_attention, null, "您扫描的电池数量不足", null, "知道了", 0, -1);
                } else {
                    initData();
                }
                break;
            }
            default:break;
        }
    }

    @Override
    public void onItemClick(int position, int type, View... view) {
        // Click type 10 means removal. position indexes the adapter's data list, and the whole
        // list is then redrawn.
        if (type == 10) {
            mAdapter.getDatas().remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 18 with RESULT_OK adds an entry, so backing out of the scanner leaves the
        // list unchanged. A code scanned twice is added twice.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            ScanEntity scanEntity = new ScanEntity();
            scanEntity.setCode(data.getStringExtra("code"));
            mAdapter.getDatas().add(scanEntity);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call builds the dialog; later calls only update its image, texts, type and status
     * mode. Confirm, cancel and close all just dismiss it.
     */
    private void openConfirmDialog(Integer imgResources, String titleStr, String descStr, String cancelStr, String commitStr, Integer type, int statusMode) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context, imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm(int statusMode) {
                    confirmDialog.dismiss();
                }

                @Override
                public void doCancel() {
                    confirmDialog.dismiss();
                }

                @Override
                public void doClose() {
                    confirmDialog.dismiss();
                }
            });
        } else {
            confirmDialog.setDescStr(imgResources, titleStr, descStr, cancelStr, commitStr, type, statusMode);
        }
        // The dialog is shown only when it is not already visible, so repeated taps do not call
        // show twice.
        if (!confirmDialog.isShowing())
            confirmDialog.show();
    }

    private void initData() {
        if (!isLoading) {
            isLoading = true;
            resultMaps.clear();
            // Four entries give the keys code[0] through code[3], in list order.
            for (int i = 0; i < mAdapter.getDatas().size(); i ++) {
                resultMaps.put("code[" + i + "]", mAdapter.getDatas().get(i).getCode());
            }
            if (InputFormatUtils.isEmpty(order_id)) {
                RxRequestApi.getInstance().leaseConfirm(resultMaps).subscribe(new ProgressSubscriber<LeaseCommitResultEntity>(context, true) {
                    @Override
                    public void onNext(LeaseCommitResultEntity leaseCommitResultEntity) {
                        isLoading = false;
                        LeaseCommitEntity leaseCommitEntity = leaseCommitResultEntity.getData();
                        // On success the server's lease data and the scanned list go to the
                        // order-generation screen, and this screen closes.
                        IntentHelper.gotoGenerateOrderAct(context, leaseCommitEntity, mAdapter.getDatas());
                        finishMine();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the flag is cleared so that the user can press commit again.
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
            } else {
                // The order id is sent both as the "id" form field and as the separate call
                // argument.
                resultMaps.put("id", order_id);
                RxRequestApi.getInstance().exchangeSubmit(order_id, resultMaps).subscribe(new ProgressSubscriber<OrderPayResultEntity>(context, true) {
                    @Override
                    public void onNext(OrderPayResultEntity orderPayResultEntity) {
                        isLoading = false;
                        // An empty event tagged "mRefreshOrder" is posted so that subscribers can
                        // reload the order, and the payment number is then toasted.
                        EventBus.getDefault().post("", "mRefreshOrder");
                        ToastUtils.showToast(context, orderPayResultEntity.getData().getPayment_no());
                        finishMine();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        ErrorUils.httpError(e, context, null);
                    }
                });
            }
        }
    }

}
