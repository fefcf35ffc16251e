/*
 * Robolectric tests drive the film details screen against the stub server, which setUp resets
 * before opening FILM1 and finding its comment list. Each test taps views and then polls with
 * until for the asynchronous work: image loads, comment pages and reloads after a login.
 * Assertions therefore run only after the stubbed responses have landed. loginAsked completes the
 * login screen that the last tap started and hands its result back, so it only works right after a
 * tap that required a login. Screens reached from details (full comment list, publish, trailer,
 * still grid and pager) are started from the intents that details recorded, so each one runs on
 * the extras details actually sent.
 */
package com.cinema.activity;

import static com.cinema.testing.FilmSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cinema.entity.FilmComment;
import com.cinema.stub.StubServer;
import com.cinema.testing.HeldRequest;
import com.cinema.testing.MallSteps;
import com.cinema.testing.StubTest;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilmDetailsActivityTest extends StubTest {
    /**
     * The screen under test. Some tests reassign it to another film, but list always stays the
     * FILM1 comment list found in setUp.
     */
    FilmDetailsActivity details;
    ListView list;

    @Before
    public void setUp() {
        // Reset before the screen opens, so seeded comments, collections and agrees start the same
        // in every test and the first page loads from them.
        StubServer.reset();
        details = details(FILM1);
        list = (ListView) details.findViewById(R.id.list_film_details);
    }

    /** Logs in on the login screen the last tap opened. */
    void loginAsked() {
        // getNextStartedActivityForResult consumes the recorded start, so each call needs its own
        // fresh tap that opened the login screen.
        Intent login = shadowOf(details).getNextStartedActivityForResult().intent;
        // Delivers the login screen's own result code to details, which triggers the reloads that
        // callers then wait for.
        shadowOf(details).receiveResult(login, shadowOf(MallSteps.login(login)).getResultCode(), null);
    }

    @Test
    public void detailsShowTheFilmStillsAndFirstCommentPage() {
        assertEquals("星际远航", title(details));
        // texts joins the listed views' texts with |, in order, so one string covers all six
        // fields.
        assertEquals("8.6|科幻 / 冒险|地区：美国|片长：136分钟|J. 摩根|6", texts(details, R.id.film_details_score, R.id.film_details_category,
                R.id.film_details_area, R.id.film_details_watch_time, R.id.film_details_director, R.id.film_details_photo_count));
        // The release date is matched only by its yyyy-MM-dd shape, followed by the start of the
        // intro.
        assertTrue(texts(details, R.id.film_details_release_date, R.id.film_details_intro).matches("\\d{4}-\\d\\d-\\d\\d上映\\|近未来.*"));
        // cover and blurred cover (*.blur.jpg) replace their placeholders once loaded
        until(() -> res(details.findViewById(R.id.film_details_image)) != R.drawable.image_default_film_small
                && res(details.findViewById(R.id.film_details_image_blur)) != R.drawable.icon_blur_default);
        assertEquals(View.VISIBLE, details.findViewById(R.id.film_details_photo_fourth).getVisibility());
        // Ten rows are one page; FILM1's eleventh comment only arrives with page two.
        assertEquals(10, rows(list));
        assertEquals("特效震撼，IMAX厅值得一看！", text(row(list, 0), R.id.comment_content));
        TextView intro = (TextView) details.findViewById(R.id.film_details_intro);
        // The intro toggle switches between 100 and 3 max lines, so two taps return it to the
        // collapsed state.
        tap(details, R.id.button_film_intro);
        assertEquals(100, intro.getMaxLines());
        tap(details, R.id.button_film_intro);
        assertEquals(3, intro.getMaxLines());
        tap(details, R.id.button_film_buy);
        // Buying starts the next screen with the film id under the filmId extra.
        assertEquals(FILM1, started(details).getStringExtra("filmId"));
        // an upcoming film: no buy button, one still and no grid
        details = details(FILM4);
        assertEquals(View.GONE, details.findViewById(R.id.button_film_buy).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.button_film_photo_grid).getVisibility());
    }

    @Test
    public void ratingDialogTakesAScoreAndThanks() {
        // The rating bar's stars map to a ten-point score: 3.5 stars shows 7.0, that is, stars
        // times two.
        tap(details, R.id.button_film_score_publish);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar_film_score_grade)).setRating(3.5f);
        assertEquals("7.0 分", text(dialog.getWindow().getDecorView(), R.id.textview_film_score_grade));
        // Submitting shows a thanks toast and dismisses the dialog.
        dialog.findViewById(R.id.button_film_score_grade).performClick();
        assertEquals("评分成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void collectAsksForALoginThenValidatesAndTogglesBack() {
        details = details(FILM4);
        // The icon is found by its tag inside the button, so res can poll its drawable.
        View icon = details.findViewById(R.id.button_film_collect).findViewWithTag("button_icon");
        // While logged out the tap only toasts and asks for a login; no collect is sent.
        tap(details, R.id.button_film_collect);
        assertEquals("登陆后才能收藏电影", ShadowToast.getTextOfLatestToast());
        loginAsked();
        // FilmCollectValidate: the seed user already wants to see this film
        until(() -> res(icon) == R.drawable.icon_collect_enable);
        tap(details, R.id.button_film_collect);
        until(() -> res(icon) == R.drawable.icon_collect_disabled);
        assertEquals("已取消想看", ShadowToast.getTextOfLatestToast());
        // collected(FILM4) must agree with the icon after each toggle, not just the drawable.
        assertFalse(collected(FILM4));
        tap(details, R.id.button_film_collect);
        until(() -> res(icon) == R.drawable.icon_collect_enable);
        assertTrue(collected(FILM4));
    }

    @Test
    public void commentsPageByTenAndLoadMoreStopsOnTheLastPage() {
        // FILM1 has 11 comments: page one shows 10 with a load-more footer, and page two adds 1
        // and switches the footer to all-loaded.
        assertEquals("查看更多", footerText(list));
        footer(list).performClick();
        until(() -> rows(list) == 11);
        assertEquals("已全部加载", footerText(list));
        // Clicking the exhausted footer again changes nothing.
        footer(list).performClick();
        assertEquals("已全部加载", footerText(list));
        // Pulling to refresh reloads only page one, dropping back to 10 rows and restoring the
        // load-more footer.
        pull(list);
        until(() -> rows(list) == 10);
        assertEquals("查看更多", footerText(list));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainOnTheNextOne() {
        // The full comment list screen must behave like the details list, so both are checked in
        // the same loop.
        CommentListActivity all = start(CommentListActivity.class, new Intent().putExtra("filmId", FILM1));
        ListView allList = (ListView) all.findViewById(R.id.list_comment);
        until(() -> rows(allList) == 10);
        for (ListView l : new ListView[] {list, allList}) {
            // The page-two request is held and then released with true, which makes that load
            // fail. The footer must offer load-more again, and the retry must still ask for page
            // two, giving 11 rows.
            HeldRequest page2 = new HeldRequest("/Comment/CommentPaging");
            footer(l).performClick();
            page2.release(true);
            assertEquals("查看更多", footerText(l));
            footer(l).performClick();
            until(() -> rows(l) == 11);
        }
    }

    @Test
    public void agreeNeedsALoginAndTogglesBack() {
        // Agreeing while logged out toasts and opens the login screen instead of sending the
        // agree.
        row(list, 0).findViewById(R.id.button_comment_agree).performClick();
        assertEquals("请先登陆后再操作", ShadowToast.getTextOfLatestToast());
        loginAsked();
        // page 1 reloads with the user's agrees: the seed user agreed to cm01
        until(() -> ((FilmComment) item(list, 0)).HasAgreed);
        View row = row(list, 0), agree = row.findViewById(R.id.button_comment_agree);
        // The seed user already agreed to cm01, so the first click withdraws it (count 1 to 0,
        // default icon) and the second agrees again (0 to 1).
        agree.performClick();
        until(() -> "0".equals(text(row, R.id.comment_agree_count)));
        assertEquals(R.drawable.icon_agree_default, res(row.findViewById(R.id.comment_agree_icon)));
        agree.performClick();
        until(() -> "1".equals(text(row, R.id.comment_agree_count)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishedCommentShowsOnTheReloadedFirstPage() {
        // Already logged in, so the publish tap opens the editor directly rather than the login
        // screen.
        MallSteps.login();
        tap(details, R.id.button_film_comment_publish);
        Intent publish = shadowOf(details).getNextStartedActivityForResult().intent;
        CommentPublishActivity p = start(CommentPublishActivity.class, publish);
        ((EditText) p.findViewById(R.id.comment_publish_content)).setText("第二遍看\n还是很感动");
        // The counter reads 120 for this ten-character text, the newline included.
        assertEquals("120", text(p, R.id.comment_publish_counter));
        tap(p, R.id.button_submit);
        until(p::isFinishing);
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
        // Handing the editor's result back to details makes it reload page one.
        shadowOf(details).receiveResult(publish, shadowOf(p).getResultCode(), null);
        // The published content comes back without its newline, so the new first row shows the two
        // lines joined.
        until(() -> ((FilmComment) item(list, 0)).Content.equals("第二遍看还是很感动"));
        FilmComment mine = item(list, 0);
        assertEquals("影迷小王", mine.NickName);
        assertTrue(mine.AvatarPath.endsWith("/img/avatar1.png"));
        // With the new comment FILM1 has 12, so page two brings the list to 12 rows.
        footer(list).performClick();
        until(() -> rows(list) == 12);
    }

    @Test
    public void trailerPageLoadsAndItsVideoGoesFullScreen() throws Exception {
        tap(details, R.id.button_film_video_play);
        Intent intent = started(details);
        // The video screen runs on the exact intent details started, including its trailerPath
        // extra.
        FilmVideoActivity video = start(FilmVideoActivity.class, intent);
        assertEquals("星际远航", title(video));
        WebView web = (WebView) video.findViewById(R.id.film_video_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view loads the trailerPath extra as given, unchanged.
        assertEquals(intent.getStringExtra("trailerPath"), url);
        // The URL is actually fetched, to check that it serves a page containing a video element.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<video"));
        }
        // the page's video asks for full screen through the two-argument callback; back leaves it, then the screen
        View player = new View(video);
        // Calling the chrome client's onShowCustomView directly simulates the page's video asking
        // for full screen.
        shadowOf(web).getWebChromeClient().onShowCustomView(player, (CustomViewCallback) () -> { });
        FrameLayout full = (FrameLayout) video.findViewById(R.id.fullscreen_custom_content);
        // Full screen puts the player in the fullscreen container and forces landscape. The first
        // back removes it and restores portrait, and only the second back finishes.
        assertSame(player, full.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        video.onBackPressed();
        assertEquals(0, full.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void stillsShowInAGridAndASwipePager() {
        // a thumbnail opens the pager, which fetches the stills itself
        tap(details, R.id.film_details_photo_second);
        FilmPhotoDetailsActivity pager = start(FilmPhotoDetailsActivity.class, started(details));
        until(() -> "2 / 6".equals(text(pager, R.id.text_photo_counter)));
        // the grid shows the *.mid.jpg stills; a tap opens the pager at that still
        tap(details, R.id.button_film_photo_grid);
        FilmPhotoActivity grid = start(FilmPhotoActivity.class, started(details));
        GridView cells = (GridView) grid.findViewById(R.id.grid_film_photo);
        until(() -> cells.getAdapter().getCount() == 6);
        // getView is called directly to obtain a cell, whose image must leave the empty
        // placeholder once its still loads.
        View cell = cells.getAdapter().getView(0, null, cells);
        until(() -> res(cell.findViewById(R.id.image_film_photo)) != R.drawable.icon_image_empty_black);
        // Clicking position 2 opens the pager at the third still (3 / 6); moving to item 5 gives 6
        // / 6.
        cells.performItemClick(cells.getAdapter().getView(2, null, cells), 2, 2);
        FilmPhotoDetailsActivity swipe = start(FilmPhotoDetailsActivity.class, started(grid));
        assertEquals("星际远航|3 / 6", texts(swipe, R.id.navbar_title, R.id.text_photo_counter));
        ((ViewPager) swipe.findViewById(R.id.viewpager_film_photo)).setCurrentItem(5);
        assertEquals("6 / 6", text(swipe, R.id.text_photo_counter));
    }
}
