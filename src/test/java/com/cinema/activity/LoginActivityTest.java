package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static com.cinema.fragment.FragmentMyTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.widget.controls.IconInput;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubTest {

    @Before
    public void seed() {
        StubServer.reset();
    }

    @After
    public void signOut() {
        ShareSDK.setPlatformUser(QQ.NAME, null, null, null, null);
    }

    @Test
    public void loginStoresTheIdentityBroadcastsAndReturnsOk() {
        LoginActivity login = logIn(MOBILE, PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(StubServer.userId(MOBILE), pref("IdentityUserId"));
        assertEquals("影迷小王", pref("UserNickName"));
        assertFalse(pref("IdentityLoginToken").isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("USER_LOGIN", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCallAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int calls = StubServer.calls().size();
        login.findViewById(R.id.button_login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((IconInput) login.findViewById(R.id.icon_input_login_username)).setText(MOBILE);
        login.findViewById(R.id.button_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());

        login = logIn(MOBILE, "wrong-password");
        assertFalse(login.isFinishing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("IdentityUserId"));
    }

    @Test
    public void qqLoginSignsUpAnUnknownAccountThenLogsItIn() {
        ShareSDK.setPlatformUser(QQ.NAME, "qq-open-1", "QQ影迷", "http://q.example/icon.png", "f");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_regist_qq).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_regist_sso_confirm) != null);
        Dialog signUp = ShadowDialog.getLatestDialog();
        String mobile = "13700000007";
        ((IconInput) signUp.findViewById(R.id.icon_input_regist_sso_mobile)).setText(mobile);
        signUp.findViewById(R.id.button_regist_sso_verifycode).performClick();
        until(() -> StubServer.verifyCode(mobile, "regist") != null);
        ((IconInput) signUp.findViewById(R.id.icon_input_regist_sso_password)).setText("qqpass1");
        ((IconInput) signUp.findViewById(R.id.icon_input_regist_sso_verifycode)).setText(StubServer.verifyCode(mobile, "regist"));
        signUp.findViewById(R.id.button_regist_sso_confirm).performClick();
        until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String id = StubServer.userId(mobile);
        assertEquals(id, pref("IdentityUserId"));
        JSONObject u = StubServer.db().getJSONArray("users").getJSONObject(3);
        assertEquals("qq-open-1", u.getString("OpenId"));
        assertEquals("QQ影迷", u.getString("NickName"));
        assertEquals(2, u.getIntValue("Gender"));
        assertEquals(2, u.getIntValue("RegistType"));
        assertEquals("http://q.example/icon.png", u.getString("AvatarPath"));

        // the account now exists: QQ logs straight in; Weibo with no user set is cancelled
        com.cinema.services.UserService.removeUserIdentity();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.button_regist_weibo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.button_regist_qq).performClick();
        until(again::isFinishing);
        assertEquals(id, pref("IdentityUserId"));
    }
}
