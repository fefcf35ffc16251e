package com.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.chat.ChatTestBase;
import com.chat.activity.ChatMessageActivity;
import com.cinema.model.UserFriendModel;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.stub.StubServer;
import com.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest extends ChatTestBase {

    private static XListView list(MainActivity m) {
        return (XListView) m.findViewById(R.id.contact_letter_swipelistview);
    }

    /** The list position of the friend with this id, -1 when not listed. */
    private static int position(MainActivity m, String id) {
        ListAdapter ad = list(m).getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof UserFriendModel && id.equals(String.valueOf(((UserFriendModel) ad.getItem(i)).Id))) return i;
        return -1;
    }

    private static View row(MainActivity m, int pos) {
        layout(list(m));
        return list(m).getChildAt(pos - list(m).getFirstVisiblePosition());
    }

    /** Swipes the row open and taps menu entry index (0 remark, 1 delete). */
    private static void swipeMenu(MainActivity m, String id, int index) {
        ViewGroup row = (ViewGroup) row(m, position(m, id));
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
    }

    private void clickDialogButton(int text) {
        Dialog d = ShadowDialog.getLatestDialog();
        findText(d.getWindow().getDecorView(), app.getString(text)).performClick();
    }

    private MainActivity friendsOfA() {
        login("13800000001");
        MainActivity m = openChatPane(0);
        until(() -> position(m, B) > 0);
        return m;
    }

    @Test
    public void friendsAreListedUnderLettersOpenTheChatAndCanBeDeleted() {
        MainActivity m = friendsOfA();
        ListAdapter ad = list(m).getAdapter();
        UserFriendModel header = (UserFriendModel) ad.getItem(position(m, B) - 1);
        assertEquals(true, header.IsLetter);
        assertNotNull(findText(row(m, position(m, B)), "电影达人"));

        int pos = position(m, B);
        list(m).performItemClick(row(m, pos), pos, list(m).getItemIdAtPosition(pos));
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(B + "@chat.example", chat.getData().toString());
        assertEquals(B, chat.getStringExtra("IdentityUserId"));
        assertEquals("13800000002", chat.getStringExtra("IdentityUserName"));
        assertEquals("电影达人", chat.getStringExtra("UserNickName"));
        assertNotNull(chat.getStringExtra("UserAvatarPath"));

        swipeMenu(m, B, 1);
        clickDialogButton(android.R.string.no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        swipeMenu(m, B, 1);
        clickDialogButton(android.R.string.yes);
        until(() -> position(m, B) < 0);
        assertFalse(StubServer.db().getJSONArray("users").getJSONObject(1).getJSONArray("Friends").contains(A));
    }

    @Test
    public void aRemarkRenamesTheFriendInTheList() {
        MainActivity m = friendsOfA();
        swipeMenu(m, B, 0);
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText);
        assertEquals("电影达人", input.getText().toString());
        input.setText("老王");
        clickDialogButton(android.R.string.ok);
        until(() -> position(m, B) > 0 && findText(row(m, position(m, B)), "老王") != null);
        assertNull(findText(row(m, position(m, B)), "电影达人"));
    }
}
