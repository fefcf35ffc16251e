package com.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.ChatTestBase;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.cinema.activity.FilmDetailsActivity;
import com.cinema.activity.R;
import com.cinema.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends ChatTestBase {

    private static String text(HomePageActivity h, int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }

    private static boolean followsB() {
        return StubServer.db().getJSONArray("users").getJSONObject(0).getJSONArray("Follows").contains(B);
    }

    @Test
    public void peerAvatarOpensHomePageWithFilmsAndFollowToggle() throws Exception {
        login("13800000001");
        MessageInfo m = message(1, "hello", "电影达人");
        m.FromId = A;
        m.ToId = B;
        m.IsSend = 0;
        m.DeliveryStatus = 2;
        m.CreateTime = System.currentTimeMillis();
        new MessageDao(app).addMessage(m);
        ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, new Intent(app, ChatMessageActivity.class)
                .setData(Uri.parse(B + "@chat.example")).putExtra("IdentityUserId", B).putExtra("UserNickName", "电影达人")).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        layout(list);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.message_iv_userphoto).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(B, intent.getStringExtra("userId"));

        HomePageActivity h = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        until(() -> h.findViewById(R.id.activity_layout).getVisibility() == View.VISIBLE);
        assertEquals("电影达人", text(h, R.id.friend_nickname));
        com.alibaba.fastjson.JSONObject b = StubServer.db().getJSONArray("users").getJSONObject(1);
        assertEquals(b.getString("LevelName"), text(h, R.id.friend_level));
        assertEquals(b.getString("Signature"), text(h, R.id.friend_signature));
        assertEquals("星光影城", text(h, R.id.friend_cinemaname));
        byte[] png = Files.readAllBytes(new File("stubs/img", b.getString("AvatarPath").replaceFirst(".*/", "")).toPath());
        Bitmap expected = BitmapFactory.decodeByteArray(png, 0, png.length);
        ImageView avatar = (ImageView) h.findViewById(R.id.friend_avatar);
        until(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(expected));

        View films = h.findViewById(R.id.film_imagemenu);
        assertNotNull(films.findViewById(0));
        films.findViewById(0).performClick();
        Intent film = shadowOf(h).getNextStartedActivity();
        assertEquals(FilmDetailsActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("7c2e4b6d-1f3a-4c5e-8a9b-2b3c4d5e6f01", film.getStringExtra("filmId"));

        assertEquals(h.getString(R.string.friend_btn_UnFollowed), text(h, R.id.friend_btn));
        h.findViewById(R.id.friend_btn).performClick();
        until(() -> h.getString(R.string.friend_btn_Followed).equals(text(h, R.id.friend_btn)));
        assertFalse(followsB());
        h.findViewById(R.id.friend_btn).performClick();
        until(() -> h.getString(R.string.friend_btn_UnFollowed).equals(text(h, R.id.friend_btn)));
        assertTrue(followsB());
    }
}
