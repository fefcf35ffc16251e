/*
 * Drives the ticket checkout screen against the stub server. Each test logs in and creates an
 * order for seats of tomorrow's first showtime through TicketSteps, then opens PayActivity with
 * that order id. Helpers answer for the coupon screen, choose a pay way and press confirm.
 * Assertions read the screen's text views and the stub database rows. The pay SDK stubs are set to
 * paid only inside the tests that need it and are reset after every test.
 */
package com.cinema.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cinema.activity.wxapi.WXPayEntryActivity;
import com.cinema.stub.StubServer;
import com.cinema.testing.HeldRequest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.widget.controls.IconInput;
import com.xlistview.XListView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends TicketSteps {

    /**
     * Runs after every test, so a paid flag set by one test never reaches the next.
     */
    @After
    public void unpaid() {
        PayTask.setNextPayPaid(false);
        WXAPIFactory.setNextPayPaid(false);
    }

    /** Logs in, orders seats of tomorrow's first 2号厅 show (50 each) and opens checkout. */
    static PayActivity checkout(String seatCodes) {
        login();
        String id = order(matche(FILM2).Id, seatCodes);
        // The order id travels in the "orderId" extra, which id() later reads back from the
        // activity's intent.
        PayActivity a = Robolectric.buildActivity(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("orderId", id)).setup().get();
        // Blocks until the main layout is visible; every test starts reading the screen only after
        // this returns.
        until(() -> shown(a, R.id.activity_layout));
        return a;
    }

    static String due(PayActivity a) {
        // The amount still to pay as displayed text, for example "100.0"; tests compare this
        // string form.
        return text(a, R.id.text_order_pay_total);
    }

    static String id(Activity a) {
        // Returns the order id that checkout() put into the starting intent.
        return a.getIntent().getStringExtra("orderId");
    }

    /** The coupon screen's answer, as PersonCouponSelectActivity gives it. */
    static void useCoupon(PayActivity a, String couponId, int kind, float price) {
        a.findViewById(R.id.button_discount).performClick();
        // Taken from the for-result record before next() drains the plain started-activity queue.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        next(a, PersonCouponSelectActivity.class); // the same start in the plain queue, so later waits see only new ones
        // Delivers RESULT_OK against the original request, as the real coupon screen's finish
        // would; couponName simply repeats the id.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("couponId", couponId)
                .putExtra("couponName", couponId).putExtra("couponKindType", kind).putExtra("price", price));
    }

    /**
     * check() selects by view id, so payWay must be one of the radiobtn_pay_* ids.
     */
    static void confirm(PayActivity a, int payWay) {
        ((RadioGroup) a.findViewById(R.id.radiogroup_pay_way)).check(payWay);
        a.findViewById(R.id.button_order_confirm).performClick();
    }

    @Test
    public void checkoutShowsOrderAndCountsDownToExpiry() {
        // Two seats at 50 each make 100, and the wallet also holds 100, so the three amounts read
        // the same.
        PayActivity a = checkout("1-1$1-2$");
        assertEquals("长安旧事", text(a, R.id.text_film_name));
        assertEquals("星光影城 2号厅", text(a, R.id.text_cinema_hall_info));
        assertEquals(date(1) + " 11:00-12:58", text(a, R.id.text_show_end_time));
        assertEquals("1排1座 1排2座 ", text(a, R.id.text_ticket_seat_names));
        assertEquals("13800000001", text(a, R.id.text_order_mobile));
        assertEquals("100.0 100.0 100.0", text(a, R.id.text_order_price_total) + " " + text(a, R.id.text_user_money) + " " + due(a));
        // Depending on the time spent since ordering, the countdown starts at 14 or 15 minutes;
        // after 60 idle seconds on the main looper it reads 13 or 14.
        assertTrue(text(a, R.id.text_pay_expire_interval).matches("1[45]分\\d+秒"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(text(a, R.id.text_pay_expire_interval).matches("1[34]分\\d+秒"));
        // Another 14 minutes carries it past expiry, so the text switches to the expired message
        // and the confirm button hides.
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
        assertEquals("该订单已经过期，请重新购买", text(a, R.id.text_pay_expire_interval));
        assertFalse(shown(a, R.id.button_order_confirm));
    }

    @Test
    public void anExpiredOrderOpenedAgainCannotBeConfirmed() {
        // Zero expiry minutes make the order already expired when the screen first opens.
        StubServer.db().getJSONObject("Rules").put("OrderExpireMinutes", 0);
        PayActivity a = checkout("1-1$");
        assertEquals("该订单已经过期，请重新购买", text(a, R.id.text_pay_expire_interval));
        assertFalse(shown(a, R.id.button_order_confirm));
    }

    @Test
    public void couponFromTheCouponScreenAndRemoved() {
        PayActivity a = checkout("1-1$1-2$");
        a.findViewById(R.id.button_discount).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PayActivity.RequestCode.SelectCoupon, request.requestCode);
        // Builds the real coupon screen from the started intent instead of faking its answer.
        PersonCouponSelectActivity c = Robolectric.buildActivity(PersonCouponSelectActivity.class, request.intent).setup().get();
        XListView list = c.findViewById(R.id.list_coupon);
        ListAdapter coupons = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        until(() -> coupons.getCount() == 2); // 抵值券 of 10 and 50 (the 20 one is used)
        // The tab view with id 1 switches the list to 团购券, which holds one coupon.
        c.findViewById(R.id.slide_coupon_kind_type).findViewById(1).performClick();
        until(() -> coupons.getCount() == 1); // 团购券
        coupons.getView(0, null, list).findViewById(R.id.button_coupon_use).performClick();
        assertTrue(c.isFinishing());
        // Hands the coupon screen's own result code and intent back to the checkout.
        shadowOf(a).receiveResult(request.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

        assertEquals("单人观影团购券", text(a, R.id.text_coupon_name));
        assertEquals(R.drawable.icon_coupon_groupon, shadowOf(((ImageView) a.findViewById(R.id.image_coupon_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("75.0", due(a)); // one ticket at the coupon's 25, one at 50
        // Removing the coupon restores the full 100 and hides the discount row.
        a.findViewById(R.id.layout_coupon_remove).performClick();
        assertEquals("100.0", due(a));
        assertFalse(shown(a, R.id.layout_discount_way));
    }

    @Test
    public void aLateReplyForTheFormerCouponTabIsDropped() {
        PayActivity a = checkout("1-1$");
        a.findViewById(R.id.button_discount).performClick();
        // Holds the default tab's coupon request unanswered, so its reply can only arrive after
        // the tab has changed.
        HeldRequest cash = new HeldRequest("/Mall/PersonCouponPagingForOrder");
        PersonCouponSelectActivity c = Robolectric.buildActivity(PersonCouponSelectActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        XListView list = c.findViewById(R.id.list_coupon);
        ListAdapter coupons = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        c.findViewById(R.id.slide_coupon_kind_type).findViewById(1).performClick();
        until(() -> coupons.getCount() == 1); // 团购券
        // Releasing it now delivers the stale reply; the tapped coupon is still the 团购券 one, cp4.
        cash.release(false);
        coupons.getView(0, null, list).findViewById(R.id.button_coupon_use).performClick();
        assertEquals("cp4", shadowOf(c).getResultIntent().getStringExtra("couponId"));
    }

    @Test
    public void amountDueForEachCouponKindWithAndWithoutWallet() {
        PayActivity a = checkout("1-1$1-2$1-3$"); // 150, wallet 100
        String[][] cases = { // coupon, kind, price, due, due with wallet, wallet left
                { "", "-1", "0", "150.0", "50.0", "0.0" },
                { "cp1", "1", "10", "140.0", "40.0", "0.0" },
                { "cp2", "1", "50", "100.0", "0.0", "0.0" },
                { "x200", "1", "200", "0.0", "0.0", "100.0" },
                { "cp4", "2", "25", "125.0", "25.0", "0.0" } };
        // Coupons are applied one after another on the same screen, and the expected amounts
        // assume each new coupon replaces the last. For example, cp1 gives 150 - 10 = 140, and the
        // wallet then covers 100 of that, leaving 40 with 0 in the wallet. x200 brings the amount
        // due down to 0 and leaves the wallet at 100. cp4 (kind 2) prices one ticket at 25 instead
        // of 50, so 150 - 25 = 125.
        for (String[] k : cases) {
            // The empty first row applies no coupon and checks the plain totals.
            if (!k[0].isEmpty())
                useCoupon(a, k[0], Integer.parseInt(k[1]), Float.parseFloat(k[2]));
            // The coupon id is the assertion message, so a failing row is named.
            assertEquals(k[0], k[3], due(a));
            a.findViewById(R.id.switch_user_integral).performClick();
            assertEquals(k[0], k[4], due(a));
            assertEquals(k[0], k[5], text(a, R.id.text_user_money));
            // Switching the wallet off again puts each row back at the starting state for the next
            // one.
            a.findViewById(R.id.switch_user_integral).performClick();
            assertEquals(k[0], k[3], due(a));
            assertEquals(k[0], "100.0", text(a, R.id.text_user_money));
        }
    }

    @Test
    public void walletPaysAllWithCoupon() {
        PayActivity a = checkout("1-1$1-2$"); // 100 - 10 coupon = 90, wallet 100
        useCoupon(a, "cp1", 1, 10f);
        a.findViewById(R.id.switch_user_integral).performClick();
        assertEquals("0.0", due(a));
        // With nothing due, confirming is expected to go straight to OrderActivity.
        a.findViewById(R.id.button_order_confirm).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(id(a), next(a, OrderActivity.class).getStringExtra("orderId"));
        // The stub rows show the wallet payment: the order's status and pay type, the used
        // coupon's status and the user's Money.
        JSONObject o = row("orders", id(a));
        assertEquals(2, o.getIntValue("Status"));
        assertEquals("钱包支付", o.getString("PayType"));
        assertEquals(1, row("coupons", "cp1").getIntValue("Status"));
        // A 100 wallet minus the 90 due leaves 10.
        assertEquals(10.0, row("users", StubServer.userId("13800000001")).getDoubleValue("Money"), 0.001);
    }

    @Test
    public void memberCardRefusesWrongPasswordThenPays() {
        PayActivity a = checkout("1-1$1-2$");
        confirm(a, R.id.radiobtn_pay_card);
        // The card pay dialog is the latest dialog shown, filled in with the user's card number.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("8800000001", ((TextView) dialog.findViewById(R.id.text_card_no)).getText().toString());
        IconInput password = dialog.findViewById(R.id.input_card_password);
        password.setText("000000");
        dialog.findViewById(R.id.button_vip_card_pay_confirm).performClick();
        until(() -> "会员卡密码错误".equals(toast()));
        // The order keeps status 1 after the wrong password.
        assertEquals(1, row("orders", id(a)).getIntValue("Status"));

        // The dialog and input fetched above are reused after confirm is pressed again.
        a.findViewById(R.id.button_order_confirm).performClick();
        password.setText("666666");
        dialog.findViewById(R.id.button_vip_card_pay_confirm).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        next(a, OrderActivity.class);
        assertEquals("会员卡支付", row("orders", id(a)).getString("PayType"));
    }

    @Test
    public void alipayPaysThroughTheSdk() {
        PayActivity a = checkout("1-1$");
        // The stub PayTask reports paid for its next pay call.
        PayTask.setNextPayPaid(true);
        confirm(a, R.id.radiobtn_pay_alipayclient);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("支付宝手机支付成功", toast());
        assertEquals(id(a), next(a, OrderActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void alipayResultStrings() throws Exception {
        PayActivity a = checkout("1-1$");
        // Reflection reaches the private handler, so each SDK answer string can be fed without
        // running a pay.
        Field f = PayActivity.class.getDeclaredField("alipayCallHandler");
        f.setAccessible(true);
        Handler sdkAnswers = (Handler) f.get(a); // where the pay thread hands PayTask.pay's answer
        String[][] answers = { { "8000", "", "支付结果确认中" }, { "4000", "订单支付失败", "支付失败: 订单支付失败" }, { "9000", "ok", "支付宝手机支付成功" } };
        for (String[] r : answers) {
            // Each row gives a resultStatus, the result text and the expected toast; the message
            // uses what 1 and the SDK's key={value} string format.
            sdkAnswers.obtainMessage(1, "resultStatus={" + r[0] + "};memo={};result={" + r[1] + "}").sendToTarget();
            ShadowLooper.idleMainLooper();
            assertEquals(r[2], toast());
            // Only status 9000 starts the next screen; getNextStartedActivity also consumes that
            // start, so later rows do not see it.
            assertEquals(r[0].equals("9000"), shadowOf(a).getNextStartedActivity() != null);
        }
    }

    @Test
    public void wechatPaysAndAnswersThroughWxPayEntry() {
        PayActivity a = checkout("1-1$");
        WXAPIFactory.setNextPayPaid(true);
        confirm(a, R.id.radiobtn_pay_wxpay);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // WXPayEntryActivity is built from the intent PayActivity started; it toasts, finishes
        // itself and opens the order with fromPay set.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, next(a, WXPayEntryActivity.class)).setup().get();
        assertEquals("微信支付成功", toast());
        assertTrue(wx.isFinishing());
        Intent i = next(wx, OrderActivity.class);
        assertEquals(id(a), i.getStringExtra("orderId"));
        assertTrue(i.getBooleanExtra("fromPay", false));
    }

    @Test
    public void discountScreenOpensBeforeSignIn() {
        PayDiscountActivity d = Robolectric.buildActivity(PayDiscountActivity.class).setup().get();
        // The view with id 1 shows the pay_discount_Worth string even though no user is signed in.
        assertEquals(d.getString(R.string.pay_discount_Worth), ((TextView) d.findViewById(1)).getText().toString());
    }
}
