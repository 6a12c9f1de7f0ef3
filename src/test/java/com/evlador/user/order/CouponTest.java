package com.evlador.user.order;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.ui.CouponActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** E5: the native coupon list, paged by the swipe up at its end. */
public class CouponTest extends OrderTestCase {

    @Test
    public void theCouponsArePagedUntilNoneAreLeft() {
        signIn();
        CouponActivity coupons = launch(CouponActivity.class, null);
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.fragmentChildUI_recyclerView);
        waitFor(() -> row(list, 0).findViewById(R.id.couponItem_descTx) != null);
        assertEquals("优惠券", text(coupons, R.id.sampleListUI_titleText));
        assertEquals("新人租赁券", ((TextView) row(list, 0).findViewById(R.id.couponItem_descTx)).getText().toString());
        assertEquals("满 100 元可用", ((TextView) row(list, 0).findViewById(R.id.couponItem_rangeTx)).getText().toString());
        assertEquals("有效期：2024-01-01-2030-12-31", ((TextView) row(list, 0).findViewById(R.id.couponItem_timeTx)).getText().toString());

        swipeUpAtTheEnd(list);
        waitForToast("已经没有更多了");
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
