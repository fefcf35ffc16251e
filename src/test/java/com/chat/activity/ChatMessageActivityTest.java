package com.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.base.BaseApplication;
import com.chat.ChatTestBase;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.cinema.activity.FilmPhotoDetailsActivity;
import com.cinema.activity.R;
import com.cinema.entity.FilmPhoto;
import com.xlistview.XListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageActivityTest extends ChatTestBase {
    private final String n = UUID.randomUUID().toString().substring(0, 8);

    private ChatMessageActivity open(Intent intent) {
        ChatMessageActivity a = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
        until(() -> a.getXxService() == svc);
        return a;
    }

    /** The chat window as FriendsFragment and MessagesFragment open it. */
    private ChatMessageActivity openWith(String peerId, String alias) {
        return open(new Intent(app, ChatMessageActivity.class).setData(Uri.parse(peerId + "@chat.example"))
                .putExtra("IdentityUserId", peerId).putExtra("IdentityUserName", "peer").putExtra("UserNickName", alias)
                .putExtra("UserAvatarPath", ""));
    }

    private void signedInTalkingToB() throws Exception {
        login("13800000001");
        chatLogin(A);
        connectPeer(B);
    }

    private static XListView list(Activity a) {
        return (XListView) a.findViewById(R.id.chat_message_list);
    }

    private static List<MessageInfo> shown(Activity a) {
        List<MessageInfo> out = new ArrayList<>();
        ListAdapter ad = list(a).getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            if (ad.getItem(i) instanceof MessageInfo) out.add((MessageInfo) ad.getItem(i));
        return out;
    }

    private static MessageInfo shown(Activity a, String text) {
        return shown(a).stream().filter(m -> m.Content != null && m.Content.contains(text)).findFirst().orElse(null);
    }

    /** The bound row view of a shown message (the list scrolled to the end). */
    private static View row(Activity a, MessageInfo m) {
        XListView l = list(a);
        l.setSelection(l.getCount() - 1);
        layout(l);
        return l.getChildAt(shown(a).indexOf(m) + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }

    private static boolean hasEmoticon(TextView t) {
        return t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class).length > 0;
    }

    private StatusBarNotification notificationFrom(String peerId) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sb : nm.getActiveNotifications())
            if (peerId.equals(shadowOf(sb.getNotification().contentIntent).getSavedIntent().getStringExtra("IdentityUserId")))
                return sb;
        return null;
    }

    @Test
    public void notificationOpensWindowWithHistoryAndNewMessagesAreAppendedAndRead() throws Exception {
        signedInTalkingToB();
        peerSend(A, message(1, "first " + n, "电影达人"));
        until(() -> notificationFrom(B) != null);

        Intent intent = shadowOf(notificationFrom(B).getNotification().contentIntent).getSavedIntent();
        assertEquals(B + "@chat.example", intent.getData().toString());
        ChatMessageActivity a = open(intent);
        until(() -> notificationFrom(B) == null);
        assertNotNull(shown(a, "first " + n));
        assertNotNull(findText(a.findViewById(R.id.navbar_view), "电影达人"));

        peerSend(A, message(1, "second " + n, "电影达人"));
        until(() -> shown(a, "second " + n) != null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, new MessageDao(app).getMessageUnReaded(A, B));
    }

    @Test
    public void textWithEmoticonsTravelsAndShowsAsImagesOnBothSides() throws Exception {
        signedInTalkingToB();
        ChatMessageActivity a = openWith(B, "电影达人");
        a.findViewById(R.id.chat_btn_emoticon).performClick();
        GridView grid = (GridView) a.findViewById(R.id.chat_emoticons);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performItemClick(null, 0, 0);
        ((TextView) a.findViewById(R.id.chat_input)).append(" hi " + n);
        a.findViewById(R.id.chat_btn_send).performClick();

        MessageInfo got = awaitPeer(m -> m.Content != null && m.Content.contains(n));
        assertEquals(BaseApplication.mEmoticons.get(0) + " hi " + n, got.Content);
        assertEquals(1, got.MsgType);
        assertTrue(hasEmoticon(findText(row(a, shown(a, n)), n)));

        peerSend(A, message(1, "[zemo2] back " + n, "电影达人"));
        until(() -> shown(a, "back " + n) != null);
        assertTrue(hasEmoticon(findText(row(a, shown(a, "back " + n)), "back " + n)));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void albumImageIsUploadedSentAndOpensThePhotoPager() throws Exception {
        signedInTalkingToB();
        ChatMessageActivity a = openWith(B, "电影达人");
        a.findViewById(R.id.chat_btn_image).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = new File("stubs/img/avatar0.png").getAbsoluteFile();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));

        MessageInfo got = awaitPeer(m -> m.MsgType == 2);
        try (InputStream in = new URL(got.FileUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(img.toPath()), in.readAllBytes());
        }
        MessageInfo sent = shown(a).get(shown(a).size() - 1);
        until(() -> sent.LoadStatus == 2 && sent.DeliveryStatus == 2);
        row(a, sent).findViewById(R.id.message_iv_msgimage).performClick();
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(FilmPhotoDetailsActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(got.FileUrl, ((List<FilmPhoto>) pager.getSerializableExtra("filmPhotos")).get(0).Path);
    }

    @Test
    public void voiceIsRecordedSentInBase64AndPlayedByTheReceiverOnTap() throws Exception {
        signedInTalkingToB();
        ChatMessageActivity a = openWith(B, "电影达人");
        a.findViewById(R.id.chat_btn_voice).performClick();
        View record = a.findViewById(R.id.chat_btn_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        byte[] amr = ("#!AMR\n" + n).getBytes();

        touch(record, MotionEvent.ACTION_DOWN); // too short: nothing is sent
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(a.getString(R.string.chat_record_too_short), ShadowToast.getTextOfLatestToast());

        touch(record, MotionEvent.ACTION_DOWN);
        Files.write(new File((String) field(a, "recordPath")).toPath(), amr);
        Thread.sleep(700); // the window times the recording by the wall clock
        touch(record, MotionEvent.ACTION_UP);
        MessageInfo got = awaitPeer(m -> m.MsgType == 3);
        assertTrue(got.PlayTime >= 1);
        assertArrayEquals(amr, Base64.getMimeDecoder().decode(got.AudioContent));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MessageInfo voice = message(3, "voice " + n, "电影达人");
        voice.AudioContent = got.AudioContent;
        voice.PlayTime = 2;
        peerSend(A, voice);
        until(() -> shown(a, "voice " + n) != null);
        MessageInfo in = shown(a, "voice " + n);
        View container = row(a, in).findViewById(R.id.message_layout_messagecontainer);
        assertArrayEquals(amr, Files.readAllBytes(new File(in.FilePath).toPath()));
        container.performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(((AnimationDrawable) container.findViewById(R.id.message_iv_msgvoice).getBackground()).isRunning());
    }

    @Test
    public void historyPagesComeOldestFirstAndPullLoadsOlderPages() {
        login("13800000001");
        MessageDao dao = new MessageDao(app);
        for (int i = 0; i < 25; i++) {
            MessageInfo m = message(1, "m" + i, "Lucy");
            m.FromId = A;
            m.ToId = C;
            m.IsSend = i % 2;
            m.DeliveryStatus = 2;
            m.CreateTime = 1000L * i;
            dao.addMessage(m);
        }
        ChatMessageActivity a = openWith(C, "Lucy");
        assertEquals(texts(15), contents(a));
        pull(list(a));
        assertEquals(texts(5), contents(a));
        pull(list(a));
        assertEquals(texts(0), contents(a));
        pull(list(a));
        assertEquals(texts(0), contents(a));
    }

    private static List<String> texts(int from) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < 25; i++) out.add("m" + i);
        return out;
    }

    private static List<String> contents(Activity a) {
        List<String> out = new ArrayList<>();
        for (MessageInfo m : shown(a)) out.add(m.Content);
        return out;
    }

    /** The user drags the list down from its top and lets go. */
    private static void pull(XListView l) {
        layout(l);
        l.setSelection(0);
        layout(l);
        long t = SystemClock.uptimeMillis();
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 760; y += 50)
            l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 760, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
