package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.widget.controls.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityTest extends StubTest {

    static void set(PasswordRecoveryActivity a, int id, String text) {
        ((Input) a.findViewById(id)).setText(text);
    }

    @Test
    public void aRecoveredPasswordLogsInAndTheOldOneNoLonger() {
        StubServer.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_password_forget).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordRecoveryActivity.class.getName(), next.getComponent().getClassName());
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, next).setup().get();
        set(recovery, R.id.input_password_recovery_mobile, MOBILE);
        recovery.findViewById(R.id.button_password_recovery_verifycode).performClick();
        until(() -> StubServer.verifyCode(MOBILE, "recovery") != null);
        set(recovery, R.id.input_password_recovery_verifycode, StubServer.verifyCode(MOBILE, "recovery"));
        set(recovery, R.id.input_password_recovery_password, "fresh123");
        set(recovery, R.id.input_password_recovery_password_confirm, "fresh124");
        recovery.findViewById(R.id.button_password_recovery_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        set(recovery, R.id.input_password_recovery_password_confirm, "fresh123");
        recovery.findViewById(R.id.button_password_recovery_submit).performClick();
        until(recovery::isFinishing);
        assertEquals("密码已重置，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        assertFalse(logIn(MOBILE, PASSWORD).isFinishing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(MOBILE, "fresh123").isFinishing());
    }
}
