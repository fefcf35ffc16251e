/*
 * Checks the lottery page. The activity loads the prize page for lottery a3 with the user's id and
 * exposes three methods to the page's script. A draw then calls back into the page with a number.
 * The test matches that number to a prize's Middle value in the stub data. It then checks the
 * toast, the user's commodity count and the recorded draw count against whether that prize wins.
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

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrizeActivityDetailsActivityTest extends StubTest {

    @Test
    public void lotteryDrawsAPrizeAndTellsThePage() throws Exception {
        // Fresh stub data, a chosen cinema and a logged-in user are all needed before the page
        // loads, since its URL carries the user id.
        StubServer.reset();
        MallSteps.chooseCinema();
        MallSteps.login();
        String uid = StubServer.userId("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrizeActivityDetailsActivity.class)
                .putExtra("activityLotteryId", "a3").putExtra("activityGroupName", "周末幸运大抽奖"); // as the promotions list opens it
        WebView web = Robolectric.buildActivity(PrizeActivityDetailsActivity.class, intent).setup().get().findViewById(R.id.webview_main);
        assertEquals("http://cinema-web.example:2333/Activity/ActivityPrizeDetails?activityLotteryId=a3&userId=" + uid,
                shadowOf(web).getLastLoadedUrl());
        // The script interface exposes exactly these three names.
        assertEquals(new TreeSet<>(Arrays.asList("beginPrize", "checkLogined", "endPrize")), MallSteps.pageCalls(web));
        // checkLogined answers "1" only for the current user's id.
        assertEquals("1", js(web, "checkLogined", uid));
        assertEquals("0", js(web, "checkLogined", "someone-else"));

        int before = MallSteps.commodities(1).size();
        js(web, "beginPrize");
        // beginPrize answers by loading a javascript: URL that calls submitActivityCallBack with
        // the drawn value.
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:submitActivityCallBack("));
        // The regex keeps only what is inside the parentheses; for example,
        // "javascript:submitActivityCallBack(3)" gives 3.0.
        double middle = Double.parseDouble(shadowOf(web).getLastLoadedUrl().replaceAll(".*\\((.*)\\)", "$1"));
        JSONObject a3 = MallSteps.row("activities", "a3"), prize = null;
        // Picks the prize whose Middle equals the drawn value; prize stays null if none matches.
        for (Object p : a3.getJSONArray("Prizes")) if (((JSONObject) p).getDoubleValue("Middle") == middle) prize = (JSONObject) p;

        js(web, "endPrize");
        String message = ShadowToast.getTextOfLatestToast();
        // A winning prize adds one commodity to the user's list; a losing one leaves the list
        // unchanged.
        if (prize.getIntValue("Win") == 1) {
            assertEquals("恭喜您获得" + prize.getString("LevelName") + "：" + prize.getString("Name"), message);
            assertEquals(before + 1, MallSteps.commodities(1).size());
        } else {
            assertEquals("很遗憾，没有中奖", message);
            assertEquals(before, MallSteps.commodities(1).size());
        }
        // The activity's Draws map now counts one draw for this user.
        assertEquals(1, a3.getJSONObject("Draws").getIntValue(uid));
    }
}
