package com.cinema.testing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.LoginActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.entity.Cinema;
import com.cinema.services.CinemaService;
import com.cinema.stub.StubServer;
import com.widget.controls.IconInput;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps of the mall and promotion tests: the saved cinema, a login through LoginActivity, the web pages' bridge. */
public final class MallSteps {

    /** Saves the seed cinema 星光影城 as the chosen one, as the cinema list does. */
    public static void chooseCinema() {
        Cinema c = new Cinema();
        c.Id = "3a9d5e7f-2b4c-4d6e-8f1a-3c4d5e6f7a01";
        c.Name = "星光影城";
        new CinemaService(RuntimeEnvironment.getApplication()).setLocationCinema(c);
    }

    /** MainActivity as the splash opens it; the chat service stays unbound (no chat here). */
    public static ActivityController<MainActivity> mainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, XXService.class));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Logs in 13800000001 / 123456 on the LoginActivity the intent opens; returns it once it finished. */
    public static LoginActivity login(Intent intent) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((IconInput) a.findViewById(R.id.icon_input_login_username)).setText("13800000001");
        ((IconInput) a.findViewById(R.id.icon_input_login_password)).setText("123456");
        a.findViewById(R.id.button_login).performClick();
        StubTest.until(a::isFinishing);
        return a;
    }

    public static LoginActivity login() {
        return login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** The bridge methods the loaded page calls (fetched as the web view would); each must be reachable. */
    public static Set<String> pageCalls(WebView web) throws Exception {
        Set<String> calls = new TreeSet<>();
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            Matcher m = Pattern.compile("submitActivityData\\.(\\w+)\\(").matcher(new String(in.readAllBytes(), UTF_8));
            while (m.find()) calls.add(m.group(1));
        }
        for (String name : calls) bridge(web, name);
        return calls;
    }

    /** Calls the bridge as the page's script does: on the JavaBridge thread, reaching only @JavascriptInterface methods. */
    public static Object js(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("submitActivityData");
        Method m = bridge(web, name);
        m.setAccessible(true);
        HandlerThread t = new HandlerThread("JavaBridge");
        t.setDaemon(true);
        t.start();
        FutureTask<Object> f = new FutureTask<>(() -> m.invoke(bridge, args));
        new Handler(t.getLooper()).post(f);
        return f.get(10, TimeUnit.SECONDS);
    }

    private static Method bridge(WebView web, String name) {
        for (Method m : shadowOf(web).getJavascriptInterface("submitActivityData").getClass().getMethods())
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) return m;
        fail("the page cannot reach submitActivityData." + name);
        return null;
    }

    /** A record of the stand-in server's live data. */
    public static JSONObject row(String list, String id) {
        for (Object o : StubServer.db().getJSONArray(list)) if (id.equals(((JSONObject) o).getString("Id"))) return (JSONObject) o;
        throw new AssertionError(list + " " + id);
    }

    /** The seed user's points goods (sourceType 0) or prizes (1) on the server. */
    public static List<JSONObject> commodities(int sourceType) {
        String uid = StubServer.userId("13800000001");
        List<JSONObject> all = StubServer.db().getJSONArray("commodities").toJavaList(JSONObject.class);
        all.removeIf(c -> !uid.equals(c.getString("UserId")) || c.getIntValue("SourceType") != sourceType);
        return all;
    }

    private MallSteps() { }
}
