package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.widget.controls.Input;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends StubTest {
    static final String NEW = "13600000006";
    private final List<String> chatAccounts = new ArrayList<>();

    @Before
    public void seed() {
        StubServer.reset();
        StubServer.chatAccounts = (id, pw) -> chatAccounts.add(id + "/" + pw);
    }

    @After
    public void restore() {
        StubServer.chatAccounts = (id, pw) -> { };
    }

    static RegistActivity fill(String mobile, String nick, String password) {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((Input) regist.findViewById(R.id.input_regist_mobile)).setText(mobile);
        ((Input) regist.findViewById(R.id.input_regist_nickname)).setText(nick);
        ((Input) regist.findViewById(R.id.input_regist_password)).setText(password);
        return regist;
    }

    static void code(RegistActivity regist, String code) {
        ((Input) regist.findViewById(R.id.input_regist_mobile_verifycode)).setText(code);
    }

    @Test
    public void registerWithAnSmsCodeStoresTheUserAndLogsIn() {
        RegistActivity regist = fill(NEW, "新影迷", "newpass1");
        regist.findViewById(R.id.radio_button_regist_gender_female).performClick();
        Button send = regist.findViewById(R.id.button_regist_verifycode);
        send.performClick();
        until(() -> StubServer.verifyCode(NEW, "regist") != null && send.getText().toString().endsWith("秒后重发"));
        assertFalse(send.isEnabled());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        code(regist, StubServer.verifyCode(NEW, "regist"));
        regist.findViewById(R.id.button_regist_submit).performClick();
        until(regist::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        String id = StubServer.userId(NEW);
        assertEquals(id, pref("IdentityUserId"));
        assertEquals("新影迷", pref("UserNickName"));
        JSONObject u = StubServer.db().getJSONArray("users").getJSONObject(3);
        assertEquals("newpass1", u.getString("Password"));
        assertEquals(2, u.getIntValue("Gender"));
        assertEquals(List.of(id + "/123456"), chatAccounts);
    }

    @Test
    public void localRefusalsReachNoServerAndTheServerRefusesAWrongCodeOrATakenMobile() {
        int calls = StubServer.calls().size();
        RegistActivity regist = fill("1380000", "新影迷", "newpass1");
        regist.findViewById(R.id.button_regist_verifycode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        regist = fill(NEW, "新影迷", "123");
        code(regist, "123456");
        regist.findViewById(R.id.button_regist_submit).performClick();
        assertEquals(regist.getString(R.string.text_validate_error_password), ShadowToast.getTextOfLatestToast());
        regist = fill(NEW, "bad name!", "newpass1");
        code(regist, "123456");
        regist.findViewById(R.id.button_regist_submit).performClick();
        assertEquals(regist.getString(R.string.text_validate_error_nickname), ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());

        RegistActivity wrong = fill(NEW, "新影迷", "newpass1");
        wrong.findViewById(R.id.button_regist_verifycode).performClick();
        until(() -> StubServer.verifyCode(NEW, "regist") != null);
        String right = StubServer.verifyCode(NEW, "regist");
        code(wrong, right.equals("000000") ? "111111" : "000000");
        wrong.findViewById(R.id.button_regist_submit).performClick();
        until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertNull(StubServer.userId(NEW));

        RegistActivity taken = fill(MOBILE, "新影迷", "newpass1");
        code(taken, "123456");
        taken.findViewById(R.id.button_regist_submit).performClick();
        until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", pref("IdentityUserId"));
    }
}
