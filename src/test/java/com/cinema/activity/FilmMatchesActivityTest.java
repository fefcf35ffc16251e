/*
 * A single test runs the showtimes screen for FILM2 against the stubbed server through TicketSteps
 * helpers. It waits for rows, checks the cinema header, switches to the last date tab, then checks
 * that a showtime row asks for a login before it opens the seat screen. rowView picks a real
 * showtime row out of the list's children by skipping views that carry no
 * FilmMatchesAdapter.ViewHolder tag, such as headers and footers.
 */
package com.cinema.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.cinema.adpter.FilmMatchesAdapter;
import com.cinema.entity.Matche;
import com.widget.controls.IconInput;
import com.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilmMatchesActivityTest extends TicketSteps {

    @Test
    public void showtimesPerDateAndRowOpensSeatsAfterLogin() {
        Intent start = new Intent(app(), FilmMatchesActivity.class).putExtra("filmId", FILM2).putExtra("filmName", "长安旧事");
        FilmMatchesActivity a = Robolectric.buildActivity(FilmMatchesActivity.class, start).setup().get();
        XListView list = a.findViewById(R.id.list_film_matches);
        // XListView wraps the adapter with header and footer views, so counts and items are read
        // from the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        until(() -> rows.getCount() > 0);
        assertEquals("星光影城", text(a, R.id.text_film_cinema_name));
        assertEquals("北京市东城区王府井大街88号", text(a, R.id.text_film_cinema_address));

        // a tab per date with shows left (today perhaps, then 3 more days); the last one lists that day's 2 shows
        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.slide_date).findViewById(0).getParent();
        int last = tabs.getChildCount() - 1;
        // Whether today still has shows changes the tab count, so only a lower bound of three tabs
        // is asserted.
        assertTrue(last >= 2);
        tabs.getChildAt(last).performClick();
        // Waiting on both the count and the date of the first row avoids reading the previous
        // tab's rows.
        until(() -> rows.getCount() == 2 && ((Matche) rows.getItem(0)).ShowDate.equals(date(3)));
        assertEquals("11:00", ((Matche) rows.getItem(0)).ShowTime);
        assertEquals("2号厅", ((Matche) rows.getItem(1)).HallName);

        // logged out, a row opens the login screen; once logged in it opens the seat screen
        until(() -> rowView(list) != null);
        View row = rowView(list);
        // The first click on this row is logged out; the same row view is clicked again once the
        // login has finished.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("请先登录", toast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(a, LoginActivity.class)).setup().get();
        ((IconInput) login.findViewById(R.id.icon_input_login_username)).setText("13800000001");
        ((IconInput) login.findViewById(R.id.icon_input_login_password)).setText("123456");
        login.findViewById(R.id.button_login).performClick();
        until(login::isFinishing);

        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent toSeats = next(a, SeatActivity.class);
        assertEquals(FILM2, toSeats.getStringExtra("filmId"));
        // The seat intent carries the clicked row's showtime, compared by Id through the row's
        // ViewHolder.
        assertEquals(((FilmMatchesAdapter.ViewHolder) row.getTag()).matche.Id, ((Matche) toSeats.getSerializableExtra("matche")).Id);
    }

    /**
     * Returns null until the list has laid out a showtime row, which is why the test polls it.
     */
    static View rowView(XListView list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getTag() instanceof FilmMatchesAdapter.ViewHolder)
                return list.getChildAt(i);
        return null;
    }
}
