package com.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.results.LoginResult;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.services.UserService;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.config.XMPPConstant;
import com.utils.FastJsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Chat tests: fresh users of the stand-in server with prosody accounts, the app's chat service, plain smack peers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatStubTest extends StubTest {
    protected final List<XMPPConnection> peers = new ArrayList<>();
    protected XXService svc;

    @After
    public void closeChat() {
        for (XMPPConnection c : peers) close(c);
        if (svc != null) svc.onDestroy();
    }

    /** A new user (a copy of a seeded one); the server's chat-account hook registers it with prosody. */
    protected static JSONObject newUser(String nick) throws Exception {
        assertNotNull("PROSODY_DATA (the running prosody's data folder) must be set", System.getenv("PROSODY_DATA"));
        StubServer.chatAccounts = StubServer.prosody(new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath());
        JSONArray users = StubServer.db().getJSONArray("users");
        JSONObject u = JSON.parseObject(users.getJSONObject(2).toJSONString());
        String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
        u.put("Id", UUID.randomUUID().toString());
        u.put("Mobile", mobile);
        u.put("UserName", mobile);
        u.put("NickName", nick);
        for (String k : new String[]{"Friends", "Follows", "Collects"}) u.put(k, new JSONArray());
        u.put("Remarks", new JSONObject());
        users.add(u);
        StubServer.chatAccounts.register(u.getString("Id"), StubServer.CHAT_PASSWORD);
        return u;
    }

    /** The app's HTTP login as the user (identity and ChatPassword into the preferences). */
    protected static void login(JSONObject u) {
        UserService us = new UserService(RuntimeEnvironment.getApplication());
        AtomicReference<LoginResult> r = new AtomicReference<>();
        us.login(u.getString("Mobile"), "123456", res -> r.set(res));
        until(() -> r.get() != null);
        assertTrue(r.get().ResultStatus);
        us.writeLoginIdentity(r.get());
    }

    /** The chat service as Robolectric builds it, handed out to bindService. */
    protected XXService service() {
        Application app = RuntimeEnvironment.getApplication();
        svc = Robolectric.buildService(XXService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), svc.onBind(null));
        return svc;
    }

    protected MainActivity startMain() {
        service();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows MainActivity's chat tab. */
    protected static void chatTab(MainActivity a) {
        a.findViewById(R.id.menu_tab_button_chat).findViewById(R.id.menu_tab_button).performClick();
        idle(50);
    }

    protected static XMPPConnection connect(JSONObject u, String resource) throws Exception {
        ConnectionConfiguration c = new ConnectionConfiguration(XMPPConstant.XMPP_HOST, XMPPConstant.XMPP_PORT, XXService.XMPP_DOMAIN);
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection x = new XMPPConnection(c);
        x.connect();
        x.login(u.getString("Id"), StubServer.CHAT_PASSWORD, resource);
        return x;
    }

    /**
     * Closes a plain smack connection off the test thread, as XXService does: smack 3.2.1's packet writer can miss
     * the notice of its shutdown, and disconnect() then waits for ever on the reader.
     */
    protected static void close(XMPPConnection x) {
        Thread t = new Thread(x::disconnect, "close-peer");
        t.setDaemon(true);
        t.start();
    }

    /** A second account logged in with plain smack. */
    protected XMPPConnection peer(JSONObject u) throws Exception {
        XMPPConnection x = connect(u, "test");
        peers.add(x);
        return x;
    }

    protected static PacketCollector inbox(XMPPConnection x) { return x.createPacketCollector(new PacketTypeFilter(Message.class)); }

    /** Sends from the peer a MessageInfo body as the app builds it. */
    protected static void send(XMPPConnection peer, JSONObject from, JSONObject to, int type, String content) {
        MessageInfo m = new MessageInfo();
        m.FromId = from.getString("Id");
        m.FromName = from.getString("UserName");
        m.FromAlias = from.getString("NickName");
        m.ToId = to.getString("Id");
        m.MsgType = type;
        m.Content = content;
        Message x = new Message(to.getString("Id") + "@" + XXService.XMPP_DOMAIN, Message.Type.chat);
        x.setBody(FastJsonUtil.toJSONString(m));
        peer.sendPacket(x);
    }

    protected static MessageInfo body(PacketCollector c) {
        Message m = (Message) c.nextResult(15000);
        assertNotNull("no message arrived", m);
        return JSON.parseObject(m.getBody(), MessageInfo.class);
    }

    protected static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    /** Runs the main looper one task at a time until the condition holds (for states that the next task replaces). */
    protected static void step(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) SystemClock.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    protected static ViewGroup row(ListView list, int position) {
        layout(list);
        return (ViewGroup) list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The entries of a row's swipe menu (the row's last child). */
    protected static List<TextView> menu(ViewGroup row) {
        ViewGroup m = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
        return IntStream.range(0, m.getChildCount()).mapToObj(i -> (TextView) m.getChildAt(i)).collect(Collectors.toList());
    }

    protected static List<String> menuTexts(ListView list, int position) {
        return menu(row(list, position)).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    /** The user drags the list down from its top and lets go. */
    protected static void pull(ListView l) {
        layout(l);
        l.setSelection(0);
        layout(l);
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 810; y += 50)
            l.onTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : y < 810 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, y, 0));
        idle(500);
    }

    /** Swipes a list row to the left and taps the menu entry with that text. */
    protected static void swipeAndTap(ListView list, int position, String entry) {
        ViewGroup row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int x = 380; x >= 100; x -= 40) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        idle(300);
        assertTrue("row did not open", row.getScrollX() > 0);
        for (TextView e : menu(row)) if (e.getText().toString().equals(entry)) e.performClick();
    }

    protected static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
}
