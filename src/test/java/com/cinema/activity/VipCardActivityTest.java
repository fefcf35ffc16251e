package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.CINEMA;
import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static com.cinema.fragment.FragmentMyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.utils.PreferenceUtils;
import com.widget.controls.IconInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipCardActivityTest extends StubTest {

    @Test
    public void showsUnbindsAndBindsTheCardOfTheCurrentCinema() {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefString(app, "cinema_id", CINEMA);
        PreferenceUtils.setPrefString(app, "cinema_name", "星光影城");
        logIn(MOBILE, PASSWORD);
        VipCardActivity vip = Robolectric.buildActivity(VipCardActivity.class).setup().get();
        View root = vip.getWindow().getDecorView();
        assertEquals("星光影城", text(root, R.id.text_cinema_name));
        until(() -> text(root, R.id.text_card_no).equals("8800000001"));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.button_card_unbind).getVisibility());

        vip.findViewById(R.id.button_card_unbind).performClick();
        Dialog unbind = ShadowDialog.getLatestDialog();
        assertTrue(unbind.isShowing());
        unbind.findViewById(R.id.button_card_unbind_confirm).performClick();
        until(() -> text(root, R.id.text_card_no).equals("暂未绑定会员卡"));
        assertEquals("会员卡已解绑", ShadowToast.getTextOfLatestToast());
        assertEquals("", StubServer.db().getJSONArray("cards").getJSONObject(0).getString("UserId"));

        vip.findViewById(R.id.button_card_bind).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        ((IconInput) bind.findViewById(R.id.input_card_no)).setText("8800000002");
        ((IconInput) bind.findViewById(R.id.input_card_password)).setText("000000");
        bind.findViewById(R.id.button_card_bind_confirm).performClick();
        until(() -> "会员卡密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isShowing());
        ((IconInput) bind.findViewById(R.id.input_card_password)).setText("888888");
        bind.findViewById(R.id.button_card_bind_confirm).performClick();
        until(() -> text(root, R.id.text_card_no).equals("8800000002"));
        assertEquals(StubServer.userId(MOBILE), StubServer.db().getJSONArray("cards").getJSONObject(1).getString("UserId"));
    }
}
