package com.cinema.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.xmpp.service.XXService;
import com.cinema.activity.LoginActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.PersonOrderActivity;
import com.cinema.activity.R;
import com.cinema.activity.RegistActivity;
import com.cinema.activity.VipCardActivity;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.utils.PreferenceUtils;
import com.widget.controls.IconInput;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest extends StubTest {
    public static final String MOBILE = "13800000001", PASSWORD = "123456", CINEMA = "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a01";
    public static final String[] IDENTITY = {"IdentityUserId", "IdentityUserName", "IdentityLoginToken", "IdentitySecurityKey", "UserNickName",
            "UserAvatarPath", "UserCoverPath", "Signature", "UserLevelName", "ChatPassword"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        StubServer.reset();
        PreferenceUtils.setPrefString(app, "cinema_id", CINEMA);
    }

    // ---- helpers shared by the account tests ----
    /** Logs in on LoginActivity as a user does; returns the screen (finished on success). */
    public static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((IconInput) login.findViewById(R.id.icon_input_login_username)).setText(mobile);
        ((IconInput) login.findViewById(R.id.icon_input_login_password)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.button_login).performClick();
        until(() -> ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** The next activity a asked to start for a result (also taken off the list of started activities). */
    public static IntentForResult nextForResult(Activity a) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        return r;
    }

    /** MainActivity on the my tab; the chat service stays unbound (no chat here). */
    public static MainActivity myTab() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, XXService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.MenuTabButtonArray[4].findViewById(R.id.menu_tab_button).performClick();
        return main;
    }

    public static View my(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_my).getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String pref(String key) {
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** The text of view textId in each data row of a list (header and footer rows left out). */
    public static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
            out.add(text(a.getView(i, null, list), textId));
        return out;
    }

    /** Taps data row i of a list. */
    public static void tapRow(ListView list, int i) {
        int pos = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    public static int bitmapWidth(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    // ---- jobs ----
    @Test
    public void overviewShowsLoginButtonsThenTheUserAndBankInfo() {
        MainActivity main = myTab();
        View my = my(main);
        assertEquals(View.VISIBLE, my.findViewById(R.id.identity_container).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.user_info_container).getVisibility());
        my.findViewById(R.id.button_regist).performClick();
        IntentForResult regist = nextForResult(main);
        assertEquals(RegistActivity.class.getName(), regist.intent.getComponent().getClassName());
        assertEquals(10001, regist.requestCode);
        my.findViewById(R.id.button_login).performClick();
        IntentForResult login = nextForResult(main);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        logIn(MOBILE, PASSWORD);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        until(() -> !text(my, R.id.user_info_integral).isEmpty());
        assertEquals(View.VISIBLE, my.findViewById(R.id.user_info_container).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.loginout_container).getVisibility());
        assertEquals("影迷小王", text(my, R.id.user_info_nickname));
        assertEquals("爱看电影", text(my, R.id.user_info_signature));
        assertEquals("积分：500", text(my, R.id.user_info_integral));
        assertEquals("余额：100.00元", text(my, R.id.user_info_money));
        until(() -> bitmapWidth(my.findViewById(R.id.user_info_avatar)) == 96 && bitmapWidth(my.findViewById(R.id.user_info_cover)) == 360);
    }

    @Test
    public void logoutClearsTheIdentityRedrawsAndBroadcasts() {
        logIn(MOBILE, PASSWORD);
        MainActivity main = myTab();
        View my = my(main);
        assertEquals(View.VISIBLE, my.findViewById(R.id.user_info_container).getVisibility());
        my.findViewById(R.id.button_loginout).performClick();
        for (String key : IDENTITY) assertEquals(key, "", pref(key));
        assertFalse(UserService.validateLogined(main));
        assertEquals(View.VISIBLE, my.findViewById(R.id.identity_container).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.user_info_container).getVisibility());
        assertEquals("", text(my, R.id.user_info_nickname));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("USER_LOGIN_OUT", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aGatedButtonOpensItsPageAfterLogin() {
        MainActivity main = myTab();
        View my = my(main);
        my.findViewById(R.id.button_person_order_wait_pay).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        IntentForResult login = nextForResult(main);
        assertEquals(10002, login.requestCode);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(logIn(MOBILE, PASSWORD).isFinishing());
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent orders = nextForResult(main).intent;
        assertEquals(PersonOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, orders.getIntExtra("orderStatus", 0));

        UserService.removeUserIdentity();
        my.findViewById(R.id.button_person_vip).performClick();
        login = nextForResult(main);
        assertEquals(10005, login.requestCode);
        logIn(MOBILE, PASSWORD);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(VipCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
