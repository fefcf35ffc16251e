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
import com.cinema.activity.LoginActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.utils.PreferenceUtils;
import com.widget.controls.ContentButton;
import com.widget.controls.IconButton;
import com.widget.controls.IconInput;
import com.widget.controls.Input;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Steps of the account tests: login, the my tab, fields, rows and the started screens. */
public final class AccountSteps {
    public static final String MOBILE = "13800000001", PASSWORD = "123456", CINEMA = "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a01";

    /** Logs in on LoginActivity as a user does; returns the screen once it answered (finished on success). */
    public static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(login, R.id.icon_input_login_username, mobile);
        set(login, R.id.icon_input_login_password, password);
        int toasts = ShadowToast.shownToastCount();
        tap(login, R.id.button_login);
        StubTest.until(() -> ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** MainActivity on the my tab, with a chosen cinema; the chat service stays unbound. */
    public static MainActivity myTab() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefString(app, "cinema_id", CINEMA);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, XXService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.MenuTabButtonArray[4], R.id.menu_tab_button);
        return main;
    }

    public static View my(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_my).getView();
    }

    static View view(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    public static String text(Object root, int id) {
        View v = view(root, id);
        return ((TextView) (v instanceof ContentButton ? v.findViewById(R.id.content_button_content) : v)).getText().toString();
    }

    public static void set(Object root, int id, String text) {
        View v = view(root, id);
        if (v instanceof Input) ((Input) v).setText(text);
        else ((IconInput) v).setText(text);
    }

    /** Taps a view (a ContentButton or IconButton on the inner part that takes the tap). */
    public static void tap(Object root, int id) {
        View v = view(root, id);
        if (v instanceof ContentButton) v = v.findViewById(R.id.content_button_parent);
        if (v instanceof IconButton) v = v.findViewById(R.id.icon_button_parent);
        v.performClick();
    }

    public static String pref(String key) {
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** The next screen a asked for (also taken off the plain list of started screens). */
    public static IntentForResult next(Activity a) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        return r;
    }

    public static String nextName(Activity a) {
        return next(a).intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** The text of view textId in each data row of a list (header and footer rows left out). */
    public static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++)
            out.add(text(a.getView(i, null, list), textId));
        return out;
    }

    public static void tapRow(ListView list, int i) {
        int pos = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    private AccountSteps() { }
}
