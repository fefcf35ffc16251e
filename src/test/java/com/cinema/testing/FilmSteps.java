/*
 * Helpers for the film tests: they build activities through Robolectric, read texts, and address
 * list rows by index. That index is always offset past the list's header views, so row i means the
 * i-th data row. pull feeds a synthetic drag to a list and lets the looper run, and footer reaches
 * the load-more row placed after the data rows.
 */
package com.cinema.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cinema.activity.FilmDetailsActivity;
import com.cinema.activity.R;
import com.cinema.stub.StubServer;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Steps of the film tests: list rows, pull to refresh, the load-more footer. */
public final class FilmSteps {
    public static final String FILM1 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f01", FILM4 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f04";

    /** FilmDetailsActivity once its details have loaded. */
    public static FilmDetailsActivity details(String filmId) {
        FilmDetailsActivity a = start(FilmDetailsActivity.class, new Intent().putExtra("filmId", filmId));
        // The progress bar turns GONE once details have loaded.
        StubTest.until(() -> a.findViewById(R.id.film_details_progress_bar).getVisibility() == View.GONE);
        return a;
    }

    /** Whether the seed user collects the film on the server. */
    public static boolean collected(String filmId) {
        // row throws an AssertionError if the seed user is missing from the server data.
        return MallSteps.row("users", StubServer.userId("13800000001")).getJSONArray("Collects").contains(filmId);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // The texts are joined with "|" between them, so ids showing "a" and "b" give "a|b".
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(text(a, id));
        return b.toString();
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    public static String title(Activity a) {
        // The title is the navbar's second child, at index 1.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.navbar_view)).getChildAt(1)).getText().toString();
    }

    public static int res(View image) {
        // The resource id the image's drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Data rows of a list, counted without its headers and footers. */
    public static int rows(ListView list) {
        // For example, an adapter count of 12 with 1 header and 1 footer gives 10 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @SuppressWarnings("unchecked")
    public static <T> T item(ListView list, int i) {
        return (T) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    public static void click(ListView list, int i) {
        // The position passed includes the headers, while the id is the data index i.
        list.performItemClick(row(list, i), list.getHeaderViewsCount() + i, i);
    }

    /** Pulls the laid-out list down past the refresh height, lets go and waits out a tap's delay. */
    public static void pull(ListView list) {
        // Lets pending looper work run before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A down at y 10, then moves from 60 to 1000 in steps of 50 (19 events) and an up at 1000;
        // all events share time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The XListView's load-more row; its text says "查看更多" or "已全部加载". */
    public static ViewGroup footer(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the adapter's last item; its first child is the layout whose child 1 holds
        // the footer text.
        return (ViewGroup) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    public static String footerText(ListView list) {
        return ((TextView) footer(list).getChildAt(1)).getText().toString();
    }

    private FilmSteps() { }
}
