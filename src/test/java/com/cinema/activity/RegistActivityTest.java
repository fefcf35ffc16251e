/*
 * Covers registration. fill() builds a fresh RegistActivity and types all four fields; the tests
 * then tap the code or submit button and check toasts, preferences and the stub database. Before
 * each test the stub data is reset and the server's chat-account hook is swapped for one that
 * records "id/password" strings. The hook is restored after each test. One test walks through the
 * SMS code countdown and a successful sign-up. The other shows that bad input is refused locally
 * with no server call, and that the server refuses a wrong code or a mobile that is already
 * registered.
 */
package com.cinema.activity;

import static com.cinema.testing.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.cinema.stub.*;
import com.cinema.testing.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends StubTest {
    /**
     * A mobile with no user in the seeded data, as the assertNull after the failed attempt
     * confirms.
     */
    static final String NEW = "13600000006";
    private final List<String> chatAccounts = new ArrayList<>();
    private StubServer.ChatAccounts before;

    @Before
    public void seed() {
        StubServer.reset();
        // Keeps the original hook so restore() can put it back for other tests.
        before = StubServer.chatAccounts;
        StubServer.chatAccounts = (id, pw) -> chatAccounts.add(id + "/" + pw);
    }

    @After
    public void restore() {
        StubServer.chatAccounts = before;
    }

    static RegistActivity fill(String mobile, String nick, String password, String code) {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        set(regist, R.id.input_regist_mobile, mobile);
        set(regist, R.id.input_regist_nickname, nick);
        set(regist, R.id.input_regist_password, password);
        set(regist, R.id.input_regist_mobile_verifycode, code);
        return regist;
    }

    @Test
    public void registerWithAnSmsCodeStoresTheUserAndLogsIn() {
        RegistActivity regist = fill(NEW, "新影迷", "newpass1", "");
        tap(regist, R.id.radio_button_regist_gender_female);
        Button send = regist.findViewById(R.id.button_regist_verifycode);
        send.performClick();
        // Waits until the server has issued a code and the button shows its countdown.
        until(() -> StubServer.verifyCode(NEW, "regist") != null && send.getText().toString().endsWith("秒后重发"));
        assertFalse(send.isEnabled());
        // Idling past the countdown restores the button's label and enables it again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        set(regist, R.id.input_regist_mobile_verifycode, StubServer.verifyCode(NEW, "regist"));
        tap(regist, R.id.button_regist_submit);
        until(regist::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        String id = StubServer.userId(NEW);
        assertEquals(id + "新影迷", pref("IdentityUserId") + pref("UserNickName"));
        // The new user is at index 3 of users, after the seeded entries.
        JSONObject u = StubServer.db().getJSONArray("users").getJSONObject(3);
        // The password is stored as typed, and Gender 2 goes with the female radio tapped above.
        assertEquals("newpass1 2", u.getString("Password") + " " + u.getString("Gender"));
        // Exactly one chat account is created, with the new user's id and password 123456.
        assertEquals(List.of(id + "/123456"), chatAccounts);
    }

    @Test
    public void localRefusalsReachNoServerAndTheServerRefusesAWrongCodeOrATakenMobile() {
        // Snapshot of the server calls; the four local refusals below must add none.
        int calls = StubServer.calls().size();
        // A seven-digit mobile fails the local format check.
        tap(fill("1380000", "新影迷", "newpass1", ""), R.id.button_regist_verifycode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        tap(fill(NEW, "新影迷", "123", "123456"), R.id.button_regist_submit);
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        tap(fill(NEW, "bad name!", "newpass1", "123456"), R.id.button_regist_submit);
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
        tap(fill(NEW, "新影迷", "newpass1", "12"), R.id.button_regist_submit);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());

        RegistActivity wrong = fill(NEW, "新影迷", "newpass1", "");
        tap(wrong, R.id.button_regist_verifycode);
        until(() -> StubServer.verifyCode(NEW, "regist") != null);
        set(wrong, R.id.input_regist_mobile_verifycode, StubServer.verifyCode(NEW, "regist").equals("000000") ? "111111" : "000000");
        tap(wrong, R.id.button_regist_submit);
        until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertNull(StubServer.userId(NEW));
        // MOBILE, from AccountSteps, already has an account, so the server refuses it.
        tap(fill(MOBILE, "新影迷", "newpass1", "123456"), R.id.button_regist_submit);
        until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // An empty IdentityUserId shows that nobody is logged in.
        assertEquals("", pref("IdentityUserId"));
    }
}
