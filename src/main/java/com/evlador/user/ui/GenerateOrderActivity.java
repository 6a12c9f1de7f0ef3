/*
 * Shows the lease order put together on an earlier screen and submits it. onCreate reads a
 * LeaseCommitEntity and a list of ScanEntity from the intent extras. The entity fills the summary
 * text, and the list supplies the codes for the request. On commit the codes go into resultMaps as
 * form fields and leaseSubmit sends them; a successful reply opens the order screen for the
 * returned order id and closes this one.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.LeaseCommitEntity;
import com.evlador.user.model.OrderPayResultEntity;
import com.evlador.user.model.ScanEntity;
import com.evlador.user.utils.IntentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成订单页面
 *
 */
public class GenerateOrderActivity extends BaseActivity implements View.OnClickListener{
    private Context context = this;

    private TextView titleTx;
    private ImageView backImg;

    private TextView batteryNameTx;
    private TextView batteryTypeTx;
    private TextView batteryCountTx;
    private TextView depositTx;
    private TextView rentalTx;

    private Button commitButton;

    private LeaseCommitEntity leaseCommitEntity;

    private boolean isLoading;

    /**
     * Taken from the intent in onCreate; it must be non-null before commit, since onClick reads
     * its size directly.
     */
    private List<ScanEntity> scanEntities;

    /**
     * Rebuilt on every commit tap and then read by initCommitData, so the two must run in that
     * order.
     */
    private Map<String, String> resultMaps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_order);

        leaseCommitEntity = (LeaseCommitEntity) getIntent().getSerializableExtra("leaseCommitEntity");
        // Unchecked cast of the serialized extra; the sender must put a List of ScanEntity under
        // this key.
        scanEntities = (List<ScanEntity>) getIntent().getSerializableExtra("scanEntities");

        titleTx = findViewById(R.id.generateOrderUI_titleTx);
        backImg = findViewById(R.id.generateOrderUI_backImg);

        batteryNameTx = findViewById(R.id.generateOrderUI_batteryNameTx);
        batteryTypeTx = findViewById(R.id.generateOrderUI_batteryTypeTx);
        batteryCountTx = findViewById(R.id.generateOrderUI_batteryCountTx);
        depositTx = findViewById(R.id.generateOrderUI_depositTx);
        rentalTx = findViewById(R.id.generateOrderUI_rentalTx);
        commitButton = findViewById(R.id.generateOrderUI_commitButton);

        titleTx.setText("租赁详情");

        backImg.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Without the entity the summary views keep their layout text, and commit still works
        // because it uses only scanEntities.
        if (leaseCommitEntity != null) {

                // Formats as brand（name） with full-width brackets; deposit and rental get a ¥
                // prefix and the count an X, so 2 becomes X2.
                batteryNameTx.setText(leaseCommitEntity.getBrand_name() + "（" + leaseCommitEntity.getName() + "）");
                batteryTypeTx.setText(leaseCommitEntity.getBattery_name());
                batteryCountTx.setText("X" + leaseCommitEntity.getNum());
                depositTx.setText("¥ " + leaseCommitEntity.getDeposit());
                rentalTx.setText("¥ " + leaseCommitEntity.getRental());


        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.generateOrderUI_backImg:
                finishMine();
                break;
            case R.id.generateOrderUI_commitButton:
                // Cleared first so keys from an earlier tap never mix in; for example, two scans
                // give code[0], code[1] and has_recycle=0.
                resultMaps.clear();
                for(int i = 0 ; i < scanEntities.size() ; i++)
                    resultMaps.put("code[" +i+"]" , scanEntities.get(i).getCode());
                resultMaps.put("has_recycle" , "0");
                initCommitData();
                break;
        }
    }

    private void initCommitData() {
        if (!isLoading) {
            // Set before subscribing so repeated taps during the request send nothing; both
            // callbacks reset it.
            isLoading = true;
            RxRequestApi.getInstance().leaseSubmit(resultMaps)
                    .subscribe(new ProgressSubscriber<OrderPayResultEntity>(context , true) {
                        @Override
                        public void onNext(final OrderPayResultEntity orderPayResultEntity) {
                            isLoading = false;
                            // Opens the order screen with the id from the reply's data, then
                            // finishes so that back does not return to this submitted form.
                            IntentHelper.gotoOrderAct(context , orderPayResultEntity.getData().getOrder_id());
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
