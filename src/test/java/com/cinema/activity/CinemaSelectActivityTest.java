/*
 * Robolectric test of the cinema picker and its effect on the film tab. The preferences first
 * select a Beijing cinema, whose films are listed. Tapping the top bar's cinema button starts
 * CinemaSelectActivity for result; the picker, built from that intent, shows the current address
 * and loads three cinemas. It saves the tapped cinema to preferences and returns RESULT_OK with
 * changed set to true. Feeding that result back to MainActivity must relabel the button and reload
 * the films for the new cinema.
 */
package com.cinema.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cinema.entity.FilmBasic;
import com.cinema.testing.StubTest;
import com.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CinemaSelectActivityTest extends StubTest {

    static List<String> films(MainActivity main) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listview_film_fragment)).getAdapter();
        // The adapter can still be null before the fragment sets one, and the loop then returns an
        // empty list; only FilmBasic items are collected.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof FilmBasic)
                names.add(((FilmBasic) adapter.getItem(i)).Name);
        return names;
    }

    @Test
    public void pickerSavesTheTappedCinemaAndTheFilmTabReloads() {
        MainActivity main = MainActivityTest.start(WelcomActivityTest.BEIJING);
        PreferenceUtils.setPrefString(main, "cinema_name", "星光影城");
        PreferenceUtils.setPrefString(main, "cinema_address", "北京市东城区王府井大街88号");
        // Before the pick, a film of the Beijing cinema is listed and a film of the Shanghai
        // cinema is not.
        until(() -> films(main).contains("长安旧事"));
        assertTrue(!films(main).contains("海边的夏天"));

        main.findViewById(R.id.fragment_film_topbar_cinema_select).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CinemaSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        CinemaSelectActivity picker = Robolectric.buildActivity(CinemaSelectActivity.class, request.intent).setup().get();
        assertEquals("北京市东城区王府井大街88号", ((TextView) picker.findViewById(R.id.cinema_select_current_cinema_address)).getText().toString());
        assertTrue(((ImageView) picker.findViewById(R.id.cinema_select_current_cinema_icon)).getDrawable() != null);
        ListView list = picker.findViewById(R.id.cinema_select_list);
        until(() -> list.getAdapter().getCount() == 3);

        // Item 1 of the picker's list is the Shanghai cinema; tapping it saves its id and address
        // and finishes the picker at once.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        assertEquals(WelcomActivityTest.SHANGHAI, PreferenceUtils.getPrefString(main, "cinema_id", ""));
        assertEquals("上海市黄浦区南京西路100号", PreferenceUtils.getPrefString(main, "cinema_address", ""));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(result.getBooleanExtra("changed", false));

        // Robolectric does not deliver results by itself, so receiveResult passes the picker's
        // result code and intent to MainActivity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        TextView label = main.findViewById(R.id.fragment_film_topbar_cinema_select).findViewWithTag("button_text");
        assertEquals("上海人民广场店", label.getText().toString());
        until(() -> films(main).contains("海边的夏天"));
        assertTrue(!films(main).contains("长安旧事"));
    }
}
