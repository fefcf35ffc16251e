/*
 * Tests of the chat service's connection life cycle and offline sending, seen through svc and the
 * message fragment's status bar. The first test follows the bar through three states: connecting,
 * with bar, spinner and online tip visible; hidden after login; and the offline tip once another
 * connection with resource Smack ends the session. It then clicks the bar to reconnect. The second
 * test sends before Login, checks that the message is held as offline, and checks that it is
 * delivered once Login runs.
 */
package com.chat.xmpp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.chat.ChatStubTest;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;

public class XXServiceTest extends ChatStubTest {

    @Test
    public void chatLogsInAfterAppLoginAndReconnectsFromTheOfflineTip() throws Exception {
        JSONObject a = newUser("小甲");
        login(a);
        service();
        MainActivity act = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        View pane = act.getSupportFragmentManager().findFragmentById(R.id.fragment_message).getView();
        View bar = pane.findViewById(R.id.conn_status_bar_top), spinner = pane.findViewById(R.id.conn_status_bar_probar);
        // The connecting state, with both bar and spinner visible, is checked before waiting for
        // the bar to hide.
        step(() -> bar.getVisibility() == View.VISIBLE && spinner.getVisibility() == View.VISIBLE);
        assertEquals(act.getString(R.string.conn_online_tip), text(pane, R.id.conn_status_bar_info));
        until(() -> bar.getVisibility() == View.GONE);
        assertTrue(svc.isAuthenticated());

        // the same account logging in elsewhere with the app's resource ends the app's session
        XMPPConnection other = connect(a, "Smack");
        // A second login by the same account with resource Smack makes the bar reappear; after the
        // other connection closes, the service is still unauthenticated.
        until(() -> bar.getVisibility() == View.VISIBLE);
        close(other);
        assertFalse(svc.isAuthenticated());
        assertEquals(act.getString(R.string.conn_offline_tip), text(pane, R.id.conn_status_bar_info));
        assertEquals(View.VISIBLE, pane.findViewById(R.id.conn_status_bar_img).getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());

        // Clicking the bar starts the reconnect, shown by the spinner, and it completes when the
        // bar hides again.
        pane.findViewById(R.id.conn_status_bar).performClick();
        step(() -> spinner.getVisibility() == View.VISIBLE);
        until(() -> bar.getVisibility() == View.GONE);
        assertTrue(svc.isAuthenticated());
    }

    @Test
    public void messageSentOfflineIsQueuedAndGoesOutAfterLogin() throws Exception {
        JSONObject a = newUser("小甲"), b = newUser("小乙");
        String id = a.getString("Id");
        login(a);
        service();
        PacketCollector toB = inbox(peer(b));
        MessageInfo m = new MessageInfo();
        m.FromId = id;
        m.ToId = b.getString("Id");
        m.ToAlias = "小乙";
        m.MsgType = 1;
        m.LoadStatus = 2;
        m.Content = "晚上看电影";
        svc.sendMessage(m);
        MessageDao dao = new MessageDao(svc);
        // Before Login, the message goes into MessageDao's offline list and already updates the
        // conversation's last content.
        assertEquals(1, dao.findOfflineMessages(id).size());
        assertEquals("晚上看电影", new SessionDao(svc).findSessions(id).get(0).getContent());

        // After Login the peer receives the message with FromAlias filled in as the sender's
        // nickname, although m never set it, and the offline list then empties.
        svc.Login(id, "123456");
        MessageInfo got = body(toB);
        assertEquals("晚上看电影", got.Content);
        assertEquals("小甲", got.FromAlias);
        until(() -> dao.findOfflineMessages(id).isEmpty());
    }
}
