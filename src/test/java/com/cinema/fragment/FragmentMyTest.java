/*
 * Robolectric tests that drive the my tab of MainActivity, and the person pages it opens, against
 * the stub server; that server is reset before each test. Most tests follow one path: seed records
 * straight into StubServer.db(), log in through LoginActivity, open a page from a my-tab button,
 * wait for its rows, then tap and check the started intent or the server's data. Network replies
 * arrive on other threads, so every check on loaded content goes through StubTest.until, which
 * keeps running the main looper until the condition holds.
 */
package com.cinema.fragment;

import static com.cinema.testing.AccountSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.cinema.activity.*;
import com.cinema.services.UserService;
import com.cinema.stub.*;
import com.cinema.testing.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest extends StubTest {

    @Before
    public void seed() {
        // Several tests add records to StubServer.db() directly (orders, coupons, collects), so
        // the reset runs before every test rather than once per class.
        StubServer.reset();
    }

    static int width(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    static String lastBroadcast() {
        // Broadcasts are listed in the order sent, so the last entry is the newest; get throws if
        // nothing was broadcast.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * The short class name keeps the leading dot when the class is in the app's package, so
     * results compare against forms like ".VipCardActivity".
     */
    static String started(Activity a) {
        return next(a).intent.getComponent().getShortClassName();
    }

    /** Opens a person page from its my-tab button. */
    static <T extends Activity> T open(Class<T> type, int buttonId) {
        MainActivity main = myTab();
        tap(my(main), buttonId);
        // Robolectric records the started intent but does not launch it, so the page is built from
        // the intent the tap produced.
        return Robolectric.buildActivity(type, next(main).intent).setup().get();
    }

    @Test
    public void overviewShowsLoginButtonsThenTheUserAndBankInfo() {
        MainActivity main = myTab();
        View my = my(main);
        // Before any login the user block is hidden.
        assertEquals(View.GONE, my.findViewById(R.id.user_info_container).getVisibility());
        tap(my, R.id.button_regist);
        // Register is started for a result with request code 10001.
        assertEquals(10001, next(main).requestCode);
        tap(my, R.id.button_login);
        // The login request is kept so its result can be delivered back to main with the same
        // request code.
        IntentForResult login = next(main);
        logIn(MOBILE, PASSWORD);
        // logIn only stored an identity; delivering RESULT_OK is what makes the fragment reload
        // and show the user.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The user info comes from a network call, so the test waits until the points text is
        // filled.
        until(() -> !text(my, R.id.user_info_integral).isEmpty());
        assertEquals(asList("影迷小王", "爱看电影", "积分：500", "余额：100.00元"), asList(text(my, R.id.user_info_nickname),
                text(my, R.id.user_info_signature), text(my, R.id.user_info_integral), text(my, R.id.user_info_money)));
        // Avatar and cover load on their own, so this waits for bitmaps 96 and 360 pixels wide.
        until(() -> width(my.findViewById(R.id.user_info_avatar)) == 96 && width(my.findViewById(R.id.user_info_cover)) == 360);
    }

    @Test
    public void logoutClearsTheIdentityRedrawsAndBroadcasts() {
        // Logs in first so there is an identity for logout to clear.
        logIn(MOBILE, PASSWORD);
        View my = my(myTab());
        tap(my, R.id.button_loginout);
        // pref falls back to "", so a removed key and a blank value both pass.
        for (String key : asList("IdentityUserId", "IdentityLoginToken", "IdentitySecurityKey", "UserNickName", "ChatPassword"))
            assertEquals(key, "", pref(key));
        assertFalse(UserService.validateLogined(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, my.findViewById(R.id.identity_container).getVisibility());
        assertEquals("USER_LOGIN_OUT", lastBroadcast());
        // the server no longer takes the calls as the user's
        assertFalse(JSON.parseObject(com.utils.NetUtil.formPost("http://cinema.example:2333//User/LoginValidate", null).Content)
                .getBooleanValue("ResultStatus"));
    }

    @Test
    public void aGatedButtonOpensItsPageAfterLogin() {
        MainActivity main = myTab();
        // Each pair is a gated button and the request code its login request must carry; pages
        // lists the screens in the same order.
        int[][] gates = {{R.id.button_person_order_wait_pay, 10002}, {R.id.button_person_vip, 10005}};
        String[] pages = {".PersonOrderActivity", ".VipCardActivity"};
        for (int i = 0; i < 2; i++) {
            // Clears the identity on each pass, so the second button also starts logged out.
            UserService.removeUserIdentity();
            tap(my(main), gates[i][0]);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            IntentForResult login = next(main);
            assertEquals(gates[i][1], login.requestCode);
            // A cancelled login must start nothing, which the assertNull checks.
            shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(main).getNextStartedActivity());
            logIn(MOBILE, PASSWORD);
            // After a real login, RESULT_OK with the same request code makes the fragment open the
            // page it was gated on.
            shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
            assertEquals(pages[i], started(main));
        }
    }

    @Test
    public void myOrdersListByStatusAndAnUnpaidOneOpensPay() {
        JSONArray orders = StubServer.db().getJSONArray("orders");
        // A clone of the first seed order keeps all its fields; only Id, Status and ExpireTime are
        // changed.
        JSONObject unpaid = (JSONObject) orders.getJSONObject(0).clone();
        // The ExpireTime is 600000 ms, ten minutes, past the current time.
        orders.add(unpaid.fluentPut("Id", "unpaid-1").fluentPut("Status", 1).fluentPut("ExpireTime", System.currentTimeMillis() + 600000));
        logIn(MOBILE, PASSWORD);
        PersonOrderActivity page = open(PersonOrderActivity.class, R.id.button_person_order_wait_pay);
        ListView list = page.findViewById(R.id.list_order);
        // The wait-pay page must list exactly one order, the one added above.
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        tapRow(list, 0);
        assertEquals("unpaid-1", next(page).intent.getStringExtra("orderId"));
        // The status tabs are looked up by the ids 2 and 1; after each switch the list reloads and
        // must again hold one row.
        for (int tab : new int[]{2, 1}) {
            ((RadioButton) page.findViewById(tab)).setChecked(true);
            until(() -> rows(list, R.id.text_film_name).size() == 1);
        }
        // In the last tab, tapping the order starts OrderActivity and finishes the list page.
        tapRow(list, 0);
        assertEquals(".OrderActivity", started(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void myVouchersGroupCouponsPrizesAndPointsGoodsByExchangeState() {
        logIn(MOBILE, PASSWORD);
        // Each row holds the page class, its my-tab button, the list id, the row text id, and the
        // expected names before and after tapping the exchange status.
        Object[][] pages = {{PersonCouponActivity.class, R.id.button_person_coupon, R.id.list_coupon, R.id.text_coupon_name, "[10元抵值券, 50元抵值券]", "[20元抵值券]"},
                {PersonCouponActivity.class, R.id.button_person_groupon, R.id.list_coupon, R.id.text_coupon_name, "[单人观影团购券]", "[]"},
                {PersonCommodityActivity.class, R.id.button_person_prize, R.id.list_commodity, R.id.text_commodity_name, "[可乐一杯]", "[]"},
                {PersonCommodityActivity.class, R.id.button_person_commodity, R.id.list_commodity, R.id.text_commodity_name, "[]", "[爆米花套餐]"}};
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked") Activity page = open((Class<Activity>) p[0], (Integer) p[1]);
            // State 0 is the list as the page opens; state 1 comes after one tap on
            // button_status_exchange. Both compare the list's toString, such as "[10元抵值券,
            // 50元抵值券]".
            for (int state = 0; state < 2; state++) {
                if (state == 1) tap(page, R.id.button_status_exchange);
                until(() -> page.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
                assertEquals(p[4 + state], rows(page.findViewById((Integer) p[2]), (Integer) p[3]).toString());
            }
        }
    }

    @Test
    public void aStatusTapWaitsForAPendingNextPageOfVouchers() {
        JSONArray coupons = StubServer.db().getJSONArray("coupons");
        // Ten copies of the first coupon make more coupons than the first page shows.
        for (int i = 0; i < 10; i++) coupons.add(((JSONObject) coupons.getJSONObject(0).clone()).fluentPut("Id", "more" + i));
        logIn(MOBILE, PASSWORD);
        PersonCouponActivity page = open(PersonCouponActivity.class, R.id.button_person_coupon);
        ListView list = page.findViewById(R.id.list_coupon);
        // The first page shows 10 rows.
        until(() -> rows(list, R.id.text_coupon_name).size() == 10);
        // Holds the next paging request before it is sent, so the status tap below happens while
        // the next page is pending.
        HeldRequest next = new HeldRequest("/Mall/PersonCouponPaging");
        FilmSteps.footer(list).performClick();
        tap(page, R.id.button_status_exchange);
        until(() -> page.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
        // Lets the held page answer only after the status reload has finished; 12 rows must then
        // show.
        next.release(false);
        assertEquals(12, rows(list, R.id.text_coupon_name).size());
    }

    @Test
    public void memberCardShowsUnbindsAndBinds() {
        logIn(MOBILE, PASSWORD);
        VipCardActivity vip = open(VipCardActivity.class, R.id.button_person_vip);
        // The bound card number appears once the card has loaded.
        until(() -> text(vip, R.id.text_card_no).equals("8800000001"));
        tap(vip, R.id.button_card_unbind);
        // The unbind confirm button lives in the dialog's window, not in the activity.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_card_unbind_confirm);
        until(() -> text(vip, R.id.text_card_no).equals("暂未绑定会员卡"));
        tap(vip, R.id.button_card_bind);
        View bind = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        set(bind, R.id.input_card_no, "8800000002");
        set(bind, R.id.input_card_password, "888888");
        tap(bind, R.id.button_card_bind_confirm);
        until(() -> text(vip, R.id.text_card_no).equals("8800000002"));
        // The second card record on the server now carries the logged-in user's id.
        assertEquals(StubServer.userId(MOBILE), StubServer.db().getJSONArray("cards").getJSONObject(1).getString("UserId"));
    }

    @Test
    public void collectedFilmsCancelOneAndOpenAnother() {
        String f2 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f02";
        // Adds a second film to the first seed user's collects, directly in the server data.
        JSONArray collects = StubServer.db().getJSONArray("users").getJSONObject(0).getJSONArray("Collects");
        collects.add(f2);
        logIn(MOBILE, PASSWORD);
        PersonCollectActivity page = open(PersonCollectActivity.class, R.id.button_person_collection);
        ListView list = page.findViewById(R.id.list_film_collect);
        until(() -> rows(list, R.id.text_film_name).equals(asList("机甲时代", "长安旧事")));
        // Index getHeaderViewsCount() is the first data row, 机甲时代; its cancel button is tapped.
        tap(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.button_film_collect_cancel);
        until(() -> rows(list, R.id.text_film_name).equals(asList("长安旧事")));
        // Only f2 is left in the server list, so the cancelled film was removed there.
        assertEquals(asList(f2), collects);
        assertEquals("FILM_COLLECT_CHANGE", lastBroadcast());
        tapRow(list, 0);
        // Tapping the remaining row opens that film by its filmId extra.
        assertEquals(f2, next(page).intent.getStringExtra("filmId"));
    }
}
