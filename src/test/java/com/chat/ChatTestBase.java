package com.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.entity.MessageInfo;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.chat.xmpp.service.XXService;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.utils.FastJsonUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Chat tests: the app signed in as a seed user, the chat service bound, a second account on prosody as the peer. */
public abstract class ChatTestBase extends StubTest {
    public static final String A = "5b1f3a2c-8d4e-4f6a-9b7c-1a2b3c4d5e01", B = "5b1f3a2c-8d4e-4f6a-9b7c-1a2b3c4d5e02",
            C = "5b1f3a2c-8d4e-4f6a-9b7c-1a2b3c4d5e03";
    protected Application app;
    protected XXService svc;
    protected XMPPConnection peer;
    protected final List<MessageInfo> peerInbox = new CopyOnWriteArrayList<>();
    private final long started = System.currentTimeMillis();

    @BeforeClass
    public static void chatAccounts() {
        assertNotNull("PROSODY_DATA must name the running prosody's data folder", System.getenv("PROSODY_DATA"));
        StubServer.chatAccounts = StubServer.prosody(new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath());
        StubServer.registerChatAccounts();
    }

    @Before
    public void bindService() {
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        svc = Robolectric.buildService(XXService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), svc.onBind(null));
    }

    @After
    public void disconnect() {
        if (peer != null) peer.disconnect();
        svc.onDestroy();
    }

    /** Signs the app in over HTTP as the seed user with this mobile (13800000001 = A, …02 = B, 13900000003 = C). */
    protected void login(String mobile) {
        UserService us = new UserService(app);
        boolean[] done = {false};
        us.login(mobile, "123456", r -> {
            us.writeLoginIdentity(r);
            done[0] = true;
        });
        until(() -> done[0]);
    }

    /** Signs the chat service in. */
    protected void chatLogin(String userId) {
        svc.Login(userId, "123456");
        until(svc::isAuthenticated);
    }

    /** The peer: another account on prosody; the JSON bodies it receives land in peerInbox. */
    protected void connectPeer(String userId) throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration("im-host.example", 5222, XXService.XMPP_DOMAIN);
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(cfg);
        peer.connect();
        peer.addPacketListener(p -> {
            String body = ((Message) p).getBody();
            MessageInfo m = body != null && body.startsWith("{") ? FastJsonUtil.parseObject(body, MessageInfo.class) : null;
            if (m != null && m.CreateTime >= started) peerInbox.add(m); // not a stale offline message of an earlier run
        }, new PacketTypeFilter(Message.class));
        peer.login(userId, "123456", "peer");
    }

    /** Sends from the peer as the app's service writes a message (JSON MessageInfo body). */
    protected void peerSend(String to, MessageInfo m) {
        Message msg = new Message(to + "@" + XXService.XMPP_DOMAIN, Message.Type.chat);
        msg.setBody(FastJsonUtil.toJSONString(m));
        peer.sendPacket(msg);
    }

    protected static MessageInfo message(int type, String content, String fromAlias) {
        MessageInfo m = new MessageInfo();
        m.MsgType = type;
        m.Content = content;
        m.FromName = "peer";
        m.FromAlias = fromAlias;
        m.IsSend = 1;
        m.LoadStatus = 2;
        return m;
    }

    protected MessageInfo awaitPeer(Predicate<MessageInfo> p) {
        MessageInfo[] found = {null};
        until(() -> (found[0] = peerInbox.stream().filter(p).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** MainActivity on the chat tab, showing pane 0 friends, 1 conversations or 2 search; the activity signs the chat service in. */
    protected MainActivity openChatPane(int pane) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.menu_tab_button_chat).findViewById(R.id.menu_tab_button).performClick();
        ((ViewGroup) ((ViewGroup) m.findViewById(R.id.top_indicator)).getChildAt(0)).getChildAt(pane).performClick();
        until(svc::isAuthenticated);
        return m;
    }

    /** Lays a view tree out at phone size so list rows exist. */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The first TextView under root whose text contains s. */
    protected static TextView findText(View root, String s) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        return null;
    }
}
