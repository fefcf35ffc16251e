/*
 * Tests the main tab screen: each tab shows exactly its own fragment, lost connectivity toasts a
 * warning, back must be pressed twice to exit, and the chat service binding follows pause and
 * resume. launch resets the stub server, stores the cinema id and registers XXService's binder
 * with the shadow application so that bindService connects. All of this has to happen before the
 * activity is built. tab clicks a tab's inner button and idles the main looper, so the fragment
 * switch has finished before anything is asserted.
 */
package com.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;

import com.base.BaseApplication;
import com.chat.xmpp.service.XXService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StubTest {
    /**
     * TABS and FRAGMENTS are parallel arrays: the tab at index i shows the fragment at index i.
     */
    static final int[] TABS = {R.id.menu_tab_button_film, R.id.menu_tab_button_mall, R.id.menu_tab_button_activity,
            R.id.menu_tab_button_chat, R.id.menu_tab_button_my};
    static final int[] FRAGMENTS = {R.id.fragment_film, R.id.fragment_mall, R.id.fragment_activity, R.id.fragment_chat, R.id.fragment_my};

    static MainActivity start(String cinemaId) {
        return launch(cinemaId).get();
    }

    static ActivityController<MainActivity> launch(String cinemaId) {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Stored before setup(), so the preference is already present when onCreate runs.
        PreferenceUtils.setPrefString(app, "cinema_id", cinemaId);
        // the chat service binds as on a device
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class),
                Robolectric.setupService(XXService.class).onBind(null));
        // Returns the controller already set up, so callers can drive pause, resume and destroy.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void tab(MainActivity main, int index) {
        main.findViewById(TABS[index]).findViewById(R.id.menu_tab_button).performClick();
        // The click's work is posted, so the looper is idled before any assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchFragmentsNetLossWarnsAndBackTwiceExits() {
        MainActivity main = start(WelcomActivityTest.BEIJING);
        // The main screen starts XXService and keeps the same service object in both the activity
        // and BaseApplication.xxService.
        assertEquals(XXService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(main.getService() != null && BaseApplication.xxService == main.getService());
        FragmentManager fm = main.getSupportFragmentManager();
        // The order 1, 2, 3, 4, 0 visits every tab and ends back on the first; at each step only
        // the selected fragment is not hidden.
        for (int t : new int[]{1, 2, 3, 4, 0}) {
            tab(main, t);
            assertEquals(t, main.getCurrentIndex());
            for (int f = 0; f < FRAGMENTS.length; f++)
                assertEquals(f != t, fm.findFragmentById(FRAGMENTS[f]).isHidden());
        }

        Application app = RuntimeEnvironment.getApplication();
        // A null active network plus the connectivity broadcast simulates going offline, and
        // idling delivers the broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.net_error_tip), ShadowToast.getTextOfLatestToast());

        // The first back only warns; the second, with no time passing, finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_again_backrun), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachPauseReleasesTheChatBindingOfItsResume() {
        ActivityController<MainActivity> main = launch(WelcomActivityTest.BEIJING);
        // Two pause and resume cycles leave one binding, so each pause unbinds what its resume
        // bound; destroy leaves none.
        main.pause().resume().pause().resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        main.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
