/*
 * Covers the chat tab's search pane. After the user searches by mobile number, tapping add on a
 * result sends a friend request, which the other user receives on a plain smack connection as
 * MsgType 4 with the addFriend_Tip text. The test then searches for a third user who has no
 * AvatarPath, in the row that just showed a picture, to check that the default head replaces it.
 */
package com.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.ChatStubTest;
import com.chat.entity.MessageInfo;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;

public class BaseSearchFragmentTest extends ChatStubTest {

    /** The first result's picture, the list as the window lays it out (a list laid out at another size binds its rows again). */
    private static int head(ListView list) {
        ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return shadowOf(((ImageView) row.findViewById(R.id.search_avatar)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addOnASearchResultSendsAFriendRequestAndANextResultWithoutAvatarShowsTheDefaultHead() throws Exception {
        JSONObject a = newUser("小甲"), b = newUser("小乙");
        login(a);
        MainActivity act = startMain();
        chatTab(act);
        ((ViewGroup) ((ViewGroup) act.findViewById(R.id.top_indicator)).getChildAt(0)).getChildAt(2).performClick();
        PacketCollector toB = inbox(peer(b));
        until(() -> svc.isAuthenticated());
        // Lays the window out so that the search fragment's views exist and have their window
        // size.
        layout(act.getWindow().getDecorView());
        until(() -> act.findViewById(R.id.search_key) != null);
        ((EditText) act.findViewById(R.id.search_key)).setText(b.getString("Mobile"));
        act.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) act.findViewById(R.id.search_roster_list);
        // The adapter's count must pass its header and footer count, which means at least one
        // result is listed.
        until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        row(list, 0).findViewById(R.id.search_btn).performClick();

        MessageInfo got = body(toB);
        assertEquals(4, got.MsgType);
        assertEquals(act.getString(R.string.addFriend_Tip), got.Content);
        assertEquals(a.getString("Id"), got.FromId);
        assertEquals("小甲", got.FromAlias);
        TextView button = (TextView) row(list, 0).findViewById(R.id.search_btn);
        // After the request is sent, the add button is disabled and reads add_friend_verify.
        assertFalse(button.isEnabled());
        assertEquals(act.getString(R.string.add_friend_verify), button.getText().toString());

        until(() -> head(list) != R.drawable.ic_default_head); // 小乙's picture has come
        JSONObject c = newUser("小丙");
        // c is the object the server holds, so removing AvatarPath here makes the search return no
        // picture.
        c.remove("AvatarPath");
        ((EditText) act.findViewById(R.id.search_key)).setText(c.getString("Mobile"));
        act.findViewById(R.id.btn_search).performClick();
        // The wait also needs 小丙's name in row 0, so the head check isn't made on the previous
        // result still showing.
        until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && "小丙".equals(text(row(list, 0), R.id.search_name)));
        assertEquals(R.drawable.ic_default_head, head(list));
    }
}
