package com.cinema.fragment;

import static com.cinema.testing.AccountSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cinema.activity.*;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest extends StubTest {
    static final String F2 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f02", F4 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f04";

    @Before
    public void seed() {
        StubServer.reset();
    }

    static int width(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /** Opens a person page from its my-tab button (logged in). */
    static <T extends Activity> T open(Class<T> type, int buttonId) {
        MainActivity main = myTab();
        tap(my(main), buttonId);
        return Robolectric.buildActivity(type, next(main).intent).setup().get();
    }

    @Test
    public void overviewShowsLoginButtonsThenTheUserAndBankInfo() {
        MainActivity main = myTab();
        View my = my(main);
        assertEquals(View.GONE, my.findViewById(R.id.user_info_container).getVisibility());
        tap(my, R.id.button_regist);
        IntentForResult regist = next(main);
        assertEquals(RegistActivity.class.getName() + 10001, regist.intent.getComponent().getClassName() + regist.requestCode);
        tap(my, R.id.button_login);
        IntentForResult login = next(main);
        logIn(MOBILE, PASSWORD);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        until(() -> !text(my, R.id.user_info_integral).isEmpty());
        assertEquals(View.VISIBLE, my.findViewById(R.id.loginout_container).getVisibility());
        assertEquals(asList("影迷小王", "爱看电影", "积分：500", "余额：100.00元"), asList(text(my, R.id.user_info_nickname),
                text(my, R.id.user_info_signature), text(my, R.id.user_info_integral), text(my, R.id.user_info_money)));
        until(() -> width(my.findViewById(R.id.user_info_avatar)) == 96 && width(my.findViewById(R.id.user_info_cover)) == 360);
    }

    @Test
    public void logoutClearsTheIdentityRedrawsAndBroadcasts() {
        logIn(MOBILE, PASSWORD);
        View my = my(myTab());
        tap(my, R.id.button_loginout);
        for (String key : new String[]{"IdentityUserId", "IdentityUserName", "IdentityLoginToken", "IdentitySecurityKey",
                "UserNickName", "UserAvatarPath", "UserCoverPath", "Signature", "UserLevelName", "ChatPassword"})
            assertEquals(key, "", pref(key));
        assertFalse(UserService.validateLogined(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, my.findViewById(R.id.identity_container).getVisibility());
        assertEquals("", text(my, R.id.user_info_nickname));
        assertEquals("USER_LOGIN_OUT", lastBroadcast());
    }

    @Test
    public void aGatedButtonOpensItsPageAfterLogin() {
        MainActivity main = myTab();
        tap(my(main), R.id.button_person_order_wait_pay);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        IntentForResult login = next(main);
        assertEquals(10002, login.requestCode);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        logIn(MOBILE, PASSWORD);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("PersonOrderActivity", nextName(main));

        UserService.removeUserIdentity();
        tap(my(main), R.id.button_person_vip);
        login = next(main);
        assertEquals(10005, login.requestCode);
        logIn(MOBILE, PASSWORD);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("VipCardActivity", nextName(main));
    }

    @Test
    public void myOrdersListByStatusAndAnUnpaidOneOpensPay() {
        JSONArray orders = StubServer.db().getJSONArray("orders");
        JSONObject unpaid = (JSONObject) orders.getJSONObject(0).clone();
        unpaid.putAll(new JSONObject().fluentPut("Id", "unpaid-1").fluentPut("Status", 1).fluentPut("ExpireTime", System.currentTimeMillis() + 600000));
        orders.add(unpaid);
        logIn(MOBILE, PASSWORD);
        PersonOrderActivity page = open(PersonOrderActivity.class, R.id.button_person_order_wait_pay);
        ListView list = page.findViewById(R.id.list_order);
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        tapRow(list, 0);
        Intent pay = next(page).intent;
        assertEquals(PayActivity.class.getName() + "unpaid-1", pay.getComponent().getClassName() + pay.getStringExtra("orderId"));
        RadioGroup tabs = page.findViewById(R.id.slidetabmeun_radioGroup);
        ((RadioButton) tabs.getChildAt(2)).setChecked(true);
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        tapRow(list, 0);
        assertEquals(orders.getJSONObject(0).getString("Id"), next(page).intent.getStringExtra("orderId"));
        assertEquals(true, page.isFinishing());
    }

    @Test
    public void myVouchersGroupCouponsPrizesAndPointsGoodsByExchangeState() {
        logIn(MOBILE, PASSWORD);
        Object[][] pages = {{PersonCouponActivity.class, R.id.button_person_coupon, R.id.list_coupon, R.id.text_coupon_name, "[10元抵值券, 50元抵值券]", "[20元抵值券]"},
                {PersonCouponActivity.class, R.id.button_person_groupon, R.id.list_coupon, R.id.text_coupon_name, "[单人观影团购券]", "[]"},
                {PersonCommodityActivity.class, R.id.button_person_prize, R.id.list_commodity, R.id.text_commodity_name, "[可乐一杯]", "[]"},
                {PersonCommodityActivity.class, R.id.button_person_commodity, R.id.list_commodity, R.id.text_commodity_name, "[]", "[爆米花套餐]"}};
        for (Object[] p : pages) {
            Activity page = open((Class<? extends Activity>) p[0], (Integer) p[1]);
            ListView list = page.findViewById((Integer) p[2]);
            for (int state = 0; state < 2; state++) {
                if (state == 1) tap(page, R.id.button_status_exchange);
                until(() -> page.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
                assertEquals(p[4 + state], rows(list, (Integer) p[3]).toString());
                assertEquals(p[4 + state].equals("[]") ? View.VISIBLE : View.GONE, page.findViewById(R.id.tip_no_data).getVisibility());
            }
        }
    }

    @Test
    public void memberCardShowsUnbindsAndBinds() {
        logIn(MOBILE, PASSWORD);
        VipCardActivity vip = open(VipCardActivity.class, R.id.button_person_vip);
        until(() -> text(vip, R.id.text_card_no).equals("8800000001"));
        tap(vip, R.id.button_card_unbind);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_card_unbind_confirm);
        until(() -> text(vip, R.id.text_card_no).equals("暂未绑定会员卡"));
        assertEquals("会员卡已解绑", ShadowToast.getTextOfLatestToast());
        tap(vip, R.id.button_card_bind);
        View bind = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        set(bind, R.id.input_card_no, "8800000002");
        set(bind, R.id.input_card_password, "000000");
        tap(bind, R.id.button_card_bind_confirm);
        until(() -> "会员卡密码错误".equals(ShadowToast.getTextOfLatestToast()));
        set(bind, R.id.input_card_password, "888888");
        tap(bind, R.id.button_card_bind_confirm);
        until(() -> text(vip, R.id.text_card_no).equals("8800000002"));
        assertEquals(StubServer.userId(MOBILE), StubServer.db().getJSONArray("cards").getJSONObject(1).getString("UserId"));
    }

    @Test
    public void collectedFilmsCancelOneAndOpenAnother() {
        JSONArray collects = StubServer.db().getJSONArray("users").getJSONObject(0).getJSONArray("Collects");
        collects.add(F2);
        logIn(MOBILE, PASSWORD);
        PersonCollectActivity page = open(PersonCollectActivity.class, R.id.button_person_collection);
        ListView list = page.findViewById(R.id.list_film_collect);
        until(() -> rows(list, R.id.text_film_name).equals(asList("机甲时代", "长安旧事")));
        tap(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.button_film_collect_cancel);
        until(() -> rows(list, R.id.text_film_name).equals(asList("长安旧事")));
        assertEquals(asList(F2), collects);
        assertEquals("FILM_COLLECT_CHANGE", lastBroadcast());
        tapRow(list, 0);
        Intent details = next(page).intent;
        assertEquals(FilmDetailsActivity.class.getName() + F2, details.getComponent().getClassName() + details.getStringExtra("filmId"));
    }
}
