/*
 * Tests the friends pane of MainActivity's chat tab: the letter headers and their order, refresh
 * by pulling, the remark and delete entries of the swipe menu, opening a chat, and the avatar
 * shown when a row's view is reused. friends() builds the fresh users, makes them mutual friends
 * in the server data, logs in and waits for the chat service and for Zoe's row. The helpers then
 * find a friend's row through the adapter and read or swipe it.
 */
package com.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.chat.ChatStubTest;
import com.chat.activity.ChatMessageActivity;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.model.UserFriendModel;
import com.cinema.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FriendsFragmentTest extends ChatStubTest {
    private JSONObject me, zoe;

    private static ListView list(MainActivity m) { return (ListView) m.findViewById(R.id.contact_letter_swipelistview); }

    /** The row position of the user in the friend list, -1 when not listed. */
    private static int position(MainActivity m, JSONObject u) {
        ListAdapter ad = list(m).getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof UserFriendModel && u.getString("Id").equals(String.valueOf(((UserFriendModel) ad.getItem(i)).Id)))
                return i - list(m).getHeaderViewsCount();
        return -1;
    }

    /** The user's row as the window lays the list out (a list laid out at another size would be laid out again, closing an open row). */
    private static ViewGroup row(MainActivity m, JSONObject u) {
        // Idling first lets pending list updates land. The child index is the position plus the
        // headers, minus the first visible position.
        idle(100);
        return (ViewGroup) list(m).getChildAt(position(m, u) + list(m).getHeaderViewsCount() - list(m).getFirstVisiblePosition());
    }

    private static String name(MainActivity m, JSONObject u) { return text(row(m, u), R.id.contactitem_nick); }

    private static int head(MainActivity m, JSONObject u) {
        // Gives the resource id of the row's avatar drawable, so the default head can be told
        // apart from a loaded picture.
        return shadowOf(((ImageView) row(m, u).findViewById(R.id.contactitem_avatar)).getDrawable()).getCreatedFromResId();
    }

    /** Swipes the user's row to the left and taps the menu entry (0 remark, 1 delete). */
    private static void swipeAndTap(MainActivity m, JSONObject u, int entry) {
        // The drag starts 10 px inside the right edge and moves left in 20 px steps to x = 10. On
        // a 480 px row, for example, the moves run 450, 430 and so on down to 10. The menu is the
        // row's second child.
        ViewGroup row = row(m, u);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list(m).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int x = row.getWidth() - 30; x >= 10; x -= 20) list(m).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        list(m).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        idle(300);
        assertTrue("row did not open", row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(entry).performClick();
    }

    /** Me and my friend Zoe (and friends of the other nicknames); MainActivity on the chat tab's friends pane, signed in to the chat service. */
    private MainActivity friends(String... others) throws Exception {
        me = newUser("我");
        zoe = newUser("Zoe");
        // The friendship is written on both sides, which the delete test later checks on Zoe's
        // side.
        me.getJSONArray("Friends").add(zoe.getString("Id"));
        zoe.getJSONArray("Friends").add(me.getString("Id"));
        for (String nick : others) me.getJSONArray("Friends").add(newUser(nick).getString("Id"));
        login(me);
        MainActivity m = startMain();
        chatTab(m);
        ((ViewGroup) ((ViewGroup) m.findViewById(R.id.top_indicator)).getChildAt(0)).getChildAt(0).performClick();
        until(svc::isAuthenticated);
        until(() -> position(m, zoe) >= 0);
        return m;
    }

    @Test
    public void friendsAreListedUnderLettersRefreshedByPullRenamedByARemarkAndOpenTheChat() throws Exception {
        MainActivity m = friends();
        // The item just above Zoe's must be a letter header.
        assertTrue(((UserFriendModel) list(m).getItemAtPosition(position(m, zoe) + list(m).getHeaderViewsCount() - 1)).IsLetter);
        assertEquals("Zoe", name(m, zoe));
        JSONObject lucy = StubServer.db().getJSONArray("users").getJSONObject(2); // befriended elsewhere: a pull shows her
        me.getJSONArray("Friends").add(lucy.getString("Id"));
        pull(list(m));
        // The wait lasts until the pulled friend is listed above Zoe, which shows that the pull
        // refreshed and re-sorted the list.
        until(() -> position(m, lucy) >= 0 && position(m, lucy) < position(m, zoe));
        swipeAndTap(m, zoe, 0);
        // The remark dialog's field starts with the current name.
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        assertEquals("Zoe", input.getText().toString());
        input.setText("老同学");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
        until(() -> position(m, zoe) >= 0 && name(m, zoe).equals("老同学"));

        // performItemClick takes the adapter position, headers included.
        int pos = position(m, zoe) + list(m).getHeaderViewsCount();
        list(m).performItemClick(row(m, zoe), pos, list(m).getItemIdAtPosition(pos));
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(zoe.getString("Id") + "@chat.example", chat.getData().toString());
        assertEquals(zoe.getString("Id"), chat.getStringExtra("IdentityUserId"));
        assertEquals(zoe.getString("UserName"), chat.getStringExtra("IdentityUserName"));
        // The nickname extra carries the remark, not the original nickname.
        assertEquals("老同学", chat.getStringExtra("UserNickName"));
        assertEquals(zoe.getString("AvatarPath"), chat.getStringExtra("UserAvatarPath"));
    }

    @Test
    public void friendsComeUnderTheirLettersInOrder() throws Exception {
        // 夜场观众 must come under Y, between Mia's M and Zoe's Z. The letters are collected from the
        // header items in adapter order.
        MainActivity m = friends("夜场观众", "Mia");
        ListAdapter ad = list(m).getAdapter();
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof UserFriendModel && ((UserFriendModel) ad.getItem(i)).IsLetter)
                letters.append(((UserFriendModel) ad.getItem(i)).NickName);
        assertEquals("MYZ", letters.toString());
    }

    @Test
    public void deletingAFriendAsksFirst() throws Exception {
        MainActivity m = friends();
        swipeAndTap(m, zoe, 1);
        // Cancelling leaves Zoe listed. Confirming removes her row and also drops me from Zoe's
        // own Friends in the server data.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_negative).performClick();
        assertTrue(position(m, zoe) >= 0);
        swipeAndTap(m, zoe, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
        until(() -> position(m, zoe) < 0);
        assertFalse(zoe.getJSONArray("Friends").contains(me.getString("Id")));
    }

    @Test
    public void aFriendWithoutAvatarTakingOverARowShowsTheDefaultHead() throws Exception {
        MainActivity m = friends();
        until(() -> head(m, zoe) != R.drawable.ic_default_head); // Zoe's picture has come
        // Yan sorts before Zoe, so after the pull Yan takes the row view that showed Zoe's
        // picture. The check then shows that no stale picture stays.
        JSONObject yan = newUser("Yan"); // listed before Zoe, in the row that showed her
        yan.remove("AvatarPath");
        me.getJSONArray("Friends").add(yan.getString("Id"));
        pull(list(m));
        until(() -> position(m, yan) >= 0);
        assertEquals(R.drawable.ic_default_head, head(m, yan));
    }
}
