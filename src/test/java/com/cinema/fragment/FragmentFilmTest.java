/*
 * Robolectric tests of MainActivity's film tab. setUp resets the stub, chooses a cinema, opens the
 * main screen and waits for the two hot films. The tests switch between the hot and upcoming
 * filters and between the list and the cover flow. They check which film screen each tap starts,
 * pull-to-refresh, and the collect button, which needs a login, as well as the collect and logout
 * broadcasts. Helpers such as item, rows, row, click, pull, started, tap, text, res, collected and
 * details come statically from FilmSteps.
 */
package com.cinema.fragment;

import static com.cinema.testing.FilmSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.entity.FilmBasic;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.HeldRequest;
import com.cinema.testing.MallSteps;
import com.cinema.testing.StubTest;
import com.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentFilmTest extends StubTest {
    MainActivity main;
    ListView list;

    @Before
    public void setUp() {
        StubServer.reset();
        MallSteps.chooseCinema();
        main = MallSteps.mainActivity().get();
        list = (ListView) main.findViewById(R.id.listview_film_fragment);
        until(() -> names().size() == 2);
    }

    /**
     * Film names of the adapter's items in order; empty while the list has no adapter yet.
     */
    List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < rows(list); i++) out.add(((FilmBasic) item(list, i)).Name);
        return out;
    }

    @Test
    public void filmTabShowsHotAndUpcomingFilmsAsListAndCoverFlow() {
        assertEquals(List.of("星际远航", "长安旧事"), names());
        row(list, 0).findViewById(R.id.film_button).performClick();
        Intent buy = started(main);
        // substring(1) drops the leading dot that getShortClassName returns for a class inside the
        // app's package.
        assertEquals("FilmMatchesActivity", buy.getComponent().getShortClassName().substring(1));
        assertEquals(FILM1, buy.getStringExtra("filmId"));
        click(list, 1);
        assertEquals("长安旧事", ((FilmBasic) item(list, 1)).Name);
        assertEquals(((FilmBasic) item(list, 1)).Id, started(main).getStringExtra("filmId"));

        tap(main, R.id.fragment_film_topbar_button_future);
        until(() -> names().equals(List.of("机甲时代", "小熊回家")));
        // Removing one upcoming film from the stub database shows that a pull refetches rather
        // than reusing the cached list.
        StubServer.db().getJSONArray("films").remove(4);
        pull(list);
        until(() -> names().equals(List.of("机甲时代")));
        // a pull from the list's top is not a tap on the film under the finger
        pull(list);
        assertNull(started(main));

        // cover flow: name, score and background follow the selection; buy and a tap open the film
        tap(main, R.id.fragment_film_topbar_button_hot);
        tap(main, R.id.fragment_film_topbar_button_switch);
        FancyCoverFlow flow = (FancyCoverFlow) main.findViewById(R.id.film_flow_list);
        until(() -> flow.getAdapter().getCount() == 2 && "星际远航".equals(text(main, R.id.fragment_film_name)));
        // Checks the shown rating to within 0.25 of 4.3.
        assertEquals(4.3f, ((RatingBar) main.findViewById(R.id.fragment_film_ratingbar)).getRating(), 0.25f);
        flow.setSelection(1);
        until(() -> "长安旧事".equals(text(main, R.id.fragment_film_name)));
        until(() -> ((ImageView) main.findViewById(R.id.fragment_film_background)).getDrawable() != null);
        tap(main, R.id.fragment_film_button_buy);
        assertEquals("长安旧事", started(main).getStringExtra("filmName"));
        // Position 0 of the cover flow is the first hot film, FILM1.
        flow.performItemClick(flow.getSelectedView(), 0, 0);
        assertEquals(FILM1, started(main).getStringExtra("filmId"));
        // a tap on the list's header outside the cover flow opens no film
        click(list, -1);
        assertNull(started(main));
    }

    @Test
    public void collectOnTheTabNeedsALoginTogglesBackAndHearsTheDetailsScreen() {
        tap(main, R.id.fragment_film_topbar_button_future);
        row(list, 0).findViewById(R.id.film_button).performClick();
        // Without a login, collect refuses with a toast and starts the login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // the login reloads the films with the user's flags: 机甲时代 is collected
        MallSteps.login(started(main));
        until(() -> ((FilmBasic) item(list, 0)).Collected == 1);
        TextView button = (TextView) row(list, 0).findViewById(R.id.film_button);
        assertEquals("取消想看", button.getText().toString());
        button.performClick();
        until(() -> "想看".equals(button.getText().toString()));
        // collected reads the stub's stored flag, so each toggle is checked on the server too.
        assertFalse(collected(FILM4));
        button.performClick();
        until(() -> "取消想看".equals(button.getText().toString()));
        assertTrue(collected(FILM4));

        // header button in cover-flow mode
        tap(main, R.id.fragment_film_topbar_button_switch);
        // The collect button's icon child is found by its button_icon tag.
        View icon = main.findViewById(R.id.fragment_film_button_collect).findViewWithTag("button_icon");
        until(() -> res(icon) == R.drawable.icon_collect_enable);
        tap(main, R.id.fragment_film_button_collect);
        until(() -> res(icon) == R.drawable.icon_collect_disabled);
        // The header button toggles the same stored flag as the list row.
        assertFalse(collected(FILM4));

        // FILM_COLLECT_CHANGE from the details screen
        details(FILM4).findViewById(R.id.button_film_collect).performClick();
        until(() -> res(icon) == R.drawable.icon_collect_enable);
    }

    @Test
    public void aFilterChosenBeforeTheFirstLoadAnswersShowsItsFilmsThen() {
        // Holds the first /Film/FilmSelect answer so the upcoming filter can be chosen before any
        // films arrive.
        HeldRequest load = new HeldRequest("/Film/FilmSelect");
        main = MallSteps.mainActivity().get();
        list = (ListView) main.findViewById(R.id.listview_film_fragment);
        tap(main, R.id.fragment_film_topbar_button_future);
        load.release(false);
        // Once released, the held load ends with the upcoming films, not the hot ones.
        until(() -> names().equals(List.of("机甲时代", "小熊回家")));
    }

    @Test
    public void aLogoutOnTheHotTabClearsTheUpcomingFilmsFlags() {
        MallSteps.login(); // its USER_LOGIN reloads the films with the user's flags
        tap(main, R.id.fragment_film_topbar_button_future);
        until(() -> ((FilmBasic) item(list, 0)).Collected == 1);
        tap(main, R.id.fragment_film_topbar_button_hot);
        // The identity is removed and the logout broadcast is sent while the hot tab is showing.
        UserService.removeUserIdentity();
        main.sendBroadcast(new Intent("USER_LOGIN_OUT"));
        ShadowLooper.idleMainLooper();
        tap(main, R.id.fragment_film_topbar_button_future);
        // On switching, the upcoming film earlier shown as collected is back to the uncollected
        // label.
        assertEquals("想看", text(row(list, 0), R.id.film_button));
    }
}
