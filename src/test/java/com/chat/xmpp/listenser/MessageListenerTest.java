/*
 * Tests of how MessageListener handles incoming chat packets: the kept send time of a message
 * delivered after login, the display of a sender that is only the server domain, and deduplication
 * of repeated friend requests in SessionDao. The last two tests build Message packets and pass
 * them straight to processPacket. The first test instead goes through a peer connection and the
 * stub server's offline delivery.
 */
package com.chat.xmpp.listenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.chat.ChatStubTest;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.utils.FastJsonUtil;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

public class MessageListenerTest extends ChatStubTest {

    @Test
    public void aMessageDeliveredLaterKeepsItsOriginalTime() throws Exception {
        JSONObject a = newUser("小甲"), b = newUser("小乙");
        login(a);
        service();
        // The send time is captured before the peer sends. The account logs in about 2.5 s later,
        // so a CreateTime stamped on arrival would miss the 1.5 s window that the assertion
        // allows.
        long sent = System.currentTimeMillis();
        send(peer(b), b, a, 1, "离线时发的");
        Thread.sleep(2500); // the message waits on the server while the account is offline
        svc.Login(a.getString("Id"), "123456");
        MessageDao dao = new MessageDao(svc);
        until(() -> dao.findChatMessage(a.getString("Id"), b.getString("Id"), 0).size() == 1);
        MessageInfo m = dao.findChatMessage(a.getString("Id"), b.getString("Id"), 0).get(0);
        assertEquals("离线时发的", m.Content);
        assertTrue(m.CreateTime + " vs " + sent, Math.abs(m.CreateTime - sent) < 1500);
    }

    @Test
    public void aMessageFromTheBareDomainShowsAsSystemMessage() throws Exception {
        JSONObject a = newUser("小甲");
        login(a);
        MainActivity act = startMain();
        chatTab(act);
        // The sender is the bare domain with no user part; its row must be named 系统消息, show the
        // body text and use ic_system_head.
        Message m = new Message(a.getString("Id") + "@chat.example", Message.Type.chat);
        m.setFrom("chat.example");
        m.setBody("系统维护通知");
        new MessageListener(svc).processPacket(m);
        idle(200);
        View row = row((ListView) act.getSupportFragmentManager().findFragmentById(R.id.fragment_message).getView()
                .findViewById(R.id.chat_recent_listview), 0);
        assertEquals("系统消息", text(row, R.id.tv_recent_name));
        assertEquals("系统维护通知", text(row, R.id.tv_recent_msg));
        assertEquals(R.drawable.ic_system_head, shadowOf(((ImageView) row.findViewById(R.id.iv_recent_avatar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRepeatedFriendRequestKeepsOneConversation() {
        service();
        MessageInfo request = new MessageInfo();
        request.FromAlias = "小乙";
        request.MsgType = 4;
        request.Content = "请求添加你为好友";
        // The same type 4 request, serialized as JSON by FastJsonUtil, arrives twice from the same
        // full JID, and findSessions("me") must still return one conversation.
        for (int i = 0; i < 2; i++) {
            Message m = new Message("me@chat.example", Message.Type.chat);
            m.setFrom("peer-b@chat.example/test");
            m.setBody(FastJsonUtil.toJSONString(request));
            new MessageListener(svc).processPacket(m);
        }
        assertEquals(1, new SessionDao(svc).findSessions("me").size());
    }
}
