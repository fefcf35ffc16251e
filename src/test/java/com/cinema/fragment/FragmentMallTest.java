/*
 * Robolectric tests of the points mall tab. Each test resets the stub and chooses a cinema;
 * openMall must run before the row, goods and text helpers, because it sets the main and list
 * fields they read. The tests check the goods and the user's points, a pull refresh after the stub
 * data changes, and buying behind a login through a confirm dialog that takes points and stock.
 * They also check refusals that change nothing, and paging through the footer row.
 */
package com.cinema.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cinema.activity.LoginActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.stub.StubServer;
import com.cinema.testing.MallSteps;
import com.cinema.testing.StubTest;
import com.xlistview.XListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FragmentMallTest extends StubTest {
    /**
     * Set by openMall; kept as a controller so the buy test can pause and resume it around the
     * login.
     */
    private ActivityController<MainActivity> main;
    private XListView list;

    @Before
    public void seed() {
        StubServer.reset();
        MallSteps.chooseCinema();
    }

    @Test
    public void mallListsTheCinemasGoodsWithThePointsAndRefreshes() {
        MallSteps.login();
        openMall();
        // The points arrive asynchronously; 500 is the seeded user's balance.
        until(() -> "500".equals(text(main.get(), R.id.text_user_integral)));
        assertTrue(main.get().findViewById(R.id.layout_user_integral).isShown());
        assertEquals(4, goods());
        View g1 = row("爆米花套餐");
        assertEquals("100", text(g1, R.id.text_mall_goods_price));
        assertEquals("20", text(g1, R.id.text_mall_goods_amount));
        assertTrue(g1.findViewById(R.id.button_mall_goods_buy).isShown());
        // no stock (g2) and expired (g3): no buy button
        assertFalse(row("电影纪念海报").findViewById(R.id.button_mall_goods_buy).isShown() || row("可乐（中杯）").findViewById(R.id.button_mall_goods_buy).isShown());

        // Changing the stub's stock and then pulling shows that the refresh refetches; the row
        // count stays 4.
        good("g1").put("Amount", 7);
        pull(list);
        until(() -> "7".equals(text(row("爆米花套餐"), R.id.text_mall_goods_amount)));
        assertEquals(4, goods());
    }

    @Test
    public void buyAsksForLoginThenConfirmsAndTakesPointsAndStock() {
        // The user's bought commodities before the purchase, to show exactly one is added.
        int before = MallSteps.commodities(0).size();
        openMall();
        // Logged out, the points area is hidden.
        assertFalse(main.get().findViewById(R.id.layout_user_integral).isShown());
        row("爆米花套餐").findViewById(R.id.button_mall_goods_buy).performClick();
        assertEquals("请先登陆后再操作", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Pausing, delivering the login screen's result and resuming reproduce the return from the
        // login screen.
        main.pause();
        LoginActivity done = MallSteps.login(login);
        shadowOf(main.get()).receiveResult(login, shadowOf(done).getResultCode(), null);
        main.resume();
        until(() -> "500".equals(text(main.get(), R.id.text_user_integral)));

        // The dialog shows a price of 100 against 500 points; confirming leaves 400 points and
        // stock 20 becomes 19.
        Dialog dialog = buy("爆米花套餐");
        assertEquals("100", text(dialog, R.id.text_dialog_goods_price));
        assertEquals("500", text(dialog, R.id.text_dialog_goods_user_integral));
        dialog.findViewById(R.id.button_dialog_submit).performClick();
        until(() -> "400".equals(text(main.get(), R.id.text_user_integral)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买成功"));
        until(() -> "19".equals(text(row("爆米花套餐"), R.id.text_mall_goods_amount)));

        assertEquals(400, user().getIntValue("Integral"));
        assertEquals(19, good("g1").getIntValue("Amount"));
        List<JSONObject> mine = MallSteps.commodities(0);
        assertEquals(before + 1, mine.size());
        // The new commodity is appended after those already owned.
        assertEquals("爆米花套餐", mine.get(before).getString("Name"));
    }

    @Test
    public void buyIsRefusedForTooFewPointsNoStockOrAnExpiredGood() {
        MallSteps.login();
        openMall();
        until(() -> "500".equals(text(main.get(), R.id.text_user_integral)));
        int before = MallSteps.commodities(0).size();

        refused("IMAX 3D眼镜", "您的积分不足");
        good("g1").put("Amount", 0); // sold out after the list was shown
        refused("爆米花套餐", "该商品已兑换完");
        good("g1").put("Amount", 5);
        // ExpireTime is in epoch milliseconds; one second ago makes the good expired.
        good("g1").put("ExpireTime", System.currentTimeMillis() - 1000);
        refused("爆米花套餐", "该商品已过期");

        assertEquals("500", text(main.get(), R.id.text_user_integral));
        assertEquals(500, user().getIntValue("Integral"));
        assertEquals(before, MallSteps.commodities(0).size());
    }

    @Test
    public void loadMoreStopsAtTheLastPage() {
        // The seeded 4 goods plus 21 copies of g1 make 25, shown 10 per page: 10, 20, then 25.
        for (int i = 0; i < 21; i++) { // 25 goods: 3 pages
            JSONObject g = (JSONObject) good("g1").clone();
            g.put("Id", "more" + i);
            g.put("Name", "商品" + i);
            StubServer.db().getJSONArray("goods").add(g);
        }
        openMall();
        assertEquals(10, goods());
        // The last adapter position is the footer; its first child holds the status text as its
        // second child.
        ViewGroup more = (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0); // footer row
        assertEquals("查看更多", text(more.getChildAt(1), 0));
        more.performClick();
        until(() -> goods() == 20 && "查看更多".equals(text(more.getChildAt(1), 0)));
        more.performClick();
        until(() -> goods() == 25);
        assertEquals("已全部加载", text(more.getChildAt(1), 0));
        // A tap after the last page keeps 25 goods and the all-loaded label.
        more.performClick();
        idle();
        assertEquals(25, goods());
        assertEquals("已全部加载", text(more.getChildAt(1), 0));
    }

    private void openMall() {
        main = MallSteps.mainActivity();
        main.get().findViewById(R.id.menu_tab_button_mall).findViewById(R.id.menu_tab_button).performClick();
        list = main.get().findViewById(R.id.list_mall_goods);
        // Waits for the first page, since the goods load asynchronously.
        until(() -> goods() > 0);
    }

    private int goods() {
        // Adapter items minus header and footer views.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private Dialog buy(String name) {
        row(name).findViewById(R.id.button_mall_goods_buy).performClick();
        // The buy button opens the confirm dialog, which must be showing before its views are
        // read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void refused(String name, String message) {
        buy(name).findViewById(R.id.button_dialog_submit).performClick();
        until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row on screen that shows the good of that name. */
    private View row(String name) {
        // Idles first so the list has laid out the latest data; no row with that name fails the
        // test.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.text_mall_goods_name) != null && name.equals(text(v, R.id.text_mall_goods_name))) return v;
        }
        throw new AssertionError("no row " + name);
    }

    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at y 5, moves to 155 and 305, up at 455, 20 ms apart: a 450 px drag downward that
        // triggers the list's pull refresh.
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 20, 5 + i * 150, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object in, int id) {
        // Looks the id up in an activity, a dialog or a view; id 0 means the given view is itself
        // the TextView.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : id == 0 ? (View) in : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static JSONObject good(String id) {
        // The stub database's goods row with that id; changes to it are what the server answers
        // next.
        return MallSteps.row("goods", id);
    }

    private static JSONObject user() {
        // The stub's stored user for the mobile the tests log in with.
        return MallSteps.row("users", StubServer.userId("13800000001"));
    }
}
