/*
 * Robolectric tests of film comments: the reply thread in CommentDetailsActivity, the publish form
 * in CommentPublishActivity with CommentService's length rule, and paging of replies. Each test
 * first resets StubServer and then uses FilmSteps and MallSteps helpers to open screens, log in
 * and read rows. The first test also passes the thread's result back to FilmDetailsActivity, to
 * check that the reply and agree counts carry over.
 */
package com.cinema.activity;

import static com.cinema.testing.FilmSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.results.CommentPublishResult;
import com.cinema.entity.FilmComment;
import com.cinema.services.CommentService;
import com.cinema.stub.StubServer;
import com.cinema.testing.HeldRequest;
import com.cinema.testing.MallSteps;
import com.cinema.testing.StubTest;
import com.view.NavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailsActivityTest extends StubTest {

    @Test
    public void threadShowsRepliesTakesOneAndHandsTheCountsBack() {
        StubServer.reset();
        MallSteps.login();
        FilmDetailsActivity details = details(FILM1);
        ListView comments = (ListView) details.findViewById(R.id.list_film_details);
        click(comments, 0);
        Intent open = shadowOf(details).getNextStartedActivityForResult().intent;
        CommentDetailsActivity thread = start(CommentDetailsActivity.class, open);
        ListView list = (ListView) thread.findViewById(R.id.list_comment_child);
        // The view at adapter position 1 shows the root comment. It is kept and read again later,
        // as its reply and agree counts change.
        View head = list.getAdapter().getView(1, null, list);
        until(() -> rows(list) == 1);
        assertEquals("特效震撼，IMAX厅值得一看！", text(head, R.id.comment_content));
        assertEquals("同感，音效也很棒！", ((FilmComment) item(list, 0)).Content);

        // the reply box keeps the first 130 characters of a longer text
        EditText box = (EditText) thread.findViewById(R.id.edit_comment_follow);
        // The text is two characters plus 50 copies of three, 152 in all, and the box keeps only
        // the first 130.
        String longText = "开头" + "很好看".repeat(50);
        box.setText(longText);
        assertEquals(longText.substring(0, 130), box.getText().toString());
        box.setText("配乐真的很棒，推荐！");
        tap(thread, R.id.button_comment_follow_send);
        // The wait ends when the reply count reads 2 and a second row exists; the new reply comes
        // first, with the logged-in user's nickname.
        until(() -> "2".equals(text(head, R.id.comment_comment_count)) && rows(list) == 2);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("影迷小王", ((FilmComment) item(list, 0)).NickName);
        // the seed user had agreed: agreeing again takes it back
        head.findViewById(R.id.button_comment_agree).performClick();
        until(() -> "0".equals(text(head, R.id.comment_agree_count)));

        ((NavBarView) thread.findViewById(R.id.navbar_view)).buttonBack.performClick();
        // The back button sets the thread's result, and handing it to the details screen updates
        // the first comment row to 2 replies and 0 agrees.
        shadowOf(details).receiveResult(open, shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        assertEquals("2", text(row(comments, 0), R.id.comment_comment_count));
        assertEquals("0", text(row(comments, 0), R.id.comment_agree_count));
    }

    @Test
    public void commentNeedsSixTo130CharactersLeavingOutLineBreaksAndEndSpaces() {
        StubServer.reset();
        CommentPublishActivity p = start(CommentPublishActivity.class, new Intent().putExtra("filmId", FILM1));
        EditText box = (EditText) p.findViewById(R.id.comment_publish_content);
        tap(p, R.id.button_submit);
        MallSteps.login(started(p));
        JSONArray stored = StubServer.db().getJSONArray("comments");
        int before = stored.size();

        // Line breaks and end spaces are not counted. The second case leaves 一二三四五, which is five
        // characters and below six; the third leaves nothing, which gives the empty-comment
        // message.
        String[][] cases = {{"一二三四五", "评论不能少于6个字"}, {" \n一二三\r\n四五 \n", "评论不能少于6个字"}, {"\n  \r\n ", "评论不能为空"}};
        for (String[] c : cases) {
            box.setText(c[0]);
            tap(p, R.id.button_submit);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(p.isFinishing());
        }
        // the box stops at 130 characters; CommentService refuses more
        box.setText("好看".repeat(70));
        assertEquals(130, box.getText().length());
        assertEquals("0", text(p, R.id.comment_publish_counter));
        CommentPublishResult[] r = {null};
        new CommentService(p).commentPublishForFilm(FILM1, null, "好看".repeat(66) + "\n", x -> r[0] = x);
        assertEquals("评论不能大于130字", r[0].Message);
        assertEquals(before, stored.size());

        // With its breaks and spaces removed, this text is six characters, so it is accepted and
        // stored as 一二三四五六.
        box.setText("\n 一二三\n四五六 \n");
        tap(p, R.id.button_submit);
        until(p::isFinishing);
        assertEquals("一二三四五六", stored.getJSONObject(before).getString("Content"));
    }

    @Test
    public void aFailedLoadMoreOfRepliesIsAskedForAgainOnTheNextOne() {
        StubServer.reset();
        JSONArray stored = StubServer.db().getJSONArray("comments");
        // Ten copies of reply cm12 under ids re0 to re9 bring the thread to eleven replies, so the
        // first page shows ten and one is left for the next page.
        for (int i = 0; i < 10; i++) stored.add(((JSONObject) MallSteps.row("comments", "cm12").clone()).fluentPut("Id", "re" + i));
        FilmComment cm01 = new FilmComment();
        cm01.Id = "cm01";
        cm01.HasAgreed = false;
        CommentDetailsActivity thread = start(CommentDetailsActivity.class, new Intent().putExtra("filmComment", cm01));
        ListView list = (ListView) thread.findViewById(R.id.list_comment_child);
        until(() -> rows(list) == 10);
        // The page-two request from the first footer click is held and then released; the second
        // click must ask for the page again and bring in the eleventh row.
        HeldRequest page2 = new HeldRequest("/Comment/CommentChildPaging");
        footer(list).performClick();
        page2.release(true);
        footer(list).performClick();
        until(() -> rows(list) == 11);
    }
}
