/*
 * Tests the settings screen, reached through the main screen's tab 4 as a user would get there.
 * The update check either offers a download or shows a toast when there is none. The push switch
 * flips both a preference and the push service, and the about screen shows the app name and
 * version. Setup clears the services started so far, so each test sees only the services it
 * causes. The update test then runs UpdateService itself and checks that the apk lands under
 * BaseApplication.UPDATE_PATH and is handed to the package installer.
 */
package com.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseApplication;
import com.baidu.android.pushservice.PushManager;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.cinema.update.UpdateService;
import com.utils.PreferenceUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonSettingActivityTest extends StubTest {
    /**
     * The application whose started services and activities the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PersonSettingActivity settings;

    /** Main screen → my tab → settings, as the user gets there. */
    @Before
    public void openSettings() {
        MainActivity main = MainActivityTest.start(WelcomActivityTest.BEIJING);
        MainActivityTest.tab(main, 4);
        // The click goes to the inner icon_button_parent view of the settings control.
        main.findViewById(R.id.button_person_setting).findViewById(R.id.icon_button_parent).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonSettingActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(PersonSettingActivity.class, intent).setup().get();
        // Drops services started during startup, so the next started service can only come from
        // the test's own action.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Depth-first search for the first Button whose text equals text, in child order; returns null
     * when none matches. Dialog buttons are found here by their label.
     */
    static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString()))
            return (Button) v;
        // The loop condition also stops at once for a view that is not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null)
                return b;
        }
        return null;
    }

    @Test
    public void offeredUpdateIsDownloadedAndHandedToTheInstaller() {
        settings.findViewById(R.id.button_setting_app_update).performClick();
        // The update check answers asynchronously, so this waits for a showing dialog that already
        // has its yes button.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(android.R.string.yes)) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(button(dialog.getWindow().getDecorView(), settings.getString(android.R.string.no)));
        button(dialog.getWindow().getDecorView(), settings.getString(android.R.string.yes)).performClick();
        // Accepting dismisses the dialog and starts UpdateService with the download URL.
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("updateUrl").endsWith("/files/cinema-1.1.apk"));

        // Robolectric only records service starts, so the test creates and starts the service by
        // hand.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The installer is started from the application context, so the wait watches the
        // application's queue rather than the activity's.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(BaseApplication.UPDATE_PATH, "cinema-1.1.apk"), apk);
        // A non-empty file shows the download actually wrote bytes.
        assertTrue(apk.length() > 0);
    }

    @Test
    public void noUpdatePushSwitchAndAbout() {
        // Setting the server's version to 1.0, the same version the screen shows, makes the check
        // report that there is no update.
        StubServer.db().getJSONObject("update").put("VersionNumber", "1.0");
        settings.findViewById(R.id.button_setting_app_update).performClick();
        until(() -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));

        View push = settings.findViewById(R.id.switch_button_setting_receive_message);
        // Push starts enabled, and each click flips both the setting_push preference and the push
        // service. The defaults passed to getPrefBoolean are the opposite of the expected value,
        // so a missing key fails the check.
        assertTrue(PushManager.isPushEnabled(app));
        push.performClick();
        assertFalse(PreferenceUtils.getPrefBoolean(app, "setting_push", true));
        assertFalse(PushManager.isPushEnabled(app));
        push.performClick();
        assertTrue(PreferenceUtils.getPrefBoolean(app, "setting_push", false));
        assertTrue(PushManager.isPushEnabled(app));

        assertEquals("1.0", ((TextView) settings.findViewById(R.id.text_setting_version)).getText().toString());
        settings.findViewById(R.id.button_setting_about).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.text_about_app_name)).getText().toString());
        // Uses contains because the version line may carry other text around the number.
        assertTrue(((TextView) about.findViewById(R.id.text_about_app_version)).getText().toString().contains("1.0"));
    }
}
