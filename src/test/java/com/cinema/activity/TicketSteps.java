/*
 * Shared steps for the ticket tests. Each test starts from reset stub data with a fixed cinema set
 * as the current one. Helpers log in, fetch a showtime and create orders by calling the app's own
 * services, then wait for their asynchronous callbacks with until(). Other helpers read screen
 * text and visibility, take the next started activity, and look up stub database rows by Id. The
 * SeatView helpers build touch events and read the view's private layout fields by reflection to
 * aim the taps.
 */
package com.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.results.FilmMatcheSelectResult;
import com.cinema.entity.Cinema;
import com.cinema.entity.Matche;
import com.cinema.services.CinemaService;
import com.cinema.services.FilmService;
import com.cinema.services.TicketOrderService;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.view.SeatView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ticket tests' steps: seed state, current cinema, login and orders through the app's own services. */
public abstract class TicketSteps extends StubTest {
    static final String FILM2 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f02";
    /**
     * Declared as a long, so days * DAY in date() is computed in long arithmetic.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void seedAndCinema() {
        StubServer.reset();
        Cinema c = new Cinema();
        c.Id = "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a01";
        c.Name = "星光影城";
        c.Address = "北京市东城区王府井大街88号";
        // Sets the stored current cinema through the app's own service before any test step runs.
        new CinemaService(app()).setLocationCinema(c);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String date(int days) {
        // date(1) is tomorrow's date as yyyy-MM-dd, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * DAY));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void login() {
        UserService users = new UserService(app());
        // The callback writes the login identity, and until() waits for it to be stored.
        users.login("13800000001", "123456", r -> users.writeLoginIdentity(r));
        until(() -> UserService.validateLogined(app()));
    }

    /** The first showtime of a film tomorrow (film 2 at this cinema: 2号厅, 6 × 4 seats, 50 a ticket). */
    static Matche matche(String filmId) {
        // A one-element array lets the callback hand its result to the polling test thread.
        FilmMatcheSelectResult[] r = new FilmMatcheSelectResult[1];
        new FilmService(app()).filmMatcheSelect(filmId, date(1), x -> r[0] = x);
        until(() -> r[0] != null);
        // Takes the first showtime; it fails if the list is empty.
        return r[0].Matches.get(0);
    }

    static String order(String matcheId, String seatCodes) {
        String[] id = new String[1];
        // On failure the returned string is "failed: " plus the server message, so a later row
        // lookup finds nothing and the message shows up in the failing assertion.
        new TicketOrderService(app()).ticketOrderCreate(matcheId, seatCodes, r -> id[0] = r.ResultStatus ? r.Data : "failed: " + r.Message);
        until(() -> id[0] != null);
        return id[0];
    }

    /**
     * Linear search of a stub table by its "Id" field; returns null when no row matches.
     */
    static JSONObject row(String list, String id) {
        for (Object o : StubServer.db().getJSONArray(list))
            if (((JSONObject) o).getString("Id").equals(id)) return (JSONObject) o;
        return null;
    }

    static Intent next(Activity a, Class<?> screen) {
        // Consumes the intent, so the next call sees the following start; with no start at all,
        // the assertion fails comparing the class name to null.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A tap on the seat at column x, row y, where the seat view draws it now. */
    static void tapSeat(SeatView v, int x, int y) {
        float cell = f(v, "cellSize");
        // Centre of column x: left margin plus pan offset plus (x + 0.5) cells. For example, with
        // a 40 px cell, margin 10 and offset 0, x = 2 gives 10 + 100 = 110.
        float px = f(v, "XOFFSET") + f(v, "xOffset") + (x + 0.5f) * cell;
        // The y coordinate also skips the middle-line text and the screen banner above row 0.
        float py = f(v, "YOFFSET") + f(v, "yOffset") + f(v, "midLineTextOffset") + f(v, "hallScreenHeight") + (y + 0.5f) * cell;
        v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, px, py));
        v.onTouchEvent(touch(MotionEvent.ACTION_UP, px, py));
    }

    /** A touch event with one pointer per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // An odd trailing value has no partner and is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to n-1, in argument order.
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, the x and y precision is 1, and every other field is 0.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float f(SeatView v, String name) {
        try {
            Field field = SeatView.class.getDeclaredField(name);
            field.setAccessible(true);
            // Going through Number lets int and float fields both come back as float.
            return ((Number) field.get(v)).floatValue();
        } catch (ReflectiveOperationException e) {
            // A wrong field name surfaces as a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }
}
