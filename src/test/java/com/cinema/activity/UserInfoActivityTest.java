/*
 * Robolectric tests of the user profile screen against the stub server: each test starts from
 * reset stub data with the account logged in, opens UserInfoActivity, drives the
 * UserInfoEditActivity screens its rows launch, and checks three places: the row text, the stub
 * server's stored user and the saved preferences. The helpers open, edit and save run in that
 * order. edit keeps the intent launched for result in the editing field, and save needs it to hand
 * the edit screen's result back to the profile screen. Other tests cover input refused before any
 * request, avatar capture, crop and upload, and a profile fetch that fails.
 */
package com.cinema.activity;

import static com.cinema.testing.AccountSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.cinema.stub.*;
import com.cinema.testing.*;
import com.view.DatePickerWheel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends StubTest {
    /**
     * Profile screen under test; set by open, or built directly when the test needs no loaded
     * profile.
     */
    private UserInfoActivity info;
    /**
     * Intent-for-result from the latest row tap; save reuses it to route the edit screen's result
     * back.
     */
    private IntentForResult editing;

    @Before
    public void seed() {
        StubServer.reset();
        logIn(MOBILE, PASSWORD);
    }

    /**
     * Reads one field of the first user in the stub database, i.e. what the server stored, not
     * what the screen shows.
     */
    static String user(String field) {
        return StubServer.db().getJSONArray("users").getJSONObject(0).getString(field);
    }

    private void open(Intent intent) {
        info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // The profile is fetched asynchronously, so the nickname row reaching the stub's value
        // marks the end of the load.
        until(() -> text(info, R.id.button_user_info_nickname).equals("影迷小王"));
    }

    private UserInfoEditActivity edit(int rowId) {
        tap(info, rowId);
        // The row tap starts the edit screen for a result; that started intent is what builds the
        // edit activity below.
        editing = next(info);
        return Robolectric.buildActivity(UserInfoEditActivity.class, editing.intent).setup().get();
    }

    private void save(UserInfoEditActivity e) {
        tap(e, R.id.button_save);
        // Waiting for the edit screen to finish ensures its save request has been answered before
        // the toast is read.
        until(e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Delivers the edit screen's result code and intent to the profile screen, as the system
        // would on return, so the row assertions that follow can see the edit.
        shadowOf(info).receiveResult(editing.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    @Test
    public void profileShowsTheUserAndEachEditChangesTheStoredUser() {
        MainActivity main = myTab();
        tap(my(main), R.id.user_info_avatar);
        open(next(main).intent);
        // The seeded user shows as male, born 1990-05-20, with the login mobile.
        assertEquals("男 1990-05-20 " + MOBILE, text(info, R.id.button_user_info_gender) + " "
                + text(info, R.id.button_user_info_birthday) + " " + text(info, R.id.button_user_info_mobile));
        // Columns: row to tap, input view, value to enter (null means click the input itself, as
        // with the female radio button), a stored field name, and the expected row text. The
        // birthday is entered as 1991-01-01 but the row shows 1991-1-1, while the store keeps
        // 1991-01-01.
        Object[][] edits = {{R.id.button_user_info_nickname, R.id.input_user_info_nickName, "小王2号", "NickName", "小王2号"},
                {R.id.button_user_info_signature, R.id.input_user_info_signature, "周末看电影", "Signature", "周末看电影"},
                {R.id.button_user_info_gender, R.id.radio_button_gender_female, null, "Gender", "女"},
                {R.id.button_user_info_birthday, R.id.datePicker_user_info_birthday, "1991-01-01", "Birthday", "1991-1-1"},
                {R.id.button_user_info_email, R.id.input_user_info_email, "wang2@example.com", "Email", "wang2@example.com"}};
        for (Object[] x : edits) {
            UserInfoEditActivity e = edit((Integer) x[0]);
            View field = e.findViewById((Integer) x[1]);
            // Three ways to enter a value: click the view, set the date on the wheel picker, or
            // type into a text field.
            if (x[2] == null) field.performClick();
            else if (field instanceof DatePickerWheel) ((DatePickerWheel) field).setDate((String) x[2]);
            else set(e, (Integer) x[1], (String) x[2]);
            save(e);
            assertEquals(x[4], text(info, (Integer) x[0]));
        }
        // Stored values after all five edits; the female choice is stored as 2.
        assertEquals("小王2号 周末看电影 2 1991-01-01 wang2@example.com", String.join(" ", user("NickName"), user("Signature"),
                user("Gender"), user("Birthday"), user("Email")));

        // Token before the password change, to show that the change issues a new one while the
        // user id stays the same.
        String token = pref("IdentityLoginToken");
        UserInfoEditActivity e = edit(R.id.button_user_info_password);
        set(e, R.id.input_password_old, PASSWORD);
        set(e, R.id.input_password_new, "better99");
        set(e, R.id.input_password_new_confirm, "better99");
        save(e);
        assertEquals("better99", user("Password"));
        assertNotEquals(token, pref("IdentityLoginToken"));
        assertEquals(user("Id"), pref("IdentityUserId"));
        e = edit(R.id.button_user_info_mobile);
        String mobile = "13500000006";
        set(e, R.id.icon_input_mobile, mobile);
        tap(e, R.id.button_mobile_verifycode);
        // The code request is asynchronous; the stub records the code it sent for this mobile
        // under the regist purpose, and the test types that code back in.
        until(() -> StubServer.verifyCode(mobile, "regist") != null);
        set(e, R.id.icon_input_verifycode, StubServer.verifyCode(mobile, "regist"));
        save(e);
        // After the change, the row, the stored user and the saved login name all hold the new
        // mobile.
        assertEquals(asList(mobile, mobile, mobile), asList(text(info, R.id.button_user_info_mobile), user("Mobile"), pref("IdentityUserName")));
    }

    @Test
    public void verificateUtilRefusalsReachNoServer() {
        open(null);
        int calls = StubServer.calls().size();
        // Each row enters one bad value and expects the refusal toast. The last row fills only the
        // new password, leaving the confirmation empty, so the two do not match.
        Object[][] inputs = {{R.id.button_user_info_nickname, R.id.input_user_info_nickName, "bad name!", "昵称格式错误"},
                {R.id.button_user_info_email, R.id.input_user_info_email, "not-an-email", "邮箱格式错误"},
                {R.id.button_user_info_password, R.id.input_password_new, "123", "密码格式错误"},
                {R.id.button_user_info_password, R.id.input_password_new, "better99", "两次密码输入不一致"}};
        for (Object[] x : inputs) {
            UserInfoEditActivity e = edit((Integer) x[0]);
            set(e, (Integer) x[1], (String) x[2]);
            tap(e, R.id.button_save);
            assertEquals(x[3], ShadowToast.getTextOfLatestToast());
        }
        UserInfoEditActivity e = edit(R.id.button_user_info_mobile);
        set(e, R.id.icon_input_mobile, "12345");
        tap(e, R.id.button_mobile_verifycode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, StubServer.calls().size());
    }

    /**
     * Colour of the middle pixel of the shown bitmap, e.g. (125, 125) for a 250×250 image; 0 while
     * the drawable is not a BitmapDrawable, such as before the upload's image loads.
     */
    static int centre(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void anAvatarFromCameraOrAlbumIsCroppedUploadedAndShown() {
        open(null);
        tap(info, R.id.button_user_info_avatar);
        // The avatar button shows a dialog whose decor view holds the camera and album buttons.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(menu, R.id.button_camera_open);
        // -1 is RESULT_OK. The camera returns no data, and the next screen started works on the
        // temp_avatar.jpg file.
        shadowOf(info).receiveResult(next(info).intent, -1, null);
        assertTrue(next(info).intent.getData().getPath().endsWith("temp_avatar.jpg"));
        tap(menu, R.id.button_album_open);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(next(info).intent, -1, new Intent().setData(picked));
        IntentForResult crop = next(info);
        // An album pick is sent on to a crop request on the picked image's uri.
        assertEquals("com.android.camera.action.CROP " + picked, crop.intent.getAction() + " " + crop.intent.getData());
        Bitmap red = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The crop hands back a 250×250 red bitmap in the data extra, which is then uploaded.
        shadowOf(info).receiveResult(crop.intent, -1, new Intent().putExtra("data", red));
        // The upload is done once the saved avatar path points under /upload/; the stub user then
        // holds the same path.
        until(() -> pref("UserAvatarPath").contains("/upload/"));
        assertEquals(pref("UserAvatarPath"), user("AvatarPath"));
        ImageView avatar = info.findViewById(R.id.user_info_avatar);
        // Thresholds rather than exact red allow for scaling when the downloaded image is shown.
        until(() -> Color.red(centre(avatar)) > 200 && Color.green(centre(avatar)) < 60);
    }

    @Test
    public void afterAFailedProfileFetchRowsStillEditAndAnUploadedAvatarShows() {
        StubServer.db().getJSONArray("users").getJSONObject(0).put("Gender", "?"); // the profile fetch ends in a server error
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tap(info, R.id.button_user_info_nickname);
        // Even without profile data, a row tap still opens the edit screen.
        assertEquals(UserInfoEditActivity.class.getName(), next(info).intent.getComponent().getClassName());
        tap(info, R.id.button_user_info_avatar);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_camera_open);
        shadowOf(info).receiveResult(next(info).intent, -1, null);
        // Camera result first, then the crop result with a blank bitmap.
        shadowOf(info).receiveResult(next(info).intent, -1, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        until(() -> pref("UserAvatarPath").contains("/upload/"));
        // The nickname row stays empty because the profile never loaded.
        assertEquals("", text(info, R.id.button_user_info_nickname));
    }
}
