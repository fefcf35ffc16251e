/*
 * Tests the promotion details screen, a WebView page that calls into the app through the
 * JavaScript name clickonAndroid, against the stubbed server. open resets the stub, chooses a
 * cinema and starts the screen with the extras the promotions list passes. js invokes that call as
 * the page would. A join without a login asks for one, and later joins are checked against the
 * Joined list of activity a1 in the stub data.
 */
package com.cinema.activity;

import static com.cinema.testing.MallSteps.js;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.MallSteps;
import com.cinema.testing.StubTest;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityDetailsActivityTest extends StubTest {
    private GroupActivityDetailsActivity screen;
    private WebView web;

    @Before
    public void open() {
        StubServer.reset();
        MallSteps.chooseCinema();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivityDetailsActivity.class)
                .putExtra("activityGroupId", "a1").putExtra("activityGroupName", "单人观影团购"); // as the promotions list opens it
        screen = Robolectric.buildActivity(GroupActivityDetailsActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.webview_main);
    }

    @Test
    public void joinAsksForLoginThenJoins() throws Exception {
        // The page URL is built from the server base and activityGroupId, and clickonAndroid is
        // the only name exposed to the page.
        assertEquals("http://cinema.example:2333/Activity/ActivityGroupDetails?activityGroupId=a1", shadowOf(web).getLastLoadedUrl());
        assertEquals(Collections.singleton("clickonAndroid"), MallSteps.pageCalls(web));

        js(web, "clickonAndroid");
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is started for a result with request code 10001.
        assertEquals(10001, login.requestCode);
        // After this login, the next call to clickonAndroid joins instead of asking again.
        MallSteps.login(login.intent);

        js(web, "clickonAndroid");
        until(() -> "参团成功，团购券已放入您的账户".equals(ShadowToast.getTextOfLatestToast()));
        // A successful join leaves the joining user's id as the only entry in a1's Joined list.
        assertEquals(Collections.singletonList(StubServer.userId("13800000001")), a1().getJSONArray("Joined"));
    }

    @Test
    public void aSecondJoinIsRefused() throws Exception {
        MallSteps.login();
        js(web, "clickonAndroid");
        until(() -> "参团成功，团购券已放入您的账户".equals(ShadowToast.getTextOfLatestToast()));
        js(web, "clickonAndroid");
        until(() -> "您已参加过该团购活动".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second join leaves a single entry.
        assertEquals(1, a1().getJSONArray("Joined").size());
    }

    /**
     * Reads a1's row from the stub data on every call, so it reflects the joins made so far.
     */
    private static JSONObject a1() {
        return MallSteps.row("activities", "a1");
    }
}
