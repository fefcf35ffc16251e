package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static com.cinema.fragment.FragmentMyTest.rows;
import static com.cinema.fragment.FragmentMyTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.xlistview.XListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonCollectActivityTest extends StubTest {
    static final String F2 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f02", F4 = "7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f04";

    @Test
    public void cancellingRemovesAFilmAndATapOpensItsDetails() {
        StubServer.reset();
        JSONObject user = StubServer.db().getJSONArray("users").getJSONObject(0);
        user.getJSONArray("Collects").add(F2);
        logIn(MOBILE, PASSWORD);
        PersonCollectActivity collect = Robolectric.buildActivity(PersonCollectActivity.class).setup().get();
        XListView list = collect.findViewById(R.id.list_film_collect);
        until(() -> rows(list, R.id.text_film_name).size() == 2);
        assertEquals(Arrays.asList("机甲时代", "长安旧事"), rows(list, R.id.text_film_name));

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.button_film_collect_cancel).performClick();
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        assertEquals(Collections.singletonList("长安旧事"), rows(list, R.id.text_film_name));
        assertEquals(new JSONArray(Collections.singletonList(F2)), user.getJSONArray("Collects"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent change = sent.get(sent.size() - 1);
        assertEquals("FILM_COLLECT_CHANGE", change.getAction());
        assertEquals(F4, change.getStringExtra("filmId"));
        assertFalse(change.getBooleanExtra("collected", true));

        tapRow(list, 0);
        Intent details = shadowOf(collect).getNextStartedActivity();
        assertEquals(FilmDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(F2, details.getStringExtra("filmId"));
    }
}
