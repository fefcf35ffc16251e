/*
 * Tests the login screen and the flows that end in it, all against the stub server that seed
 * resets: mobile and password login, empty-field checks, QQ sign-up through ShareSDK, and password
 * recovery. AccountSteps supplies logIn, set, tap, pref and next, and pref reads the stored
 * identity values that every successful login must write. Verification codes are read back from
 * StubServer.verifyCode, so each flow waits for a code to exist before entering it. The QQ user
 * set by a test is cleared after each test, so later tests see no third-party user.
 */
package com.cinema.activity;

import static com.cinema.testing.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;

import com.alibaba.fastjson.*;
import com.cinema.services.UserService;
import com.cinema.stub.*;
import com.cinema.testing.*;

import java.util.*;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubTest {

    @Before
    public void seed() {
        StubServer.reset();
    }

    @After
    public void signOut() {
        // Clears any QQ user a test set, so it does not leak into the next test.
        ShareSDK.setPlatformUser(QQ.NAME, null, null, null, null);
    }

    @Test
    public void loginStoresTheIdentityBroadcastsAndReturnsOk() {
        LoginActivity login = logIn(MOBILE, PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login stores the user id and a non-empty token, and the last broadcast sent
        // is USER_LOGIN.
        assertEquals(StubServer.userId(MOBILE), pref("IdentityUserId"));
        assertFalse(pref("IdentityLoginToken").isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("USER_LOGIN", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCallAndAWrongPasswordShowsTheServersMessage() {
        // The call count taken before the attempts; both empty-field taps must leave it unchanged.
        int calls = StubServer.calls().size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.button_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        set(login, R.id.icon_input_login_username, MOBILE);
        tap(login, R.id.button_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());
        // A wrong password keeps the screen open, shows the server's message and leaves
        // IdentityUserId empty.
        assertFalse(logIn(MOBILE, "wrong-password").isFinishing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("IdentityUserId"));
    }

    @Test
    public void qqLoginSignsUpAnUnknownAccountThenLogsItIn() {
        // A QQ open id that no account uses, so the QQ button leads to the sign-up dialog instead
        // of a login.
        ShareSDK.setPlatformUser(QQ.NAME, "qq-open-1", "QQ影迷", "http://q.example/icon.png", "f");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.button_regist_qq);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View signUp = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A mobile that has no account yet, so confirming creates a new user.
        String mobile = "13700000007";
        set(signUp, R.id.icon_input_regist_sso_mobile, mobile);
        tap(signUp, R.id.button_regist_sso_verifycode);
        until(() -> StubServer.verifyCode(mobile, "regist") != null);
        set(signUp, R.id.icon_input_regist_sso_password, "qqpass1");
        set(signUp, R.id.icon_input_regist_sso_verifycode, StubServer.verifyCode(mobile, "regist"));
        tap(signUp, R.id.button_regist_sso_confirm);
        until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String id = StubServer.userId(mobile);
        assertEquals(id, pref("IdentityUserId"));
        // The new user is read at index 3, the fourth row of the users table.
        JSONObject u = StubServer.db().getJSONArray("users").getJSONObject(3);
        // OpenId, nickname and avatar come from the QQ profile; its gender f is stored as 2, and
        // RegistType is 2 as well.
        assertEquals("qq-open-1 QQ影迷 2 2 http://q.example/icon.png", String.join(" ", u.getString("OpenId"), u.getString("NickName"),
                u.getString("Gender"), u.getString("RegistType"), u.getString("AvatarPath")));

        // the account now exists: QQ logs straight in; Weibo with no user set is cancelled
        UserService.removeUserIdentity();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(again, R.id.button_regist_weibo);
        // The Weibo cancellation arrives through the main looper, so it is idled before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        // The account is now linked to the QQ open id, so the same tap logs straight in with no
        // dialog.
        tap(again, R.id.button_regist_qq);
        until(again::isFinishing);
        assertEquals(id, pref("IdentityUserId"));
    }

    @Test
    public void aRecoveredPasswordLogsInAndTheOldOneNoLonger() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.button_password_forget);
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, next(login).intent).setup().get();
        set(recovery, R.id.input_password_recovery_mobile, MOBILE);
        tap(recovery, R.id.button_password_recovery_verifycode);
        until(() -> StubServer.verifyCode(MOBILE, "recovery") != null);
        set(recovery, R.id.input_password_recovery_verifycode, StubServer.verifyCode(MOBILE, "recovery"));
        set(recovery, R.id.input_password_recovery_password, "fresh123");
        set(recovery, R.id.input_password_recovery_password_confirm, "fresh124");
        tap(recovery, R.id.button_password_recovery_submit);
        // A mismatched confirmation is refused with a toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        set(recovery, R.id.input_password_recovery_password_confirm, "fresh123");
        tap(recovery, R.id.button_password_recovery_submit);
        until(recovery::isFinishing);
        assertEquals("密码已重置，请使用新密码登录", ShadowToast.getTextOfLatestToast());
        // After the reset the old password fails, and only the new one finishes the login.
        assertFalse(logIn(MOBILE, PASSWORD).isFinishing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(MOBILE, "fresh123").isFinishing());
    }
}
