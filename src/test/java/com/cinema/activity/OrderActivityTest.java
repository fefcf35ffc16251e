/*
 * Tests the order details screen for a paid order and an unpaid order, both placed on a FILM2
 * showtime through TicketSteps. The paid order is paid from the wallet directly through
 * TicketOrderService while a PayActivity is open, so the test can check that arriving from payment
 * finishes that screen. open starts OrderActivity with orderId and fromPay, then waits until the
 * film name is filled, so every assertion runs on a loaded order.
 */
package com.cinema.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.app.results.AppResultBase;
import com.cinema.services.TicketOrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends TicketSteps {

    static OrderActivity open(String orderId, boolean fromPay) {
        Intent i = new Intent(app(), OrderActivity.class).putExtra("orderId", orderId).putExtra("fromPay", fromPay);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        until(() -> !text(a, R.id.text_film_name).isEmpty());
        return a;
    }

    @Test
    public void paidOrderDetailsAndBackToOrderList() {
        login();
        // Seats are written row-column with a $ after each, so 1-1$1-2$ is two seats, shown as
        // 1排1座 1排2座.
        String matcheId = matche(FILM2).Id, paid = order(matcheId, "1-1$1-2$"), unpaid = order(matcheId, "2-1$");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("orderId", paid)).setup().get();
        // A one-element array lets the callback store its result; the test polls until it is set.
        AppResultBase[] r = new AppResultBase[1];
        new TicketOrderService(app()).orderWalletPay(paid, "", 100.0, 0.0, x -> r[0] = x);
        until(() -> r[0] != null);
        // The server's message is the failure text if the payment is not accepted.
        assertTrue(r[0].Message, r[0].ResultStatus);

        OrderActivity a = open(paid, true);
        assertTrue(pay.isFinishing()); // coming from payment closes the purchase screens
        assertEquals("长安旧事", text(a, R.id.text_film_name));
        assertEquals("星光影城 2号厅", text(a, R.id.text_cinema_hall_info));
        assertEquals("100.0", text(a, R.id.text_ticket_price_total));
        assertEquals("已支付", text(a, R.id.text_order_status));
        assertEquals(date(1) + " 11:00", text(a, R.id.text_show_time));
        assertEquals("1排1座 1排2座 ", text(a, R.id.text_sites));
        assertEquals("钱包支付", text(a, R.id.text_order_pay_way));
        assertEquals("无", text(a, R.id.text_order_coupon));
        assertEquals("100.0", text(a, R.id.text_order_pay_amount));
        assertFalse(text(a, R.id.text_order_pay_time).isEmpty());
        assertTrue(shown(a, R.id.layout_order_pay_way) && shown(a, R.id.layout_order_pay_time));
        a.onBackPressed();
        // Back from a paid order opens the order list with orderStatus 2 and finishes this screen.
        assertEquals(2, next(a, PersonOrderActivity.class).getIntExtra("orderStatus", 0));
        assertTrue(a.isFinishing());

        OrderActivity b = open(unpaid, false);
        assertEquals("未支付", text(b, R.id.text_order_status));
        // An unpaid order hides all four payment sections: pay way, coupon, amount and pay time.
        assertFalse(shown(b, R.id.layout_order_pay_way) || shown(b, R.id.layout_order_coupon)
                || shown(b, R.id.layout_order_pay_amount) || shown(b, R.id.layout_order_pay_time));
    }
}
