/*
 * Robolectric tests of the chat tab's conversation list, run against the stub chat server and
 * backend that ChatStubTest provides. Each test logs a user in, opens MainActivity on the chat
 * tab, and then creates conversations in one of two ways: a peer connection sends a message, or
 * rows are written straight through SessionDao. The tests then check the rendered rows of the
 * recent list. The static helpers below find that list in the message fragment, unwrap its
 * adapters down to the SessionAdapter, read a row's avatar resource id, and count registered
 * receivers from this package.
 */
package com.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.chat.ChatStubTest;
import com.chat.adapter.SessionAdapter;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.model.UserFriendModel;
import com.cinema.stub.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.IntStream;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MessagesFragmentTest extends ChatStubTest {

    /**
     * The fragment with id fragment_message must already have a view, so callers start the
     * activity before calling this.
     */
    private static ListView sessions(MainActivity act) {
        return (ListView) act.getSupportFragmentManager().findFragmentById(R.id.fragment_message).getView().findViewById(R.id.chat_recent_listview);
    }

    /** The list once it shows that many conversations (the table's observer reloads it 100 ms after a change). */
    private static ListView sessions(MainActivity act, int rows) {
        ListView list = sessions(act);
        // Header and footer views are subtracted because the wrapping adapter counts them as
        // items; for example, an adapter count of 3 with one header and no footer means 2
        // conversation rows.
        until(() -> {
            idle(100);
            return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
        });
        return list;
    }

    /**
     * ToId is used for both ToId and ToName, while alias carries the text that the rows show as
     * the conversation name.
     */
    private static MessageInfo info(String from, String to, String alias, int type, String content, long time) {
        MessageInfo m = new MessageInfo();
        m.FromId = from;
        m.ToId = to;
        m.ToName = to;
        m.ToAlias = alias;
        m.MsgType = type;
        m.Content = content;
        m.CreateTime = time;
        return m;
    }

    private static SessionAdapter adapter(ListView list) {
        // Two wrapper layers sit between the ListView and the SessionAdapter, so a
        // ClassCastException here means that adapter chain differs.
        return (SessionAdapter) ((WrapperListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getWrappedAdapter();
    }

    private static int head(View row) {
        // Robolectric's drawable shadow records the resource id the drawable was created from, so
        // tests can compare it with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_recent_avatar)).getDrawable()).getCreatedFromResId();
    }

    private static long chatReceivers() {
        // A prefix match on the class name also counts nested and anonymous receiver classes
        // declared in com.chat.fragment.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getName().startsWith("com.chat.fragment.")).count();
    }

    @Test
    public void receivedMessageIsStoredListedNotifiedAndBroadcast() throws Exception {
        // A peer of the second user sends a type 1 message to the first user, after the service
        // has authenticated so that a logged-in session receives it. Four effects are checked: one
        // notification titled with the sender's nickname, one unread message in MessageDao, a
        // com.android.qq.newmsg broadcast carrying the MessageInfo, and one row with name, last
        // text and unread count 1.
        JSONObject a = newUser("小甲"), b = newUser("小乙");
        login(a);
        MainActivity act = startMain();
        chatTab(act);
        until(() -> svc.isAuthenticated());
        send(peer(b), b, a, 1, "一起看电影吗");
        NotificationManager nm = act.getSystemService(NotificationManager.class);
        until(() -> shadowOf(nm).size() == 1);
        assertEquals(1, new MessageDao(act).getMessageUnReaded(a.getString("Id"), b.getString("Id")));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("小乙", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The broadcast carries the MessageInfo under key msg inside a bundle that is itself under
        // key msg; findFirst().get() fails the test if no such broadcast was sent.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.qq.newmsg".equals(i.getAction())).findFirst().get();
        assertEquals("一起看电影吗", ((MessageInfo) sent.getBundleExtra("msg").getSerializable("msg")).Content);

        View row = row(sessions(act, 1), 0);
        assertEquals("小乙", text(row, R.id.tv_recent_name));
        assertEquals("一起看电影吗", text(row, R.id.tv_recent_msg));
        assertEquals("1", text(row, R.id.tv_recent_unread));
    }

    @Test
    public void conversationsNewestFirstWithTheirOwnMenusAndSwipeDelete() throws Exception {
        JSONObject a = newUser("小甲");
        String id = a.getString("Id");
        login(a);
        MainActivity act = startMain();
        chatTab(act);
        SessionDao dao = new SessionDao(act);
        long now = System.currentTimeMillis();
        // The two conversations are sixty seconds apart and the type 4 one is newer, so it is
        // listed first; its row offers delete and agree, while the type 1 chat offers only delete.
        dao.updateSession(info(id, "peer-b", "小乙", 1, "你好", now - 60000));
        dao.updateSession(info(id, "peer-c请求添加你为好友", "小丙请求添加你为好友", 4, "请求添加你为好友", now));
        ListView list = sessions(act, 2);
        String delete = act.getString(R.string.delete), agree = act.getString(R.string.agree);
        assertEquals("小丙请求添加你为好友", text(row(list, 0), R.id.tv_recent_name));
        assertEquals("小乙", text(row(list, 1), R.id.tv_recent_name));
        assertEquals(Arrays.asList(delete, agree), menuTexts(list, 0));
        assertEquals(Collections.singletonList(delete), menuTexts(list, 1));

        // the chat turns newest: rows laid out again keep the menu of their own kind
        dao.updateSession(info(id, "peer-b", "小乙", 1, "在吗", now + 1000));
        // Calling requery and notifyDataSetChanged reorders the rows directly, without waiting for
        // the table's observer. Once the rows have swapped places, the menu must follow each
        // conversation's type, not its position.
        SessionAdapter adapter = adapter(list);
        adapter.requery();
        adapter.notifyDataSetChanged();
        assertEquals("小乙", text(row(list, 0), R.id.tv_recent_name));
        assertEquals(Collections.singletonList(delete), menuTexts(list, 0));
        assertEquals(Arrays.asList(delete, agree), menuTexts(list, 1));

        // The idles let pending reloads settle before the swipe and after the delete, and the list
        // is looked up afresh afterwards.
        idle(200);
        swipeAndTap(sessions(act), 0, delete);
        idle(200);
        list = sessions(act);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("小丙请求添加你为好友", text(row(list, 0), R.id.tv_recent_name));
        // The delete removes the conversation from SessionDao as well, leaving only the friend
        // request.
        assertEquals(1, dao.findSessions(id).size());
    }

    @Test
    public void acceptingARequestAddsTheFriendAnswersAndRefreshesFriends() throws Exception {
        // Here the second user is logged in, and the first user's peer connection sends a type 4
        // request whose content is the addFriend_Tip string; inbox collects what comes back to
        // that peer. Agreeing must toast success, return a type 5 reply with the
        // add_friend_success text, record the friendship on the stub server, and list the
        // requester among the friends.
        JSONObject a = newUser("小甲"), b = newUser("小乙");
        login(b);
        MainActivity act = startMain();
        chatTab(act);
        XMPPConnection pa = peer(a);
        PacketCollector toA = inbox(pa);
        until(() -> svc.isAuthenticated());
        send(pa, a, b, 4, act.getString(R.string.addFriend_Tip));
        SessionDao dao = new SessionDao(act);
        until(() -> dao.findSessions(b.getString("Id")).size() == 1);
        ListView list = sessions(act, 1);
        assertEquals("小甲请求添加你为好友", text(row(list, 0), R.id.tv_recent_name));

        swipeAndTap(list, 0, act.getString(R.string.agree));
        until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        MessageInfo back = body(toA);
        assertEquals(5, back.MsgType);
        assertEquals(act.getString(R.string.add_friend_success), back.Content);
        assertTrue(a.getJSONArray("Friends").contains(b.getString("Id")));
        // the answer has a row of its own, newest; the request row is marked handled
        assertEquals(1, dao.findSessions(b.getString("Id")).get(1).getIsDispose());
        ListView friends = (ListView) act.getSupportFragmentManager().findFragmentById(R.id.fragment_friend).getView()
                .findViewById(R.id.contact_letter_swipelistview);
        // Only UserFriendModel items are compared, using their Id as a string, so items of other
        // types in the friend list are skipped.
        until(() -> IntStream.range(0, friends.getAdapter().getCount()).mapToObj(friends.getAdapter()::getItem)
                .anyMatch(f -> f instanceof UserFriendModel && a.getString("Id").equals(String.valueOf(((UserFriendModel) f).Id))));

        idle(200);
        // The new reply row sits above the request, so the request is now at position 1; agreeing
        // to it a second time gives the toast 已同意 rather than the success toast.
        assertEquals("小甲请求添加你为好友", text(row(sessions(act), 1), R.id.tv_recent_name));
        swipeAndTap(sessions(act), 1, act.getString(R.string.agree));
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowLaidOutAgainForAChatWithoutAvatarShowsTheDefaultHead() throws Exception {
        // The conversation whose ToId is the bare domain chat.example starts newest and shows
        // ic_system_head. After the peer chat becomes newest and the adapter is refreshed, the
        // first row must show ic_default_head rather than keep the system head.
        JSONObject a = newUser("小甲");
        String id = a.getString("Id");
        login(a);
        MainActivity act = startMain();
        chatTab(act);
        SessionDao dao = new SessionDao(act);
        long now = System.currentTimeMillis();
        dao.updateSession(info(id, "peer-b", "小乙", 1, "你好", now - 60000));
        dao.updateSession(info(id, "chat.example", "系统消息", 1, "系统维护通知", now));
        ListView list = sessions(act, 2);
        assertEquals(R.drawable.ic_system_head, head(row(list, 0)));
        dao.updateSession(info(id, "peer-b", "小乙", 1, "在吗", now + 1000));
        adapter(list).requery();
        adapter(list).notifyDataSetChanged();
        assertEquals("小乙", text(row(list, 0), R.id.tv_recent_name));
        assertEquals(R.drawable.ic_default_head, head(row(list, 0)));
    }

    @Test
    public void closingTheAppLeavesNoChatReceiverBehind() {
        login(StubServer.db().getJSONArray("users").getJSONObject(0));
        service();
        // The ActivityController is kept so that the activity can later be paused, stopped and
        // destroyed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        chatTab(c.get());
        ((ViewGroup) ((ViewGroup) c.get().findViewById(R.id.top_indicator)).getChildAt(0)).getChildAt(2).performClick();
        idle(100);
        assertEquals(5, chatReceivers()); // friends, conversations and the three searches
        // Once the activity has gone through pause, stop and destroy, no receiver from
        // com.chat.fragment may remain registered.
        c.pause().stop().destroy();
        assertEquals(0, chatReceivers());
    }
}
