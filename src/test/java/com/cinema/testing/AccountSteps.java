package com.cinema.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.xmpp.service.XXService;
import com.cinema.activity.*;
import com.utils.PreferenceUtils;
import com.widget.controls.*;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Steps of the account tests: login, the my tab, fields, list rows and the screens started. */
public final class AccountSteps {
    public static final String MOBILE = "13800000001", PASSWORD = "123456";

    /** Logs in on LoginActivity as a user does; returns it once answered (finished on success). */
    public static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.icon_input_login_username, mobile);
        set(login, R.id.icon_input_login_password, password);
        int toasts = ShadowToast.shownToastCount();
        tap(login, R.id.button_login);
        StubTest.until(() -> ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** MainActivity on the my tab, with the seed cinema chosen; the chat service stays unbound. */
    public static MainActivity myTab() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefString(app, "cinema_id", "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a01");
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, XXService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.MenuTabButtonArray[4], R.id.menu_tab_button);
        return main;
    }

    public static View my(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_my).getView();
    }

    static View view(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return v instanceof ContentButton ? v.findViewById(R.id.content_button_content) : v;
    }

    public static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    public static void set(Object root, int id, String text) {
        View v = view(root, id);
        if (v instanceof Input) ((Input) v).setText(text);
        else ((IconInput) v).setText(text);
    }

    /** Taps a view; ContentButton and IconButton take taps on their inner layout. */
    public static void tap(Object root, int id) {
        View v = view(root, id);
        if (v.getId() == R.id.content_button_content) v = (View) v.getParent();
        if (v instanceof IconButton) v = v.findViewById(R.id.icon_button_parent);
        v.performClick();
    }

    public static String pref(String key) {
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** The next screen a asked for (taken off both lists of started screens). */
    public static IntentForResult next(Activity a) {
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The text of view textId in each data row of a list. */
    public static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
            out.add(text(a.getView(i, null, list), textId));
        return out;
    }

    public static void tapRow(ListView list, int i) {
        int pos = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, i);
    }

    private AccountSteps() { }
}
