/*
 * Robolectric test of MainActivity's promotions tab. With a cinema chosen, it opens the tab and
 * waits for the XListView to fill from the stub server. It checks the ongoing and ended status
 * icons and the loaded cover, then taps rows to check which detail screen starts and with which
 * extras: first for group buys, then, after the second tab in the slide tab group, for lotteries.
 * The tall screen qualifier gives the list room to lay out every row, since row searches only the
 * list's child views.
 */
package com.cinema.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cinema.activity.GroupActivityDetailsActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.PrizeActivityDetailsActivity;
import com.cinema.activity.R;
import com.cinema.stub.StubServer;
import com.cinema.testing.MallSteps;
import com.cinema.testing.StubTest;
import com.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FragmentActivityTest extends StubTest {

    @Test
    public void promotionsListTheCinemasGroupBuysAndLotteriesAndOpenThem() {
        StubServer.reset();
        MallSteps.chooseCinema();
        MainActivity main = MallSteps.mainActivity().get();
        main.findViewById(R.id.menu_tab_button_activity).findViewById(R.id.menu_tab_button).performClick();
        XListView list = main.findViewById(R.id.list_activity);
        // The list counts its header and footer as items, so rows subtracts them; two group-buy
        // activities are expected.
        until(() -> rows(list) == 2);
        View a1 = row(list, "单人观影团购");
        assertEquals(R.drawable.acitivity_ongoing, icon(a1, R.id.image_activity_icon));
        assertEquals(R.drawable.acitivity_ended, icon(row(list, "春节双人团购"), R.id.image_activity_icon));
        // The cover starts as the img_activity placeholder and changes once the image has loaded.
        until(() -> icon(row(list, "单人观影团购"), R.id.image_activity_cover) != R.drawable.img_activity); // cover loaded

        Intent group = tap(main, list, "单人观影团购");
        assertEquals(GroupActivityDetailsActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("a1", group.getStringExtra("activityGroupId"));
        assertEquals("单人观影团购", group.getStringExtra("activityGroupName"));

        // The second child of the slide tab group is the lottery tab.
        TextView lottery = (TextView) ((ViewGroup) main.findViewById(R.id.slidetabmeun_radioGroup)).getChildAt(1);
        assertEquals("抽奖活动", lottery.getText().toString());
        lottery.performClick();
        // Switching tabs reloads the list with the single lottery.
        until(() -> rows(list) == 1 && row(list, "周末幸运大抽奖") != null);
        assertEquals(R.drawable.acitivity_ongoing, icon(row(list, "周末幸运大抽奖"), R.id.image_activity_icon));
        Intent prize = tap(main, list, "周末幸运大抽奖");
        assertEquals(PrizeActivityDetailsActivity.class.getName(), prize.getComponent().getClassName());
        assertEquals("a3", prize.getStringExtra("activityLotteryId"));
        assertEquals("周末幸运大抽奖", prize.getStringExtra("activityGroupName"));
    }

    private static int rows(XListView list) {
        // Item count minus header and footer views, e.g. 3 items with one header and no footer is
        // 2 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(XListView list, String name) {
        // Idling first lets pending layout run so the child views match the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.text_activity_name);
            // Matches the row by its name text; returns null when no laid-out row has that name.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static Intent tap(MainActivity main, XListView list, String name) {
        View row = row(list, name);
        // The position from getPositionForView includes the header, the same way the list's click
        // listener receives it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    private static int icon(View row, int id) {
        // The resource id the shown drawable was created from, per its Robolectric shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
