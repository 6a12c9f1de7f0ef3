/*
 * Tests the scan-result flow for a lease and for an exchange. The scanned helper launches
 * ScanResultActivity with the first battery as an extra, then brings in each further code by
 * tapping continue. Each time it checks that the started intent is a single scan and answers it
 * with the code. Without an order id the batteries become a new lease, which is followed through
 * the order-making screen to the order screen and the server's records. With an order id they
 * replace that order's batteries. A list cut to three batteries is also checked: it only raises a
 * dialog and leaves no lease behind.
 */
package com.evlador.user.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlador.user.R;
import com.evlador.user.model.ScanEntity;
import com.evlador.user.ui.ExchangeActivity;
import com.evlador.user.ui.ExchangeOrderActivity;
import com.evlador.user.ui.GenerateOrderActivity;
import com.evlador.user.ui.OrderActivity;
import com.evlador.user.ui.ScanActivity;
import com.evlador.user.ui.ScanResultActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D2: scanned batteries confirmed, the order made and shown; the four-battery rule. D3: an exchange by scanning. */
public class LeaseOrderTest extends OrderTestCase {

    /** The scan result screen as a lease (no order id) or an exchange starts it: the first battery, then three more scanned through "继续扫码". */
    private static ScanResultActivity scanned(String orderId, String... codes) {
        // codes[0] is read unconditionally, so at least one code is required. Only the first one
        // travels as the launch extra.
        ScanEntity first = new ScanEntity();
        first.setCode(codes[0]);
        ScanResultActivity scan = launch(ScanResultActivity.class, orderIntent(orderId).putExtra("battery", first));
        for (int i = 1; i < codes.length; i++) {
            click(scan, R.id.scanResultUI_continueButton);
            Intent next = nextStarted();
            assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("once", next.getStringExtra("type"));
            // The scan screen's answer carries the code under "code". idle lets the result be
            // handled before the next tap on continue.
            shadowOf(scan).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("code", codes[i]));
            idle();
        }
        return scan;
    }

    @Test
    public void scannedBatteriesBecomeAnOrderAtTheFirstOnesStoreShownInMyLease() {
        signIn();
        // the first battery scanned is of store 2, the other four of store 1: the lease is at store 2
        String[] codes = {"100000000009", "100000000001", "100000000002", "100000000003", "100000000004"};
        ScanResultActivity scan = scanned(null, codes);
        click(scan, R.id.scanResultUI_commitButton);
        waitFor(scan::isFinishing);

        // The order-making screen is the one started as the scan screen finished.
        GenerateOrderActivity generate = follow(GenerateOrderActivity.class);
        assertEquals("天能（48V20Ah 铅酸电池组）", text(generate, R.id.generateOrderUI_batteryNameTx));
        // The count shows all five batteries, including the first one from the other store.
        assertEquals("X5", text(generate, R.id.generateOrderUI_batteryCountTx));
        assertEquals("¥ 500.00", text(generate, R.id.generateOrderUI_depositTx));
        assertEquals("¥ 125.00", text(generate, R.id.generateOrderUI_rentalTx));
        click(generate, R.id.generateOrderUI_commitButton);
        waitFor(generate::isFinishing);

        OrderActivity order = follow(OrderActivity.class);
        waitFor(() -> order.findViewById(R.id.orderUI_hasLayout).getVisibility() == View.VISIBLE);
        assertEquals("5只", text(order, R.id.orderUI_countTx));
        assertEquals("西湖文化广场服务点", text(order, R.id.orderUI_servicePointNameTx));
        JsonObject held = Server.table("leases").get(0);
        // The server kept all five codes in scan order, with the first battery first.
        assertEquals(Arrays.asList(codes), new Gson().fromJson(held.get("codes"), List.class));
        assertEquals("¥ 500.00", text(order, R.id.orderUI_depositTx));
        assertEquals(View.VISIBLE, order.findViewById(R.id.orderUI_commitPayBtn).getVisibility());
        // A new order starts at status 0 with its pay button shown, as the pay flow in the lease
        // tests expects.
        assertEquals("0", order(order.getIntent().getStringExtra("order_id")).get("status").getAsString());
    }

    @Test
    public void fewerThanFourBatteriesOnlyTellTheUser() {
        signIn();
        ScanResultActivity scan = scanned(null, "100000000001", "100000000002", "100000000003", "100000000004");
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.scanResultUI_recyclerView);
        // Four scanned batteries less the deleted last row leave three, one short of the four the
        // rule needs.
        row(list, 3).findViewById(R.id.scanBatteryItem_deleteImg).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        click(scan, R.id.scanResultUI_commitButton);
        assertEquals("您扫描的电池数量不足", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No lease was created: the server's current-lease data is JSON null.
        assertTrue(request("GET", "api/lease/my").get("data").isJsonNull());
    }

    /** D3: with an order id the scanned batteries are the exchange of that order. */
    @Test
    public void scannedBatteriesWithAnOrderIdExchangeItsBatteries() {
        signIn();
        String id = leased();
        // An open application with reason 1 exists before the order screen loads, which decides
        // where its exchange entry leads.
        request("POST", "api/lease/" + id + "/exchange", "reason", "1", "remark", "充不进电");
        OrderActivity order = launch(OrderActivity.class, orderIntent(id));
        settle();
        // an open application: the exchange entry shows it
        click(order, R.id.orderUI_exchangeBtnLayout);
        assertEquals(ExchangeOrderActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Passing the order id makes the scanned batteries an exchange of that order rather than a
        // new lease.
        ScanResultActivity scan = scanned(id, "100000000005", "100000000006", "100000000007", "100000000008");
        click(scan, R.id.scanResultUI_commitButton);
        waitFor(scan::isFinishing);
        JsonObject exchange = request("GET", "api/lease/" + id + "/exchange").getAsJsonObject("data");
        assertEquals("已换电", exchange.get("status_text").getAsString());
        // The toast shows the exchange id prefixed with "E".
        assertEquals("E" + exchange.get("id").getAsString(), lastToast());

        // the order screen below reloaded: its exchange entry now offers a new application
        settle();
        click(order, R.id.orderUI_exchangeBtnLayout);
        // With the application completed, the same entry now starts a fresh application.
        assertEquals(ExchangeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
