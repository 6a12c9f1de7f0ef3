/*
 * Tests the lease order screen through the server-side status of the order: 0 after submit, 2
 * after payment, 3 after a return request, back to 2 when that is cancelled, 5 after a loss report
 * and 4 after a cancelled unpaid lease. Each step is checked both at the server and in which
 * buttons the screen shows or hides. open launches the screen with or without an order id and
 * waits for its requests and pay types, so that a pay tap finds a filled dialog. confirm handles
 * the two-dialog pattern of asking and then answering. Orders are set up directly at the server
 * before the screen loads them.
 */
package com.evlador.user.order;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.ui.OrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** D4: my lease in OrderActivity: view, pay, cancel, return, cancel the return, report lost. */
public class MyLeaseTest extends OrderTestCase {

    private static OrderActivity open(String id) {
        // A null id launches with no extras; the first test does this to load the user's current
        // lease.
        OrderActivity order = launch(OrderActivity.class, id == null ? null : orderIntent(id));
        settle();
        payTypesLanded(order);
        return order;
    }

    private static int shown(OrderActivity order, int id) {
        return order.findViewById(id).getVisibility();
    }

    private static String status(String id) {
        return order(id).get("status").getAsString();
    }

    /** Confirms the dialog on screen, then reads the answer the app shows and confirms that too. */
    private static String confirm() {
        // The first confirm sends the action, and settle waits for its request. The answer dialog
        // is read, and confirming it may start a reload, hence the second settle.
        clickDialog(R.id.confirmDialog_sureButton);
        settle();
        String answer = dialogText(R.id.confirmDialog_descText);
        clickDialog(R.id.confirmDialog_sureButton);
        settle();
        return answer;
    }

