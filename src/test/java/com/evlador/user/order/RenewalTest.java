/*
 * Renews an active lease from the my-lease screen when the balance covers the rent, and checks the
 * result on the server and on both screens. The test reads the expiry before and after the
 * renewal, checks the renewal screen's battery details, and confirms that the lease screen behind
 * it shows the new date.
 */
package com.evlador.user.order;

import com.evlador.user.R;
import com.evlador.user.ui.ContinueOrderActivity;
import com.evlador.user.ui.OrderActivity;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D5: renewing a lease from my lease; paid from the balance when it covers the rent. */
public class RenewalTest extends OrderTestCase {

    @Test
    public void aRenewalPaidFromTheBalanceAddsAMonth() {
        signIn();
        String id = leased();
        String before = order(id).get("expired_at").getAsString();
        OrderActivity order = launch(OrderActivity.class, orderIntent(id));
        settle();
        click(order, R.id.orderUI_renewalsBtnLayout);
        ContinueOrderActivity renew = follow(ContinueOrderActivity.class);
        settle();
        assertEquals("天能（48V20Ah 铅酸电池组）", text(renew, R.id.generateOrderUI_batteryNameTx));
        assertEquals("铅酸电池", text(renew, R.id.generateOrderUI_batteryTypeTx));
        assertEquals("X4", text(renew, R.id.generateOrderUI_batteryCountTx));

        click(renew, R.id.generateOrderUI_commitButton);
        settle();
        // Because the balance covers the rent, no pay-type dialog appears, and the success dialog
        // shows straight away.
        assertEquals("支付成功", dialogText(R.id.confirmDialog_descText));
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String after = order(id).get("expired_at").getAsString();
        // plusMonths keeps the day and time and clamps to the month's last day when needed. The
        // check is therefore one calendar month, not a fixed number of days.
        assertEquals(LocalDateTime.parse(before, time).plusMonths(1), LocalDateTime.parse(after, time));
        // "mRefreshOrder" reloaded my lease below
        assertEquals(after.split(" ")[0], text(order, R.id.orderUI_dateTx));
        clickDialog(R.id.confirmDialog_sureButton);
        assertTrue(renew.isFinishing());
    }
}
