package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.bitmapWidth;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static com.cinema.fragment.FragmentMyTest.my;
import static com.cinema.fragment.FragmentMyTest.myTab;
import static com.cinema.fragment.FragmentMyTest.nextForResult;
import static com.cinema.fragment.FragmentMyTest.pref;
import static com.cinema.fragment.FragmentMyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.view.DatePickerWheel;
import com.widget.controls.IconInput;
import com.widget.controls.Input;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends StubTest {
    private UserInfoActivity info;
    private IntentForResult editing;

    @Before
    public void seed() {
        StubServer.reset();
        logIn(MOBILE, PASSWORD);
    }

    static String row(UserInfoActivity a, int rowId) {
        return text(a.findViewById(rowId), R.id.content_button_content);
    }

    static JSONObject user() {
        return StubServer.db().getJSONArray("users").getJSONObject(0);
    }

    private UserInfoActivity open() {
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        until(() -> row(info, R.id.button_user_info_nickname).equals("影迷小王"));
        return info;
    }

    private UserInfoEditActivity edit(int rowId) {
        info.findViewById(rowId).findViewById(R.id.content_button_parent).performClick();
        editing = nextForResult(info);
        return Robolectric.buildActivity(UserInfoEditActivity.class, editing.intent).setup().get();
    }

    private void save(UserInfoEditActivity e) {
        e.findViewById(R.id.button_save).performClick();
        until(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(info).receiveResult(editing.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    private static void set(UserInfoEditActivity e, int id, String text) {
        ((Input) e.findViewById(id)).setText(text);
    }

    @Test
    public void profileShowsTheUserAndEachEditChangesTheStoredUser() {
        MainActivity main = myTab();
        my(main).findViewById(R.id.user_info_avatar).performClick();
        info = Robolectric.buildActivity(UserInfoActivity.class, nextForResult(main).intent).setup().get();
        until(() -> row(info, R.id.button_user_info_nickname).equals("影迷小王"));
        assertEquals("男", row(info, R.id.button_user_info_gender));
        assertEquals("wang@example.com", row(info, R.id.button_user_info_email));
        assertEquals("1990-05-20", row(info, R.id.button_user_info_birthday));
        assertEquals(MOBILE, row(info, R.id.button_user_info_mobile));

        UserInfoEditActivity e = edit(R.id.button_user_info_nickname);
        set(e, R.id.input_user_info_nickName, "小王2号");
        save(e);
        assertEquals("小王2号", row(info, R.id.button_user_info_nickname));
        assertEquals("小王2号", user().getString("NickName"));
        assertEquals("小王2号", pref("UserNickName"));
        e = edit(R.id.button_user_info_signature);
        set(e, R.id.input_user_info_signature, "周末看电影");
        save(e);
        assertEquals("周末看电影", user().getString("Signature"));
        e = edit(R.id.button_user_info_gender);
        e.findViewById(R.id.radio_button_gender_female).performClick();
        save(e);
        assertEquals("女", row(info, R.id.button_user_info_gender));
        assertEquals(2, user().getIntValue("Gender"));
        e = edit(R.id.button_user_info_birthday);
        ((DatePickerWheel) e.findViewById(R.id.datePicker_user_info_birthday)).setDate("1991-01-01");
        save(e);
        assertEquals("1991-1-1", row(info, R.id.button_user_info_birthday));
        assertEquals("1991-01-01", user().getString("Birthday"));
        e = edit(R.id.button_user_info_email);
        set(e, R.id.input_user_info_email, "xiaowang@example.com");
        save(e);
        assertEquals("xiaowang@example.com", user().getString("Email"));

        String token = pref("IdentityLoginToken");
        e = edit(R.id.button_user_info_password);
        set(e, R.id.input_password_old, PASSWORD);
        set(e, R.id.input_password_new, "better99");
        set(e, R.id.input_password_new_confirm, "better99");
        save(e);
        assertEquals("better99", user().getString("Password"));
        assertNotEquals(token, pref("IdentityLoginToken"));
        assertEquals(user().getString("Id"), pref("IdentityUserId"));

        e = edit(R.id.button_user_info_mobile);
        String mobile = "13500000006";
        ((IconInput) e.findViewById(R.id.icon_input_mobile)).setText(mobile);
        e.findViewById(R.id.button_mobile_verifycode).performClick();
        until(() -> StubServer.verifyCode(mobile, "regist") != null);
        ((IconInput) e.findViewById(R.id.icon_input_verifycode)).setText(StubServer.verifyCode(mobile, "regist"));
        save(e);
        assertEquals(mobile, row(info, R.id.button_user_info_mobile));
        assertEquals(mobile, user().getString("Mobile"));
        assertEquals(mobile, pref("IdentityUserName"));
    }

    @Test
    public void verificateUtilRefusalsReachNoServer() {
        open();
        int calls = StubServer.calls().size();
        UserInfoEditActivity e = edit(R.id.button_user_info_nickname);
        set(e, R.id.input_user_info_nickName, "bad name!");
        e.findViewById(R.id.button_save).performClick();
        assertEquals("昵称格式错误", ShadowToast.getTextOfLatestToast());
        e = edit(R.id.button_user_info_email);
        set(e, R.id.input_user_info_email, "not-an-email");
        e.findViewById(R.id.button_save).performClick();
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
        e = edit(R.id.button_user_info_password);
        set(e, R.id.input_password_old, PASSWORD);
        set(e, R.id.input_password_new, "123");
        set(e, R.id.input_password_new_confirm, "123");
        e.findViewById(R.id.button_save).performClick();
        assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
        set(e, R.id.input_password_new, "better99");
        e.findViewById(R.id.button_save).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        e = edit(R.id.button_user_info_mobile);
        ((IconInput) e.findViewById(R.id.icon_input_mobile)).setText("12345");
        e.findViewById(R.id.button_mobile_verifycode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());
        assertEquals("影迷小王", user().getString("NickName"));
    }

    @Test
    public void anAvatarFromCameraOrAlbumIsCroppedUploadedAndShown() {
        open();
        info.findViewById(R.id.button_user_info_avatar).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.button_camera_open).performClick();
        IntentForResult camera = nextForResult(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(info).receiveResult(camera.intent, -1, null);
        IntentForResult crop = nextForResult(info);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getData().getPath().endsWith("temp_avatar.jpg"));

        menu.findViewById(R.id.button_album_open).performClick();
        IntentForResult album = nextForResult(info);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(album.intent, -1, new Intent().setData(picked));
        crop = nextForResult(info);
        assertEquals(picked, crop.intent.getData());
        shadowOf(info).receiveResult(crop.intent, -1, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.io.File f = new java.io.File(com.base.BaseApplication.AVATAR_PATH, "userAvatar.jpg");
        System.out.println("DEBUG " + f + " " + f.length());
        until(() -> !StubServer.calls().isEmpty() && StubServer.calls().get(StubServer.calls().size() - 1).contains("Avatar"));
        try { Thread.sleep(1000); } catch (Exception x) { }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DEBUG " + ShadowToast.getTextOfLatestToast() + " " + pref("UserAvatarPath"));
        until(() -> pref("UserAvatarPath").contains("/upload/"));
        assertEquals(pref("UserAvatarPath"), user().getString("AvatarPath"));
        for (int i = 0; i < 20; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(300); } catch (Exception x) { }
            System.out.println("DEBUG w " + bitmapWidth(info.findViewById(R.id.user_info_avatar)) + " " + ((android.widget.ImageView) info.findViewById(R.id.user_info_avatar)).getDrawable()); }
        until(() -> bitmapWidth(info.findViewById(R.id.user_info_avatar)) == 250);
    }
}
