/*
 * Follows a tap on a user photo in the chat window to HomePageActivity and checks that page. A
 * message stored from seeded user 0 to seeded user 1 gives the chat list a row without any chat
 * traffic. The profile's texts and avatar come from user 1's data; its film strip opens
 * FilmDetailsActivity. The follow button is toggled twice while the test watches user 0's Follows
 * array in the server data.
 */
package com.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.chat.ChatStubTest;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.cinema.activity.FilmDetailsActivity;
import com.cinema.activity.R;
import com.cinema.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomePageActivityTest extends ChatStubTest {

    @Test
    public void peerAvatarOpensTheHomePageWithRecentFilmsAndFollowToggle() throws Exception {
        // The two users are the server's live seeded objects, so changes the server makes to them
        // show here without fetching them again.
        JSONObject a = StubServer.db().getJSONArray("users").getJSONObject(0), b = StubServer.db().getJSONArray("users").getJSONObject(1);
        login(a);
        service();
        MessageInfo m = new MessageInfo();
        m.FromId = a.getString("Id");
        m.ToId = b.getString("Id");
        m.MsgType = 1;
        m.Content = "hello";
        new MessageDao(svc).addMessage(m);
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, new Intent(svc, ChatMessageActivity.class)
                .setData(Uri.parse(m.ToId + "@chat.example")).putExtra("IdentityUserId", m.ToId)).setup().get();
        // Tapping the photo in row 0 must open a page for user 1, whose id is passed as the userId
        // extra.
        row((ListView) chat.findViewById(R.id.chat_message_list), 0).findViewById(R.id.message_iv_userphoto).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(b.getString("Id"), intent.getStringExtra("userId"));

        HomePageActivity h = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        View page = h.getWindow().getDecorView();
        // The page's main layout becomes visible once the profile has loaded, so the checks that
        // follow wait for that.
        until(() -> h.findViewById(R.id.activity_layout).getVisibility() == View.VISIBLE);
        assertEquals("电影达人", text(page, R.id.friend_nickname));
        assertEquals(b.getString("LevelName"), text(page, R.id.friend_level));
        assertEquals(b.getString("Signature"), text(page, R.id.friend_signature));
        assertEquals("星光影城", text(page, R.id.friend_cinemaname));
        // replaceFirst keeps only the last path segment of AvatarPath, so for example "x/y/a.png"
        // becomes "a.png", read from stubs/img.
        byte[] png = Files.readAllBytes(new File("stubs/img", b.getString("AvatarPath").replaceFirst(".*/", "")).toPath());
        Bitmap avatar = BitmapFactory.decodeByteArray(png, 0, png.length);
        ImageView view = (ImageView) h.findViewById(R.id.friend_avatar);
        // sameAs compares the pixels, so the loop waits until the loaded picture equals the
        // decoded file.
        until(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(avatar));

        assertEquals(1, ((ViewGroup) h.findViewById(R.id.film_imagemenu)).getChildCount());
        // The strip's single entry is found by the view id 0.
        h.findViewById(R.id.film_imagemenu).findViewById(0).performClick();
        Intent film = shadowOf(h).getNextStartedActivity();
        assertEquals(FilmDetailsActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f01", film.getStringExtra("filmId"));

        // The label starts as friend_btn_UnFollowed. Each tap must flip the label and change
        // whether user 1 is in user 0's Follows array.
        assertEquals(h.getString(R.string.friend_btn_UnFollowed), text(page, R.id.friend_btn));
        h.findViewById(R.id.friend_btn).performClick();
        until(() -> h.getString(R.string.friend_btn_Followed).equals(text(page, R.id.friend_btn)));
        assertFalse(a.getJSONArray("Follows").contains(b.getString("Id")));
        h.findViewById(R.id.friend_btn).performClick();
        until(() -> h.getString(R.string.friend_btn_UnFollowed).equals(text(page, R.id.friend_btn)));
        assertTrue(a.getJSONArray("Follows").contains(b.getString("Id")));
    }
}
