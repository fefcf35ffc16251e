/*
 * Shows one film, looked up by the "filmId" extra, as a list whose header holds the cover, a
 * blurred cover, the score, facts, up to four stills and action buttons, and whose rows are the
 * film's comments. onCreate runs initialize, bindChildren and dataBind in that order; the details
 * callback then fills the header and the first comment page. Later comment pages, pull-to-refresh
 * and results from child screens all go through the shared page, pageTotal and filmComments
 * fields, which the adapter reads. The film field is set only by a successful details load, and
 * the click handlers that read it rely on that.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.app.results.CommentPagingResult;
import com.app.results.FilmCollectResult;
import com.app.results.FilmCollectValidateResult;
import com.app.results.FilmDetailsResult;
import com.base.ActivityFinishEvent;
import com.base.ActivityFinishListener;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.adpter.FilmCommentAdapter;
import com.cinema.entity.FilmComment;
import com.cinema.entity.FilmDetails;
import com.cinema.entity.FilmPhoto;
import com.cinema.services.CommentService;
import com.cinema.services.FilmService;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.DialogUtil;
import com.utils.DisplayMetricsUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.NavBarView;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

// ================================================================================
// <summary>影片详情Activity</summary>
// ================================================================================
public class FilmDetailsActivity extends
                                 BaseActivity
                                 implements
                                 FilmService.OnFilmDetailsGetListener,
                                 AdapterView.OnItemClickListener,
                                 View.OnClickListener,
                                 XListView.IXListViewListener,
                                 RatingBar.OnRatingBarChangeListener,
                                 ActivityFinishListener,
                                 CommentService.OnCommentPagingListener,
                                 FilmService.OnFilmCollectValidateListener {
    /**
     * Request codes for startActivityForResult, matched again in onFinish to tell which child
     * screen returned.
     */
    public static class FilmDetailsResultCode {
        public static int PublishComment = 1;
        public static int CommentDetails = 2;
    }

    /**
     * Layout ids of the four still slots; each slot's position here becomes its view tag, which
     * openFilmPhotoDetails reads back as the photo index.
     */
    private static final int[] FilmPhotoIdArray = new int[]{ R.id.film_details_photo_first, R.id.film_details_photo_second, R.id.film_details_photo_third, R.id.film_details_photo_fourth };
    private Resources resources;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions blurImageOptions;
    private DisplayImageOptions imageOptionsFilmPhoto;
    private ImageLoader imageLoader;
    private String filmId;
    private NavBarView navBarView;
    private ImageView imageFilm;
    private ImageView imageFilmBlur;
    private ImageView buttonFilmVideoPlay;
    private SolidButton buttonFilmBuy;
    private FontTextView textViewFilmScore;
    private RatingBar ratingBarFilm;
    private ImageView buttonFilmCollectIcon;
    private LinearLayout buttonFilmCollect;
    private LinearLayout buttonFilmScorePublish;
    private FontTextView textViewFilmArea;
    private FontTextView textViewFilmCategory;
    private FontTextView textViewFilmWatchTime;
    private FontTextView textViewFilmReleaseDate;
    private FontTextView textViewFilmDirector;
    private FontTextView textViewFilmMainActor;
    private FontTextView textViewFilmIntro;
    private LinearLayout buttonFilmIntro;
    private FontTextView textViewFilmPhotoCount;
    private LinearLayout layoutTipNoComment;
    private FontTextView buttonFilmCommentPublish;
    private LinearLayout layoutFilmPhotoContainer;
    private LinearLayout buttonFilmPhoto;
    private View tipNetError;
    private ProgressBar progressBarLoading;
    private XListView listMain;
    private ImageView iconFilmOpen;
    private Dialog dialogFilmScoreGrade;
    private RatingBar ratingBarFilmScoreGrade;
    private FontTextView textViewFilmScoreGrade;
    private SolidButton buttonFilmScoreGrade;
    private View buttonFilmScoreGradeClose;
    /**
     * Set by onCommentPagingComplete as the comment count over ten, rounded up; stays 0 until the
     * first paging result.
     */
    private int pageTotal;
    /**
     * One-based page of comments last requested; reset to 1 by refresh, publish and login, stepped
     * back when a later page fails.
     */
    private int page = 1;
    private FilmCommentAdapter filmCommentAdapter;
    /**
     * The same list instance is handed to the adapter, so it must be cleared and refilled in
     * place, never reassigned, for notifyDataSetChanged to show the new rows.
     */
    private ArrayList<FilmComment> filmComments = new ArrayList<FilmComment>();
    private FilmService filmService;
    private CommentService commentService;
    private FilmDetails film;
    private String formatterFilmWatchTime;
    private String formatterFilmReleaseDate;
    private String formatterFilmArea;
    /**
     * Filled in bindChildren in the same order as FilmPhotoIdArray, so index i here is the view
     * whose tag is i.
     */
    private ImageView[] imageViewFilmPhotoArray = new ImageView[4];
    /**
     * False while the intro block is collapsed; flipped on each tap of the intro button.
     */
    private boolean filmIntroOpened = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindChildren looks up navbar, list and buy button by id.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_film_details);

        // Must run first: it creates the adapter and the services that bindChildren and dataBind
        // use.
        initialize();
        bindChildren();
        // Last, because the details callback writes into views that bindChildren looked up.
        dataBind();
    }

    // The score dialog is only hidden between uses; its window goes with the screen.
    @Override
    protected void onDestroy() {
        dialogFilmScoreGrade.dismiss();
        super.onDestroy();
    }

    // <summary>初始化</summary>
    private void initialize() {
        // 添加结束事件监听
        AddFinishEvent(this);
        BaseApplication.putActivity(this);
        // 获取路由时传递的参数
        filmId = getIntent().getStringExtra("filmId");

        resources = getResources();
        imageLoader = ImageLoader.getInstance();
        filmService = new FilmService(this);
        commentService = new CommentService(this);
        // Each option set supplies its own placeholder image for the cover, the blurred cover and
        // the stills.
        imageOptions = ImageHelper.getDisplayImageOptions(R.drawable.image_default_film_small);
        blurImageOptions = ImageHelper.getDisplayImageOptions(R.drawable.icon_blur_default);
        imageOptionsFilmPhoto = ImageHelper.getDisplayImageOptions(R.drawable.image_default_film_detail);
        // Area and watch time are used as String.format patterns; the release date string is
        // appended after the date as a plain suffix.
        formatterFilmWatchTime = resources.getString(R.string.text_film_watch_time);
        formatterFilmReleaseDate = resources.getString(R.string.text_film_release_date);
        formatterFilmArea = resources.getString(R.string.text_film_area);
        // Gets the comment service as well as the shared list.
        filmCommentAdapter = new FilmCommentAdapter(this, filmComments, commentService);
    }

    // <summary>绑定子元素</summary>
    @SuppressLint("InflateParams")
    private void bindChildren() {
        int headViewId;
        // Screens wider than 480 pixels get the standard header layout, others the hdpi one; both
        // must define every id looked up below.
        if (DisplayMetricsUtils.getWidth() > 480) {
            headViewId = R.layout.list_header_film_details;
        }
        else {
            headViewId = R.layout.list_header_film_details_hdpi;
        }
        // Inflated with no parent because it only gets a parent when added as the list header.
        ViewGroup headview = (ViewGroup) LayoutInflater.from(this).inflate(headViewId, null);
        imageFilm = (ImageView) headview.findViewById(R.id.film_details_image);
        imageFilmBlur = (ImageView) headview.findViewById(R.id.film_details_image_blur);
        buttonFilmVideoPlay = (ImageView) headview.findViewById(R.id.button_film_video_play);
        buttonFilmVideoPlay.setOnClickListener(this);

        ratingBarFilm = (RatingBar) headview.findViewById(R.id.film_details_ratingbar);
        textViewFilmScore = (FontTextView) headview.findViewById(R.id.film_details_score);
        textViewFilmCategory = (FontTextView) headview.findViewById(R.id.film_details_category);
        textViewFilmArea = (FontTextView) headview.findViewById(R.id.film_details_area);
        textViewFilmWatchTime = (FontTextView) headview.findViewById(R.id.film_details_watch_time);
        textViewFilmReleaseDate = (FontTextView) headview.findViewById(R.id.film_details_release_date);
        textViewFilmDirector = (FontTextView) headview.findViewById(R.id.film_details_director);
        textViewFilmMainActor = (FontTextView) headview.findViewById(R.id.film_details_main_actor);
        textViewFilmIntro = (FontTextView) headview.findViewById(R.id.film_details_intro);
        buttonFilmIntro = (LinearLayout) headview.findViewById(R.id.button_film_intro);
        buttonFilmScorePublish = (LinearLayout) headview.findViewById(R.id.button_film_score_publish);
        buttonFilmScorePublish.setOnClickListener(this);
        buttonFilmCollect = (LinearLayout) headview.findViewById(R.id.button_film_collect);
        buttonFilmCollect.setOnClickListener(this);
        // The collect icon is found by tag rather than id, so the collect button's layout must
        // carry a child tagged "button_icon".
        buttonFilmCollectIcon = (ImageView) buttonFilmCollect.findViewWithTag("button_icon");
        buttonFilmIntro.setOnClickListener(this);
        iconFilmOpen = (ImageView) headview.findViewById(R.id.icon_film_intro_open);
        textViewFilmPhotoCount = (FontTextView) headview.findViewById(R.id.film_details_photo_count);
        layoutTipNoComment = (LinearLayout) headview.findViewById(R.id.tip_no_comment);
        buttonFilmCommentPublish = (FontTextView) headview.findViewById(R.id.button_film_comment_publish);
        buttonFilmCommentPublish.setOnClickListener(this);
        layoutFilmPhotoContainer = (LinearLayout) headview.findViewById(R.id.layout_photo_container);
        // Every still slot starts hidden and tagged with its index; the details callback reveals
        // only as many as there are photos.
        for (int i = 0; i < FilmPhotoIdArray.length; i++) {
            ImageView imageView = (ImageView) headview.findViewById(FilmPhotoIdArray[i]);
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            imageView.setVisibility(View.GONE);
            imageViewFilmPhotoArray[i] = imageView;
        }
        buttonFilmPhoto = (LinearLayout) headview.findViewById(R.id.button_film_photo_grid);
        buttonFilmPhoto.setOnClickListener(this);

        navBarView = (NavBarView) findViewById(R.id.navbar_view);
        progressBarLoading = (ProgressBar) findViewById(R.id.film_details_progress_bar);
        tipNetError = findViewById(R.id.tip_net_error);
        listMain = (XListView) findViewById(R.id.list_film_details);
        listMain.setAdapter(filmCommentAdapter);
        listMain.setPullRefreshEnable(true);
        listMain.setXListViewListener(this);
        // The header has no tag, so onItemClick ignores taps on it.
        listMain.addHeaderView(headview);
        listMain.setOnItemClickListener(this);
        View dialogFilmScoreGradView = LayoutInflater.from(this).inflate(R.layout.dialog_film_score, null);

        // The dialog is built once and reused: the score button shows it, the close and submit
        // buttons hide it, onDestroy dismisses it.
        dialogFilmScoreGrade = DialogUtil.getMenuDialog(this, dialogFilmScoreGradView);
        ratingBarFilmScoreGrade = (RatingBar) dialogFilmScoreGradView.findViewById(R.id.ratingbar_film_score_grade);
        ratingBarFilmScoreGrade.setOnRatingBarChangeListener(this);
        // The bar stays disabled while the dialog is hidden; opening the dialog enables it and
        // both closing paths disable it again.
        ratingBarFilmScoreGrade.setEnabled(false);
        textViewFilmScoreGrade = (FontTextView) dialogFilmScoreGradView.findViewById(R.id.textview_film_score_grade);
        buttonFilmScoreGrade = (SolidButton) dialogFilmScoreGradView.findViewById(R.id.button_film_score_grade);
        buttonFilmScoreGrade.setOnClickListener(this);
        buttonFilmScoreGradeClose = dialogFilmScoreGradView.findViewById(R.id.button_film_score_close);
        buttonFilmScoreGradeClose.setOnClickListener(this);
        // The buy button is outside the header; it gets its listener only when a loaded film is
        // marked hot.
        buttonFilmBuy = (SolidButton) findViewById(R.id.button_film_buy);
    }

    // <summary>数据渲染</summary>
    private void dataBind() {
        // TextUtils.isEmpty covers both null and an empty id.
        if (!TextUtils.isEmpty(filmId)) {
            filmService.filmDetailsGet(filmId, this);
        }
    }

    // <summary>获取影片详情结果</summary>
    @Override
    public void onFilmDetailsGetComplete(FilmDetailsResult filmDetailsResult) {
        // On success the header is filled and the list shown; on failure the list is hidden behind
        // the network error tip. The progress bar is hidden in both cases.
        if (filmDetailsResult.ResultStatus) {
            film = filmDetailsResult.FilmDetails;
            navBarView.setTitle(film.Name);

            imageLoader.displayImage(film.CoverPath, imageFilm, imageOptions, new SimpleImageLoadingListener());
            String blurPath;
            // A missing cover gives an empty blur path instead of calling replace on null.
            if (TextUtils.isEmpty(film.CoverPath)) {
                blurPath = "";
            }
            else {
                // The blurred variant sits next to the cover with ".blur" before the extension,
                // e.g. "posters/a.jpg" becomes "posters/a.blur.jpg"; replace changes every ".jpg"
                // in the path, not just the last.
                blurPath = film.CoverPath.replace(".jpg", ".blur.jpg");
            }
            imageLoader.displayImage(blurPath, imageFilmBlur, blurImageOptions, new SimpleImageLoadingListener());

            // The score is on a ten-point scale and the bar on five stars, so it is halved, e.g.
            // 8.4 shows 4.2 stars; onRatingChanged doubles it back the same way.
            ratingBarFilm.setRating(film.ScoreAmount / 2.0F);
            textViewFilmScore.setText(String.valueOf(film.ScoreAmount));
            textViewFilmCategory.setText(film.CategoryContent);

            textViewFilmArea.setText(String.format(formatterFilmArea, film.Area));
            textViewFilmWatchTime.setText(String.format(formatterFilmWatchTime, film.WatchTime));
            textViewFilmReleaseDate.setText(film.ReleaseDate + formatterFilmReleaseDate);
            textViewFilmDirector.setText(film.Director);
            textViewFilmMainActor.setText(film.MainActor);
            textViewFilmIntro.setText(film.Intro);
            buttonFilmCollectIcon.setImageResource(film.Collected ? R.drawable.icon_collect_enable : R.drawable.icon_collect_disabled);

            // The buy button is visible and clickable only for films the result marks as hot.
            if (filmDetailsResult.IsHot) {
                buttonFilmBuy.setOnClickListener(this);
                buttonFilmBuy.setVisibility(View.VISIBLE);
            }
            else {
                buttonFilmBuy.setVisibility(View.GONE);
            }

            // The play button is shown only when there is a trailer path to pass to the video
            // screen.
            if (!TextUtils.isEmpty(film.TrailerPath)) {
                buttonFilmVideoPlay.setVisibility(View.VISIBLE);
                buttonFilmVideoPlay.setOnClickListener(this);
            }
            else {
                buttonFilmVideoPlay.setVisibility(View.GONE);
            }
            // The count label shows the total photo count, which may be larger than the photos
            // returned; only the first four returned photos are drawn.
            if (filmDetailsResult.FilmPhotoCount > 0) {
                textViewFilmPhotoCount.setText(String.valueOf(filmDetailsResult.FilmPhotoCount));
                for (int i = 0; i < filmDetailsResult.FilmPhotos.size(); i++) {
                    // Stops at the fourth still because imageViewFilmPhotoArray has only four
                    // slots; index 4 would be out of bounds.
                    if (i == 4) {
                        break;
                    }
                    ImageView imageFilmPhoto = imageViewFilmPhotoArray[i];
                    imageFilmPhoto.setVisibility(View.VISIBLE);

                    FilmPhoto filmPhoto = filmDetailsResult.FilmPhotos.get(i);
                    imageLoader.displayImage(filmPhoto.Path, imageFilmPhoto, imageOptionsFilmPhoto, new SimpleImageLoadingListener());
                }
                // The grid button stays visible only when more than four photos exist, e.g. a
                // count of 7 with four photos drawn keeps it visible.
                if (filmDetailsResult.FilmPhotoCount <= 4) {
                    buttonFilmPhoto.setVisibility(View.GONE);
                }
            }
            else {
                layoutFilmPhotoContainer.setVisibility(View.GONE);
            }

            // The details result carries the first comment page, so no separate paging request is
            // made on open.
            bindCommentData(filmDetailsResult.FilmComments, filmDetailsResult.FilmCommentCount);

            listMain.setVisibility(View.VISIBLE);
            tipNetError.setVisibility(View.GONE);
        }
        else {
            T.showShort(this, filmDetailsResult.Message);
            listMain.setVisibility(View.GONE);
            tipNetError.setVisibility(View.VISIBLE);
        }
        progressBarLoading.setVisibility(View.GONE);
    }

    // <summary>ListView ItemClick事件</summary>
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only comment rows carry a ViewHolder tag; the header and any row without a comment are
        // ignored.
        FilmCommentAdapter.ViewHolder viewHolder = (FilmCommentAdapter.ViewHolder) view.getTag();
        if (viewHolder != null) {
            FilmComment filmComment = viewHolder.filmComment;
            if (filmComment != null) {
                Intent intent = new Intent(this, CommentDetailsActivity.class);
                intent.putExtra("filmName", film.Name);
                intent.putExtra("filmComment", filmComment);
                // The returned counts are applied to the matching comment in onFinish under
                // CommentDetails.
                startActivityForResult(intent, FilmDetailsResultCode.CommentDetails);
            }
        }
    }

    // <summary>绑定评论ListView数据</summary>
    private void bindCommentData(ArrayList<FilmComment> filmCommentResults, int commentCount) {
        // Ends any pull-to-refresh animation before the new rows are shown.
        listMain.stopRefresh();

        if (filmCommentResults.size() > 0) {
            // Ten comments fit on one page, so with ten or fewer load-more is switched off.
            if (commentCount <= 10) {
                listMain.setLoadEnable(false, true);
            }
            else {
                listMain.setLoadEnable(true);
            }
            // The first page replaces any rows already shown.
            filmComments.clear();
            filmComments.addAll(filmCommentResults);
            filmCommentAdapter.notifyDataSetChanged();
            layoutTipNoComment.setVisibility(View.GONE);
        }
        else {
            // An empty result shows the no-comment tip but leaves filmComments as it was.
            layoutTipNoComment.setVisibility(View.VISIBLE);
        }
    }

    // <summary>打开影片剧照详情</summary>
    private void openFilmPhotoDetails(View view) {
        // The tag is the Integer set in bindChildren, 0 to 3, so the photo screen opens at the
        // still that was tapped.
        int index = Integer.parseInt(view.getTag().toString());
        Intent intent = new Intent(this, FilmPhotoDetailsActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("filmId", film.Id);
        intent.putExtra("filmName", film.Name);
        startActivity(intent);
    }

    // <summary>OnClick监听</summary>
    @Override
    public void onClick(View view) {
        // The header buttons, still slots, buy button and dialog buttons all share this handler,
        // told apart by view id.
        switch (view.getId()) {
            case R.id.button_film_buy:
                Intent intent = new Intent(this, FilmMatchesActivity.class);
                intent.putExtra("filmId", film.Id);
                intent.putExtra("filmName", film.Name);
                startActivity(intent);
                break;
            // Closing and submitting both disable the bar before hiding, returning it to the state
            // bindChildren left it in.
            case R.id.button_film_score_close:
                ratingBarFilmScoreGrade.setEnabled(false);
                dialogFilmScoreGrade.hide();
                break;
            case R.id.button_film_score_grade:
                T.showShort(this, "评分成功，感谢您的参与");
                ratingBarFilmScoreGrade.setEnabled(false);
                dialogFilmScoreGrade.hide();
                break;
            case R.id.button_film_video_play:
                Intent filmVideoIntent = new Intent(this, FilmVideoActivity.class);
                filmVideoIntent.putExtra("filmName", film.Name);
                filmVideoIntent.putExtra("trailerPath", film.TrailerPath);
                startActivity(filmVideoIntent);
                break;
            case R.id.button_film_score_publish:
                // The rating and its label are reset before showing, so a reopened dialog starts
                // at zero instead of the last choice.
                ratingBarFilmScoreGrade.setRating(0);
                textViewFilmScoreGrade.setText("");
                ratingBarFilmScoreGrade.setEnabled(true);
                dialogFilmScoreGrade.show();
                break;
            case R.id.button_film_collect:
                // Without a login the login screen is opened; its result arrives in onFinish under
                // OnlyLogin, which checks again whether the film is collected.
                if (!UserService.validateLogined(this)) {
                    UserService.startLoginActivity(this);
                    T.showShort(this, "登陆后才能收藏电影");
                    return;
                }
                // The icon follows the Collected flag in the reply, and a FILM_COLLECT_CHANGE
                // broadcast carries the film id and new state to any screen listening for it.
                filmService.filmCollect(filmId, new FilmService.OnFilmCollectListener() {
                    @Override
                    public void onFilmCollectComplete(FilmCollectResult result) {
                        if (result.ResultStatus) {
                            buttonFilmCollectIcon.setImageResource(result.Collected ? R.drawable.icon_collect_enable : R.drawable.icon_collect_disabled);
                            Intent filmListIntent = new Intent("FILM_COLLECT_CHANGE");
                            filmListIntent.putExtra("filmId", film.Id);
                            filmListIntent.putExtra("collected", result.Collected);
                            sendBroadcast(filmListIntent);
                        }
                        // The reply message is shown whether the request succeeded or not.
                        T.showShort(FilmDetailsActivity.this, result.Message);
                    }
                });
                break;
            case R.id.button_film_intro:
                // Expanding lifts director, actor and intro to 100 lines; collapsing returns them
                // to 1, 1 and 3 lines and flips the arrow back.
                if (!filmIntroOpened) {
                    textViewFilmDirector.setMaxLines(100);
                    textViewFilmMainActor.setMaxLines(100);
                    textViewFilmIntro.setMaxLines(100);
                    iconFilmOpen.setImageResource(R.drawable.icon_arrow_up);
                }
                else {
                    textViewFilmDirector.setMaxLines(1);
                    textViewFilmMainActor.setMaxLines(1);
                    textViewFilmIntro.setMaxLines(3);
                    iconFilmOpen.setImageResource(R.drawable.icon_arrow_down);
                }
                filmIntroOpened = !filmIntroOpened;
                break;
            // All four still slots share one handler; the tag, not the id, tells which photo was
            // tapped.
            case R.id.film_details_photo_first:
                openFilmPhotoDetails(view);
                break;
            case R.id.film_details_photo_second:
                openFilmPhotoDetails(view);
                break;
            case R.id.film_details_photo_third:
                openFilmPhotoDetails(view);
                break;
            case R.id.film_details_photo_fourth:
                openFilmPhotoDetails(view);
                break;
            case R.id.button_film_photo_grid:
                Intent photoIntent = new Intent();
                // Passes filmId from the intent, while the other screens get film.Id from the
                // loaded details.
                photoIntent.putExtra("filmId", filmId);
                photoIntent.putExtra("filmName", film.Name);
                photoIntent.setClass(this, FilmPhotoActivity.class);
                startActivity(photoIntent);
                break;
            case R.id.button_film_comment_publish:
                // Commenting also needs a login; the login result goes through onFinish like the
                // collect button's.
                if (!UserService.validateLogined(this)) {
                    UserService.startLoginActivity(this);
                    T.showShort(this, "登陆后发表评论");
                    return;
                }
                Intent filmCommentIntent = new Intent(this, CommentPublishActivity.class);
                filmCommentIntent.putExtra("filmId", filmId);
                filmCommentIntent.putExtra("filmName", film.Name);
                // A RESULT_OK from the publish screen makes onFinish reload the first page so the
                // new comment appears.
                startActivityForResult(filmCommentIntent, FilmDetailsResultCode.PublishComment);
                break;
        }
    }

    // <summary>下拉刷新</summary>
    @Override
    public void onRefresh() {
        // With page at 1, onCommentPagingComplete clears the list before appending, so a refresh
        // replaces the rows.
        page = 1;
        commentService.commentPaging(filmId, page, this);
    }

    // <summary>加载更多</summary>
    @Override
    public void onLoadMore() {
        // No request once the last known page is reached, e.g. with pageTotal 3 and page 3; while
        // pageTotal is still 0 after opening, page 1 differs from it and page 2 is requested.
        if (page != pageTotal) {
            page++;
            commentService.commentPaging(filmId, page, this);
        }
    }

    // <summary>Rating Change事件监听</summary>
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The chosen stars are doubled to the ten-point scale, e.g. 3.5 stars shows "7.0 分"; the
        // rating argument and the bar's own value are the same.
        float filmScore = ratingBar.getRating() * 2;
        textViewFilmScoreGrade.setText(String.valueOf(filmScore) + " 分");
    }

    // <summary>结束事件</summary>
    @Override
    public void onFinish(ActivityFinishEvent finishEvent) {
        // After a comment is published the first page is fetched again, replacing the shown rows.
        if (finishEvent.requestCode == FilmDetailsResultCode.PublishComment && finishEvent.resultCode == RESULT_OK) {
            page = 1;
            commentService.commentPaging(filmId, page, this);
        }
        else {
            if (finishEvent.requestCode == FilmDetailsResultCode.CommentDetails && finishEvent.resultCode == RESULT_OK) {
                // Extras missing from the returned intent fall back to 0 and false.
                String commentId = finishEvent.data.getStringExtra("commentId");
                int agreeCount = finishEvent.data.getIntExtra("agreeCount", 0);
                int followCount = finishEvent.data.getIntExtra("followCount", 0);
                boolean hasAgreed = finishEvent.data.getBooleanExtra("hasAgreed", false);

                // Every row whose id matches gets the new counts; the rows are patched in place
                // with no request.
                for (FilmComment comment : filmComments) {
                    if (comment.Id.equals(commentId)) {
                        comment.AgreeCount = agreeCount;
                        comment.FollowCount = followCount;
                        comment.HasAgreed = hasAgreed;
                    }
                }
                filmCommentAdapter.notifyDataSetChanged();
            }

            // After a login both the comments and the collect state are fetched again for the now
            // logged-in user.
            if (finishEvent.requestCode == UserService.IdentityRequestCode.OnlyLogin && finishEvent.resultCode == RESULT_OK) {
                // 重新加载评论并验证影片是否已收藏
                page = 1;
                commentService.commentPaging(filmId, page, this);
                filmService.filmCollectValidate(filmId, this);
            }
        }
    }

    // <summary>获取评论分页结果</summary>
    @Override
    public void onCommentPagingComplete(CommentPagingResult result) {
        if (result.ResultStatus) {
            // Ten comments per page, rounded up: 23 comments give 3 pages, 10 give 1, 0 give 0.
            pageTotal = (int) Math.ceil(result.CommentCount / 10.0);
            // A first page turns load-more back on and clears the old rows, so this result
            // replaces rather than appends.
            if (page == 1) {
                listMain.setLoadEnable(true);
                filmComments.clear();
            }
            // On the last page load-more is turned off, e.g. page 3 of 3.
            if (page >= pageTotal) {
                listMain.setLoadEnable(false);
            }
            // Ten or fewer comments fit on one page, so load-more is turned off again.
            if (result.CommentCount <= 10) {
                listMain.setLoadEnable(false, true);
            }
            filmComments.addAll(result.FilmComments);
            filmCommentAdapter.notifyDataSetChanged();
            // The no-comment tip is hidden when comments exist but is not shown again here when
            // the count is zero.
            if (result.CommentCount > 0) {
                layoutTipNoComment.setVisibility(View.GONE);
            }
        }
        else {
            // A failed next page is asked for again by the next load-more.
            if (page > 1) {
                page--;
            }
            tipNetError.setVisibility(View.VISIBLE);
            T.showShort(this, result.Message);
        }

        // Both list animations are stopped whatever the outcome, since this result may answer
        // either a refresh or a load-more.
        listMain.stopRefresh();
        listMain.stopLoadMore();
    }

    // <summary>验证影片是否已收藏结果</summary>
    @Override
    public void onFilmCollectValidateComplete(FilmCollectValidateResult result) {
        // On failure the icon keeps its previous state.
        if (result.ResultStatus) {
            buttonFilmCollectIcon.setImageResource(result.Collected ? R.drawable.icon_collect_enable : R.drawable.icon_collect_disabled);
        }
    }
}
