/*
 * Binds a list of FilmBasic entries to rows showing cover, name, score, director, main actor,
 * release date and one action button, and handles taps on that button. The fragment's getIsHot()
 * sets the button's role both when a row is bound and when it is tapped. In hot mode a tap opens
 * FilmMatchesActivity for the film; otherwise it sends a collect request through FilmService. Each
 * button carries its film as its tag, so the click path reads the film from the tapped view rather
 * than from a position.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.results.FilmCollectResult;
import com.cinema.activity.FilmMatchesActivity;
import com.cinema.activity.R;
import com.cinema.entity.FilmBasic;
import com.cinema.fragment.FragmentFilm;
import com.cinema.services.FilmService;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;
import com.utils.T;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

@SuppressLint("InflateParams")
public class FilmNormalListAdapter extends BaseAdapter implements View.OnClickListener {

    private FragmentFilm fragmentFilm;
    private FilmService filmService;
    private Activity activity;
    /**
     * Scratch reference to the holder of the row being bound in getView; each row keeps its own
     * holder as its view tag, so this field only matters during a getView call.
     */
    private FilmViewHolder viewHolder;
    private DisplayImageOptions displayImageOptions;
    private ArrayList<FilmBasic> films;
    /**
     * True while a collect request is outstanding; filmCollect returns early while it is set, and
     * the request's callback clears it whether or not the request succeeded.
     */
    private boolean filmCollectProcessing;

    /**
     * Label strings are read from resources once in the constructor, so getView does no resource
     * lookups per row.
     */
    private String textNoInfo;
    private String textNoScore;
    private String textScoreUnit;
    private String textFilmBuy;
    private String textFilmCollect;
    private String textFilmUnCollect;
    private String textFilmTextReleaseDate;

    public FilmNormalListAdapter(Activity activity, FragmentFilm fragmentFilm,
            FilmService filmService, ArrayList<FilmBasic> films, boolean isHot) {

        this.activity = activity;
        this.filmService = filmService;
        this.fragmentFilm = fragmentFilm;
        this.films = films;
        displayImageOptions = ImageHelper
                .getDisplayImageOptions(R.drawable.image_default_film_small);
        Resources resources = activity.getResources();
        textNoInfo = resources.getString(R.string.text_no_info);
        textNoScore = resources.getString(R.string.text_no_score);
        textScoreUnit = resources.getString(R.string.text_score_unit);
        textFilmBuy = resources.getString(R.string.text_film_buy);
        textFilmCollect = resources.getString(R.string.text_film_collect);
        textFilmUnCollect = resources.getString(R.string.text_film_uncollect);
        textFilmTextReleaseDate = resources
                .getString(R.string.text_film_release_date);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return films == null ? 0 : films.size();
    }

    @Override
    public Object getItem(int position) {
        if (films == null || films.size() == 0) {
            return null;
        } else {
            return films.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilmBasic film = films.get(position);
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.film_normal_list_item, null);
            viewHolder = new FilmViewHolder();
            viewHolder.filmImage = (ImageView) convertView
                    .findViewById(R.id.film_image);
            viewHolder.filmName = (FontTextView) convertView
                    .findViewById(R.id.film_name);
            viewHolder.filmScore = (FontTextView) convertView
                    .findViewById(R.id.film_score);
            viewHolder.filmDirector = (FontTextView) convertView
                    .findViewById(R.id.film_director);
            viewHolder.filmMainActor = (FontTextView) convertView
                    .findViewById(R.id.film_main_actor);
            viewHolder.filmButton = (SolidButton) convertView
                    .findViewById(R.id.film_button);
            viewHolder.filmReleaseDate = (FontTextView) convertView
                    .findViewById(R.id.film_release_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FilmViewHolder) convertView.getTag();
        }

        // Every view below is set on each call, including the empty cases, so a recycled row never
        // keeps text from the film it showed before.
        viewHolder.film = film;
        ImageLoader
                .getInstance()
                .displayImage(film.CoverPath, viewHolder.filmImage,
                        displayImageOptions, new SimpleImageLoadingListener());

        viewHolder.filmName.setText(film.Name);

        String filmScore;
        // A score of zero counts as no score and shows textNoScore; any other value shows its
        // string form followed by textScoreUnit.
        if (film.ScoreAmount == 0) {
            filmScore = textNoScore;
        } else {
            filmScore = String.valueOf(film.ScoreAmount) + textScoreUnit;
        }
        viewHolder.filmScore.setText(filmScore);

        String filmDirector;
        // A null or empty director, and likewise a null or empty main actor, falls back to
        // textNoInfo.
        if (TextUtils.isEmpty(film.Director)) {
            filmDirector = textNoInfo;
        } else {
            filmDirector = film.Director;
        }
        viewHolder.filmDirector.setText(filmDirector);

        String filmMainActor;

        if (TextUtils.isEmpty(film.MainActor)) {
            filmMainActor = textNoInfo;
        } else {
            filmMainActor = film.MainActor;
        }

        viewHolder.filmMainActor.setText(filmMainActor);

        // Hot mode always shows the buy label. In the other mode a Collected value of 1 shows the
        // uncollect label, and any other value shows the collect label.
        if (fragmentFilm.getIsHot()) {
            viewHolder.filmButton.setText(textFilmBuy);
            viewHolder.filmReleaseDate.setText("");
        } else {
            String filmBtnText = film.Collected == 1 ? textFilmUnCollect
                    : textFilmCollect;
            viewHolder.filmButton.setText(filmBtnText);
        }

        // The release date line is settled here for both modes: a non-empty ReleaseDate is shown
        // with textFilmTextReleaseDate appended, and otherwise the line is cleared.
        if (TextUtils.isEmpty(film.ReleaseDate)) {
            viewHolder.filmReleaseDate.setText("");
        } else {
            viewHolder.filmReleaseDate.setText(film.ReleaseDate
                    + textFilmTextReleaseDate);
        }

        // The tag is replaced on every bind, so a tap on a recycled row acts on the film now shown
        // and not on the one bound earlier.
        viewHolder.filmButton.setTag(film);
        viewHolder.filmButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        FilmBasic film;
        switch (view.getId()) {
        case R.id.film_button:
            // The mode is read again at tap time, so a tap follows the fragment's current mode
            // even if the row was bound under the other one.
            if (fragmentFilm.getIsHot()) {
                film = (FilmBasic) view.getTag();
                if (film != null) {
                    Intent intent = new Intent(activity,
                            FilmMatchesActivity.class);
                    // FilmMatchesActivity receives the film's Id under "filmId" and its Name under
                    // "filmName".
                    intent.putExtra("filmId", film.Id);
                    intent.putExtra("filmName", film.Name);
                    activity.startActivity(intent);
                }
            } else {
                filmCollect(view);
            }

            break;

        default:
            break;
        }
    }

    /**
     * Sends a collect request for the film tagged on the tapped view. That view must be the
     * SolidButton, because the callback casts it to update its label.
     */
    private void filmCollect(final View view) {
        // Nothing happens unless UserService.validateGotoLogin returns true, and a further tap
        // while a request is outstanding is ignored.
        if (UserService.validateGotoLogin(activity)) {
            if (filmCollectProcessing) {
                return;
            }

            FilmBasic film = (FilmBasic) view.getTag();
            if (film != null) {
                final String filmId = film.Id;
                filmService.filmCollect(filmId,
                        new FilmService.OnFilmCollectListener() {
                            @Override
                            public void onFilmCollectComplete(
                                    FilmCollectResult result) {
                                // Only a successful result updates the fragment's stored collect
                                // state for filmId and switches the button label to match
                                // result.Collected; a failure leaves both unchanged.
                                if (result.ResultStatus) {
                                    fragmentFilm.upadateFilmCollectStatus(
                                            filmId, result.Collected);
                                    SolidButton button = (SolidButton) view;
                                    button.setText(result.Collected ? textFilmUnCollect
                                            : textFilmCollect);
                                }
                                filmCollectProcessing = false;
                                T.showShort(activity, result.Message);
                            }
                        });

                filmCollectProcessing = true;
            }
        }
    }

    /**
     * Per-row cache of child views; film holds the FilmBasic the row currently displays.
     */
    public static class FilmViewHolder {
        public FilmBasic film;
        ImageView filmImage;
        FontTextView filmName;
        FontTextView filmScore;
        FontTextView filmDirector;
        FontTextView filmMainActor;
        FontTextView filmReleaseDate;
        SolidButton filmButton;
    }

}
