/*
 * Drives ChatMessageActivity against a running prosody server through the ChatStubTest helpers.
 * talking() creates two fresh users, logs "me" in over HTTP and into the app's XXService, and
 * connects the friend as a plain smack peer whose collector receives whatever the app sends. Each
 * test opens the window either from the notification the service raises or with the extras the
 * friend and message lists use. It then reads messages back through the list adapter and the
 * laid-out rows. The tests cover read marks, emoticons, image upload, voice recording and
 * playback, and paging of stored history.
 */
package com.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.BaseApplication;
import com.chat.ChatStubTest;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.cinema.activity.FilmPhotoDetailsActivity;
import com.cinema.activity.R;
import com.cinema.entity.FilmPhoto;
import com.cinema.stub.StubServer;
import com.utils.FastJsonUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ChatMessageActivityTest extends ChatStubTest {
    private JSONObject me, friend;
    private XMPPConnection peer;
    private PacketCollector inbox;

    /** Me signed in to the app and its chat service; the friend on prosody as a plain smack peer. */
    private void talking() throws Exception {
        BaseApplication.xxService = null; // a new process: no service of an earlier test's app
        me = newUser("我");
        friend = newUser("好友");
        login(me);
        service().Login(me.getString("Id"), "123456");
        // Sign-in to the chat server is asynchronous, so the test waits for authentication before
        // the peer starts sending.
        until(svc::isAuthenticated);
        peer = peer(friend);
        // The collector is created straight after the peer connects, so every later Message packet
        // the app sends to the friend is caught.
        inbox = inbox(peer);
    }

    private ChatMessageActivity open(Intent intent) {
        ChatMessageActivity a = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        // setup() can return before the service binding is delivered. Waiting until the window
        // holds the test's own svc makes sends and receipts go through that service.
        until(() -> a.getXxService() == svc);
        return a;
    }

    /** The window as FriendsFragment and MessagesFragment open it. */
    private ChatMessageActivity openWith(String id, String alias) {
        return open(new Intent(svc, ChatMessageActivity.class).setData(Uri.parse(id + "@chat.example")).putExtra("IdentityUserId", id)
                .putExtra("IdentityUserName", "peer").putExtra("UserNickName", alias).putExtra("UserAvatarPath", ""));
    }

    private static ListView list(Activity a) { return (ListView) a.findViewById(R.id.chat_message_list); }

    /**
     * Only the adapter's MessageInfo items are kept, in adapter order, so any other kind of item
     * the list carries is dropped.
     */
    private static List<MessageInfo> shown(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        List<MessageInfo> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) if (ad.getItem(i) instanceof MessageInfo) out.add((MessageInfo) ad.getItem(i));
        return out;
    }

    private static MessageInfo shown(Activity a, String text) {
        // Matches on a substring of Content and returns the first hit, or null if none matches;
        // messages with no Content are skipped.
        return shown(a).stream().filter(m -> m.Content != null && m.Content.contains(text)).findFirst().orElse(null);
    }

    /** The row of a shown message, the list scrolled to its end. */
    private static View row(Activity a, MessageInfo m) {
        // Scrolling to the last item makes the newest rows children of the list. Without it, a row
        // below the visible window would have no view for row() to return.
        list(a).setSelection(list(a).getCount() - 1);
        return row(list(a), shown(a).indexOf(m));
    }

    private static boolean emoticon(View row) {
        CharSequence t = ((TextView) row.findViewById(R.id.message_etv_msgtext)).getText();
        // An emoticon counts as shown only when the text is a Spanned that carries at least one
        // ImageSpan; plain text fails.
        return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length > 0;
    }

    private StatusBarNotification[] notes() {
        return ((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    @Test
    public void notificationOpensTheWindowWhichShowsHistoryAppendsNewMessagesAndMarksThemRead() throws Exception {
        talking();
        send(peer, friend, me, 1, "first");
        // The notification count goes from 1 after the message arrives to 0 once the window is
        // open, which shows that opening the window clears it.
        until(() -> notes().length == 1);
        Intent intent = shadowOf(notes()[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(friend.getString("Id") + "@chat.example", intent.getData().toString());
        ChatMessageActivity a = open(intent);
        until(() -> notes().length == 0);
        assertEquals("first", shown(a).get(0).Content);
        // The title is the second child of the navigation bar and shows the friend's nickname.
        assertEquals("好友", ((TextView) ((ViewGroup) a.findViewById(R.id.navbar_view)).getChildAt(1)).getText().toString());

        send(peer, friend, me, 1, "second");
        until(() -> shown(a, "second") != null);
        // Binding the new message's row and idling lets the window mark the message read, so
        // MessageDao then counts 0 unread from the friend.
        row(a, shown(a, "second"));
        idle(500);
        assertEquals(0, new MessageDao(svc).getMessageUnReaded(me.getString("Id"), friend.getString("Id")));
    }

    @Test
    public void textWithEmoticonsIsSentAndShownAsImagesOnBothSides() throws Exception {
        talking();
        ChatMessageActivity a = openWith(friend.getString("Id"), "好友");
        a.findViewById(R.id.chat_btn_emoticon).performClick();
        GridView grid = (GridView) a.findViewById(R.id.chat_emoticons);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Clicking grid position 0 puts the first emoticon into the input. The peer should
        // therefore receive mEmoticons.get(0) followed by " hi".
        grid.performItemClick(null, 0, 0);
        ((TextView) a.findViewById(R.id.chat_input)).append(" hi");
        a.findViewById(R.id.chat_btn_send).performClick();

        MessageInfo got = body(inbox);
        assertEquals(BaseApplication.mEmoticons.get(0) + " hi", got.Content);
        assertEquals(1, got.MsgType);
        assertTrue(emoticon(row(a, shown(a, " hi"))));
        // "[zemo2]" is a key of mEmoticonsId, so incoming text that holds it must also render as
        // an image.
        send(peer, friend, me, 1, "[zemo2] back");
        until(() -> shown(a, "back") != null);
        assertTrue(emoticon(row(a, shown(a, "back"))));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void albumImageIsUploadedSentAndOpensThePhotoPager() throws Exception {
        talking();
        ChatMessageActivity a = openWith(friend.getString("Id"), "好友");
        a.findViewById(R.id.chat_btn_image).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = new File("stubs/img/avatar0.png").getAbsoluteFile();
        int uploads = Collections.frequency(StubServer.calls(), "/Chat/uploadImage");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));

        MessageInfo sent = shown(a).get(shown(a).size() - 1);
        row(a, sent);
        list(a).invalidateViews();
        row(a, sent); // the row is bound again while its image uploads
        until(() -> sent.LoadStatus == 2 && sent.DeliveryStatus == 2);
        MessageInfo got = body(inbox);
        assertEquals(uploads + 1, Collections.frequency(StubServer.calls(), "/Chat/uploadImage"));
        assertEquals(2, got.MsgType);
        // The received FileUrl is downloaded and compared byte for byte with the picked file.
        try (InputStream in = new URL(got.FileUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(img.toPath()), in.readAllBytes());
        }
        row(a, sent).findViewById(R.id.message_iv_msgimage).performClick();
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(FilmPhotoDetailsActivity.class.getName(), pager.getComponent().getClassName());
        // The photo pager gets a list of FilmPhoto whose first Path is the URL that was sent.
        assertEquals(got.FileUrl, ((List<FilmPhoto>) pager.getSerializableExtra("filmPhotos")).get(0).Path);
    }

    @Test
    public void voiceIsRecordedSentInBase64AndPlayedByTheReceiverFromATap() throws Exception {
        talking();
        ChatMessageActivity a = openWith(friend.getString("Id"), "好友");
        a.findViewById(R.id.chat_btn_voice).performClick();
        View record = a.findViewById(R.id.chat_btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        byte[] amr = "#!AMR\n".getBytes();
        // A press released at once gives the too-short toast and sends nothing.
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(a.getString(R.string.chat_record_too_short), ShadowToast.getTextOfLatestToast());

        touch(record, MotionEvent.ACTION_DOWN);
        Field path = ChatMessageActivity.class.getDeclaredField("recordPath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(a)).toPath(), amr); // Robolectric's recorder writes nothing
        Thread.sleep(700); // the window times the recording by the wall clock
        touch(record, MotionEvent.ACTION_UP);
        MessageInfo got = body(inbox);
        assertEquals(3, got.MsgType);
        // The recording lasted over 700 ms, which must show as a PlayTime of at least 1.
        assertTrue(got.PlayTime >= 1);
        // The MIME decoder accepts line breaks inside the Base64 text.
        assertArrayEquals(amr, Base64.getMimeDecoder().decode(got.AudioContent));

        List<MediaPlayer> players = new ArrayList<>();
        // The listener records each MediaPlayer created. The info provider gives every source a
        // 2000 ms duration and no preparation delay, so playback can start.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The received message is sent back to me, with Content "voice" as a handle for finding
        // it. Its AudioContent still holds the recorded bytes.
        got.Content = "voice";
        Message back = new Message(me.getString("Id") + "@chat.example", Message.Type.chat);
        back.setBody(FastJsonUtil.toJSONString(got));
        peer.sendPacket(back);
        until(() -> shown(a, "voice") != null);
        MessageInfo in = shown(a, "voice");
        View container = row(a, in).findViewById(R.id.message_layout_messagecontainer);
        // The receiving side must have decoded the audio into the file at FilePath.
        assertArrayEquals(amr, Files.readAllBytes(new File(in.FilePath).toPath()));
        container.performClick();
        // The newest player belongs to the tapped message and must be playing.
        assertTrue(players.get(players.size() - 1).isPlaying());
        idle(100);
        assertTrue(((AnimationDrawable) container.findViewById(R.id.message_iv_msgvoice).getBackground()).isRunning());
    }

    @Test
    public void historyComesInPagesOfTenOldestFirstAndPullingLoadsOlderOnes() throws Exception {
        // Stores 25 messages m0 to m24, alternately received and sent, for a peer id that has no
        // account.
        me = newUser("我");
        login(me);
        service();
        MessageDao dao = new MessageDao(svc);
        for (int i = 0; i < 25; i++) {
            MessageInfo m = new MessageInfo();
            m.FromId = me.getString("Id");
            m.ToId = "peer";
            m.MsgType = 1;
            m.Content = "m" + i;
            m.IsSend = i % 2;
            m.DeliveryStatus = m.LoadStatus = 2;
            dao.addMessage(m);
        }
        ChatMessageActivity a = openWith("peer", "Lucy");
        // Before each pull the list must show "from" to m24, oldest first. The first check gives
        // the latest 10 (m15), the next 20 (m5), then all 25. The last round shows that a pull
        // with nothing older left changes nothing.
        for (int from : new int[]{15, 5, 0, 0}) {
            assertEquals(texts(from), shown(a).stream().map(m -> m.Content).collect(Collectors.toList()));
            pull(list(a));
        }
    }

    /**
     * texts(15) gives "m15" through "m24".
     */
    private static List<String> texts(int from) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < 25; i++) out.add("m" + i);
        return out;
    }

    /**
     * The touch lands at (10, 10), and the down time equals the event time.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }
}
