package com.cinema.activity;

import static com.cinema.testing.AccountSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.view.DatePickerWheel;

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

    static JSONObject user() {
        return StubServer.db().getJSONArray("users").getJSONObject(0);
    }

    private void open(Intent intent) {
        info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        until(() -> text(info, R.id.button_user_info_nickname).equals("影迷小王"));
    }

    private UserInfoEditActivity edit(int rowId) {
        tap(info, rowId);
        editing = next(info);
        return Robolectric.buildActivity(UserInfoEditActivity.class, editing.intent).setup().get();
    }

    private void save(UserInfoEditActivity e) {
        tap(e, R.id.button_save);
        until(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        shadowOf(info).receiveResult(editing.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    private void refused(UserInfoEditActivity e, String message) {
        tap(e, R.id.button_save);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserAndEachEditChangesTheStoredUser() {
        MainActivity main = myTab();
        tap(my(main), R.id.user_info_avatar);
        open(next(main).intent);
        assertEquals(asList("男", "wang@example.com", "1990-05-20", MOBILE), asList(text(info, R.id.button_user_info_gender),
                text(info, R.id.button_user_info_email), text(info, R.id.button_user_info_birthday), text(info, R.id.button_user_info_mobile)));
        UserInfoEditActivity e = edit(R.id.button_user_info_nickname);
        set(e, R.id.input_user_info_nickName, "小王2号");
        save(e);
        e = edit(R.id.button_user_info_signature);
        set(e, R.id.input_user_info_signature, "周末看电影");
        save(e);
        e = edit(R.id.button_user_info_gender);
        tap(e, R.id.radio_button_gender_female);
        save(e);
        e = edit(R.id.button_user_info_birthday);
        ((DatePickerWheel) e.findViewById(R.id.datePicker_user_info_birthday)).setDate("1991-01-01");
        save(e);
        e = edit(R.id.button_user_info_email);
        set(e, R.id.input_user_info_email, "xiaowang@example.com");
        save(e);
        assertEquals(asList("小王2号", "女", "1991-1-1", "xiaowang@example.com"), asList(text(info, R.id.button_user_info_nickname),
                text(info, R.id.button_user_info_gender), text(info, R.id.button_user_info_birthday), text(info, R.id.button_user_info_email)));
        assertEquals("小王2号 周末看电影 2 1991-01-01 xiaowang@example.com", String.join(" ", user().getString("NickName"),
                user().getString("Signature"), user().getString("Gender"), user().getString("Birthday"), user().getString("Email")));
        assertEquals("小王2号", pref("UserNickName"));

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
        set(e, R.id.icon_input_mobile, mobile);
        tap(e, R.id.button_mobile_verifycode);
        until(() -> StubServer.verifyCode(mobile, "regist") != null);
        set(e, R.id.icon_input_verifycode, StubServer.verifyCode(mobile, "regist"));
        save(e);
        assertEquals(mobile + mobile + mobile, text(info, R.id.button_user_info_mobile) + user().getString("Mobile") + pref("IdentityUserName"));
    }

    @Test
    public void verificateUtilRefusalsReachNoServer() {
        open(null);
        int calls = StubServer.calls().size();
        UserInfoEditActivity e = edit(R.id.button_user_info_nickname);
        set(e, R.id.input_user_info_nickName, "bad name!");
        refused(e, "昵称格式错误");
        e = edit(R.id.button_user_info_email);
        set(e, R.id.input_user_info_email, "not-an-email");
        refused(e, "邮箱格式错误");
        e = edit(R.id.button_user_info_password);
        set(e, R.id.input_password_old, PASSWORD);
        set(e, R.id.input_password_new, "123");
        set(e, R.id.input_password_new_confirm, "123");
        refused(e, "密码格式错误");
        set(e, R.id.input_password_new, "better99");
        refused(e, "两次密码输入不一致");
        e = edit(R.id.button_user_info_mobile);
        set(e, R.id.icon_input_mobile, "12345");
        tap(e, R.id.button_mobile_verifycode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());
    }

    static int centre(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void anAvatarFromCameraOrAlbumIsCroppedUploadedAndShown() {
        open(null);
        tap(info, R.id.button_user_info_avatar);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.button_camera_open).performClick();
        IntentForResult camera = next(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(info).receiveResult(camera.intent, -1, null);
        IntentForResult crop = next(info);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getData().getPath().endsWith("temp_avatar.jpg"));

        menu.findViewById(R.id.button_album_open).performClick();
        IntentForResult album = next(info);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(album.intent, -1, new Intent().setData(picked));
        crop = next(info);
        assertEquals(picked, crop.intent.getData());
        Bitmap red = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        shadowOf(info).receiveResult(crop.intent, -1, new Intent().putExtra("data", red));
        until(() -> pref("UserAvatarPath").contains("/upload/"));
        assertEquals(pref("UserAvatarPath"), user().getString("AvatarPath"));
        ImageView avatar = info.findViewById(R.id.user_info_avatar);
        until(() -> Color.red(centre(avatar)) > 200 && Color.green(centre(avatar)) < 60);
    }
}
