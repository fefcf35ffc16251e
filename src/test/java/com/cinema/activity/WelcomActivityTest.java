/*
 * Robolectric tests of the start-up flow against the stub server. WelcomActivity locates the
 * device, saves a cinema and loads a poster, then opens PosterActivity, whose countdown from 03
 * ends by opening MainActivity. The tests set the GPS last known location through the shadow
 * LocationManager, and they read WelcomActivity's private state through the field helper. Timers
 * run by advancing the main looper's clock with ShadowLooper. Further cases cover a start with no
 * location, a back press during the countdown, a poster that fails to load, and a stored login
 * being checked until the stub expires its sessions.
 */
package com.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.app.results.LoginResult;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.utils.FastJsonUtil;
import com.utils.PreferenceUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest extends StubTest {
    /**
     * Ids of the two stub cinemas: BEIJING is saved when no location comes, SHANGHAI for a fix
     * near 31.30, 121.50.
     */
    static final String BEIJING = "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a01", SHANGHAI = "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a02";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        StubServer.reset();
        // Fine location is granted so the welcome screen is allowed to read the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Reads a private field declared on the object's own class; any reflection failure fails the
     * test as an AssertionError.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the next started screen and asserts that the one starting it is finishing, so every
     * hand-off closes the screen it leaves.
     */
    private Intent next(android.app.Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        return intent;
    }

    @Test
    public void startSavesNearestCinemaThenPosterCountsDownToMain() {
        // A point in Shanghai, so the nearest cinema is the SHANGHAI one.
        locate(31.30, 121.50);

        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        // hasLocation and hasPoster are the welcome screen's own flags for the two loads it waits
        // on.
        until(() -> (Boolean) field(welcome, "hasLocation") && (Boolean) field(welcome, "hasPoster"));
        assertEquals(SHANGHAI, PreferenceUtils.getPrefString(app, "cinema_id", ""));
        assertEquals("上海人民广场店", PreferenceUtils.getPrefString(app, "cinema_subname", ""));
        // 3 s of looper time lets the welcome screen's pending hand-off run.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent poster = next(welcome);
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertTrue(poster.getStringExtra("path").endsWith("/img/poster.png"));

        PosterActivity posterActivity = Robolectric.buildActivity(PosterActivity.class, poster).setup().get();
        TextView count = posterActivity.findViewById(R.id.poster_textview_timecount);
        // Each further second of looper time lowers the count by one: 03, 02, 01, then the main
        // screen.
        until(() -> "03".equals(count.getText().toString()));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("02", count.getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("01", count.getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next(posterActivity).getComponent().getClassName());
    }

    @Test
    public void withoutFixTheFirstCinemaIsSavedAfterTheWait() {
        // No location is set here, so only the timeout path can pick a cinema.
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        // the poster load ends in this test: the image loader would cancel a later test's load of the same poster
        until(() -> field(welcome, "cinemas") != null && (Boolean) field(welcome, "hasPoster"));
        // Five 3 s steps (15 s) save nothing; the sixth step, between 15 and 18 s, saves the first
        // cinema.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
            assertEquals("", PreferenceUtils.getPrefString(app, "cinema_id", ""));
        }
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(BEIJING, PreferenceUtils.getPrefString(app, "cinema_id", ""));
        // The timeout also hands the welcome screen on.
        assertTrue(next(welcome) != null);
        // the location stand-in is stopped: a late fix does not move the saved cinema
        locate(31.30, 121.50);
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        assertEquals(BEIJING, PreferenceUtils.getPrefString(app, "cinema_id", ""));
    }

    @Test
    public void backBeforeTheCountdownEndsOpensNoLaterScreen() {
        // Controllers are kept so that both screens can be taken through pause, stop and destroy.
        ActivityController<WelcomActivity> welcome = Robolectric.buildActivity(WelcomActivity.class).setup();
        until(() -> field(welcome.get(), "cinemas") != null && (Boolean) field(welcome.get(), "hasPoster"));
        ActivityController<PosterActivity> poster = Robolectric.buildActivity(PosterActivity.class,
                new Intent(app, PosterActivity.class).putExtra("path", (String) field(welcome.get(), "posterPath"))).setup();
        TextView count = poster.get().findViewById(R.id.poster_textview_timecount);
        until(() -> "03".equals(count.getText().toString()));
        for (ActivityController<?> c : List.of(welcome, poster)) {
            c.get().onBackPressed();
            c.pause().stop().destroy();
        }
        // 20 s of looper time covers every countdown step still pending.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        assertNull(shadowOf(poster.get()).getNextStartedActivity());
    }

    @Test
    public void aPosterThatFailsToLoadStillCountsDownToMain() {
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class,
                new Intent(app, PosterActivity.class).putExtra("path", "http://cinema.example:2333/img/none.png")).setup().get();
        TextView count = poster.findViewById(R.id.poster_textview_timecount);
        until(() -> "03".equals(count.getText().toString()));
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next(poster).getComponent().getClassName());
    }

    @Test
    public void loggedInStartChecksTheLoginUntilTheSessionDies() throws Exception {
        // logged in by an earlier run of the app: the identity is in the preferences, nothing of it in memory
        HttpURLConnection login = (HttpURLConnection) new URL("http://cinema.example:2333//User/Login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("username=13800000001&password=123456".getBytes(StandardCharsets.UTF_8));
        new UserService(app).writeLoginIdentity(FastJsonUtil.parseObject(
                new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8), LoginResult.class));
        PreferenceUtils.setPrefString(app, "cinema_id", BEIJING);
        List<Intent> expired = new ArrayList<>();
        // Collects every USER_LOGIN_EXPIRED broadcast the app sends.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                expired.add(intent);
            }
        }, new IntentFilter("USER_LOGIN_EXPIRED"), Context.RECEIVER_NOT_EXPORTED);

        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        until(() -> (Boolean) field(welcome, "hasPoster"));
        // Two 5 s rounds. After each, the wait lasts until the main looper's next task lies in the
        // future, meaning all work due so far, including a login check's answer, has run.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
            until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        }
        // While the session is alive, the checks broadcast nothing and the app still counts as
        // logged in.
        assertTrue(expired.isEmpty());
        assertTrue(UserService.validateLogined(app));

        StubServer.expireSessions(null);
        // The next check after the sessions expire finds the login dead.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        until(() -> !expired.isEmpty());
        assertEquals("您的登录已失效，请重新登录", expired.get(0).getStringExtra("message"));
        assertFalse(UserService.validateLogined(app));
        // The token is cleared to an empty string; the default x tells a cleared value from a
        // missing one.
        assertEquals("", PreferenceUtils.getPrefString(app, "IdentityLoginToken", "x"));
    }

    private void locate(double latitude, double longitude) {
        // Builds a GPS fix and makes it the shadow LocationManager's last known location for that
        // provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