    @Test
    public void myLeaseIsPaidFromTheBalanceWhenNothingIsLeftToPay() {
        signIn();
        // Four batteries submitted but not paid give status 0.
        String id = submitLease("100000000001", "100000000002", "100000000003", "100000000004");
        OrderActivity order = open(null);
        assertEquals("我的租赁", text(order, R.id.orderUI_titleTx));
        assertEquals("天能（48V20Ah 铅酸电池组）", text(order, R.id.orderUI_batteryNameTx));
        assertEquals("武林广场换电站", text(order, R.id.orderUI_servicePointNameTx));
        assertEquals("浙江省杭州市下城区武林广场 1 号", text(order, R.id.orderUI_servicePointAddressTx));
        // unpaid: cancel and pay, nothing else
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_cancelPayBtn));
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_commitPayBtn));
        assertEquals(View.GONE, shown(order, R.id.orderUI_operateLayout));
        assertEquals(View.GONE, shown(order, R.id.orderUI_lostBtn));
        assertEquals(View.GONE, shown(order, R.id.orderUI_servicePointAssessBtn));

        // Here the balance covers the whole amount, so the pay tap completes at once without the
        // pay-type dialog, and the order moves to status 2.
        click(order, R.id.orderUI_commitPayBtn);
        settle();
        assertEquals("支付成功", dialogText(R.id.confirmDialog_descText));
        assertEquals("2", status(id));
        // leased: the pay bar gives way to renewal, exchange, return, lost and the rating
        assertEquals(View.GONE, shown(order, R.id.orderUI_buttonLayout));
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_renewalsBtnLayout));
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_exchangeBtnLayout));
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_returnsBtnLayout));
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_lostBtn));
        assertEquals("去评价", text(order, R.id.orderUI_servicePointAssessBtn));
    }

    @Test
    public void returnItsCancelAndLostAskFirst() {
        signIn();
        String id = leased();
        OrderActivity order = open(id);

        click(order, R.id.orderUI_returnsBtnLayout);
        assertEquals("退租", dialogText(R.id.confirmDialog_titleText));
        clickDialog(R.id.confirmDialog_cancelButton);
        // Backing out of the return dialog leaves the order at 2.
        assertEquals("2", status(id));

        click(order, R.id.orderUI_returnsBtnLayout);
        assertEquals("退租申请已提交，请到服务点归还电池", confirm());
        assertEquals("3", status(id));
        // returning: only the return slot (now "cancel the return") keeps its place
        assertEquals(View.INVISIBLE, shown(order, R.id.orderUI_renewalsBtnLayout));
        assertEquals(View.INVISIBLE, shown(order, R.id.orderUI_exchangeBtnLayout));
        assertEquals(View.GONE, shown(order, R.id.orderUI_lostBtn));

        click(order, R.id.orderUI_returnsBtnLayout);
        // While the return is pending, the same slot asks whether to cancel the return instead.
        assertEquals("等待服务点确认", dialogText(R.id.confirmDialog_titleText));
        assertEquals("取消退租", dialogText(R.id.confirmDialog_sureButton));
        assertEquals("已取消退租", confirm());
        assertEquals("2", status(id));

        click(order, R.id.orderUI_lostBtn);
        assertEquals("上报丢失", dialogText(R.id.confirmDialog_titleText));
        assertEquals("挂失成功", confirm());
        // After the loss report, both the operate bar and the lost button are hidden.
        assertEquals("5", status(id));
        assertEquals(View.GONE, shown(order, R.id.orderUI_operateLayout));
        assertEquals(View.GONE, shown(order, R.id.orderUI_lostBtn));
    }

    @Test
    public void cancellingAnUnpaidLeaseFreesItsBatteries() {
        signIn();
        String id = submitLease("100000000001", "100000000002", "100000000003", "100000000004");
        OrderActivity order = open(id);
        click(order, R.id.orderUI_cancelPayBtn);
        assertEquals("是否确定取消租赁！", dialogText(R.id.confirmDialog_descText));
        assertEquals("订单已取消", confirm());
        // Status 4 marks the cancel at the server.
        assertEquals("4", status(id));
        assertEquals(View.GONE, shown(order, R.id.orderUI_buttonLayout));
        // Submitting the same four codes again must yield an order id. submitLease would fail
        // otherwise, so this shows the batteries are no longer tied to the cancelled order.
        submitLease("100000000001", "100000000002", "100000000003", "100000000004");
    }

    @Test
    public void aPullWhileTheCancelRunsLeavesTheReloadAfterIt() {
        signIn();
        String id = submitLease("100000000001", "100000000002", "100000000003", "100000000004");
        OrderActivity order = open(id);
        click(order, R.id.orderUI_cancelPayBtn);
        // The button is clicked without a settle, so the cancel request is still running when the
        // pull starts.
        dialog().findViewById(R.id.confirmDialog_sureButton).performClick();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) order.findViewById(R.id.orderUI_refreshLayout);
        refresh.setRefreshing(true);
        order.onRefresh();  // before the cancel has come back
        // Once the reload lands, the screen shows the cancelled state, the cancel's answer is on
        // screen, and the spinner is off.
        waitFor(() -> shown(order, R.id.orderUI_buttonLayout) == View.GONE);
        assertEquals("订单已取消", dialogText(R.id.confirmDialog_descText));
        assertFalse(refresh.isRefreshing());
    }

    /** An amount left to pay opens the pay-type dialog; Alipay, with no Alipay app here, answers unpaid. */
    @Test
    public void anAmountLeftToPayGoesThroughThePayChoiceAndStaysUnpaid() {
        signIn();
        // six batteries of 185.00 against a balance of 1000.00
        String id = submitLease("200000000001", "200000000002", "200000000003", "200000000004", "200000000005", "200000000006");
        OrderActivity order = open(id);
        click(order, R.id.orderUI_commitPayBtn);
        // Six batteries at 185.00 cost 1110.00; less the 1000.00 balance, 110.00 is left to pay.
        assertEquals("¥ 110.00", dialogText(R.id.payChooseDialog_amountText));
        RecyclerView types = (RecyclerView) dialog().findViewById(R.id.payChooseDialog_recyclerView);
        assertEquals("微信支付", ((TextView) row(types, 1).findViewById(R.id.payTypeItem_nameTx)).getText().toString());
        // Row 0 is the pay type whose app the test device does not have, so the attempt ends in
        // the failure toast.
        row(types, 0).performClick();
        waitForToast("支付失败");
        assertEquals("0", status(id));
        // The first payment record stays at status 0, and the order stays unpaid with its pay
        // button still shown.
        assertEquals("0", order(id).getAsJsonArray("payments").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(View.VISIBLE, shown(order, R.id.orderUI_commitPayBtn));
    }
}
