/*
 * Wraps the film endpoints of a remote service as asynchronous calls that report through
 * per-operation listener interfaces. Each method fills a HashMap of form fields and posts it
 * through the shared DataLoader. The callback parses an HTTP 200 body with FastJsonUtil into the
 * matching result type. Any other status produces a locally built failure result. The listing,
 * details and showtime queries add the id of the current cinema from CinemaService, read from the
 * stored Context at the moment of each call. The film listing call is the one exception on
 * failure: it shows a toast instead of filling in the result.
 */
package com.cinema.services;

import android.content.Context;

import com.app.results.FilmCollectResult;
import com.app.results.FilmCollectSelectResult;
import com.app.results.FilmCollectValidateResult;
import com.app.results.FilmDetailsResult;
import com.app.results.FilmMatcheDetailsResult;
import com.app.results.FilmMatcheSelectResult;
import com.app.results.FilmPhotoSelectResult;
import com.app.results.FilmSelectResult;
import com.cinema.activity.R;
import com.cinema.entity.Cinema;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;
import com.utils.T;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class FilmService
{
    /**
     * Prefix joined with each path constant below to form the full request URL for that operation.
     */
    private final static String host = "http://cinema.example:2333/";
    private final static String UrlFilmSelect = "/Film/FilmSelect";
    private final static String UrlFilmDetailsGet = "/Film/FilmDetailsGet";
    private final static String UrlFilmCollect = "/Film/FilmCollect";
    private final static String UrlFilmCollectValidate = "/Film/FilmCollectValidate";
    private final static String UrlFilmPhotoSelect = "/Film/FilmPhotoSelect";
    private final static String UrlFilmCollectSelect = "/Film/FilmCollectSelect";
    private final static String UrlFilmMatcheSelect = "/Film/FilmMatcheSelect";
    private final static String UrlFilmMatcheDetailsGet = "/Film/FilmMatcheDetailsGet";
    private DataLoader dataLoader;
    /**
     * Kept for two uses: looking up the current cinema through CinemaService and showing the
     * failure toast in filmSelect.
     */
    private Context context;

    public FilmService(Context context)
    {
        this.context = context;
        this.dataLoader = new DataLoader(context);
    }

    public void filmSelect(final OnFilmSelectListener onFilmSelectListener)
    {
        // The cinema is looked up anew on every call, so switching the current cinema affects the
        // next request without rebuilding the service.
        Cinema cinema = CinemaService.getCurrentCinema(context);
        // With no current cinema the field is still sent, as an empty string, so the request
        // always carries a cinemaId key.
        String temp = cinema == null ? "" : cinema.Id;
        HashMap<String, Object> params = new HashMap<>();
        params.put("cinemaId", temp);
        dataLoader.formPost(host + UrlFilmSelect, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmSelectResult result = null;
                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    result = FastJsonUtil.parseObject(requestResult.Content, FilmSelectResult.class);
                else
                {
                    // Unlike the other methods here, this failure branch sets neither Message nor
                    // ResultStatus; the result keeps whatever defaults FilmSelectResult has, and
                    // the user is told through the toast instead.
                    result = new FilmSelectResult();
                    T.showShort(context, R.string.net_error_tip);
                }

                // The listener receives a result on both branches, so callers must pass a non-null
                // listener.
                onFilmSelectListener.onFilmSelectComplete(result);
            }
        });
    }

    public interface OnFilmSelectListener
    {
        void onFilmSelectComplete(FilmSelectResult filmSelectResult);
    }

    public void filmDetailsGet(String filmId, final OnFilmDetailsGetListener onFilmDetailsGetListener)
    {
        Cinema cinema = CinemaService.getCurrentCinema(context);
        String temp = cinema == null ? "" : cinema.Id;
        // The braces below only group the two puts into a plain block; the map holds filmId and
        // cinemaId, with cinemaId empty when no cinema is selected.
        HashMap<String, Object> params = new HashMap<>();
        {
            params.put("filmId", filmId);
            params.put("cinemaId", temp);
        }
        dataLoader.formPost(host + UrlFilmDetailsGet, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmDetailsResult filmDetailsResult = null;
                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    filmDetailsResult = FastJsonUtil.parseObject(requestResult.Content, FilmDetailsResult.class);
                else
                {
                    filmDetailsResult = new FilmDetailsResult();
                    filmDetailsResult.Message = "影片详情读取失败，请检查网络";
                    filmDetailsResult.ResultStatus = false;
                }
                onFilmDetailsGetListener.onFilmDetailsGetComplete(filmDetailsResult);
            }
        });
    }

    public interface OnFilmDetailsGetListener
    {
        void onFilmDetailsGetComplete(FilmDetailsResult filmDetailsResult);
    }


    /**
     * Sends only the film id; unlike the listing and details calls it does not add the current
     * cinema.
     */
    public void filmCollect(String filmId, final OnFilmCollectListener onFilmCollectListener)
    {
        HashMap<String, Object> params = new HashMap<>();
        {
            params.put("filmId", filmId);
        }
        dataLoader.formPost(host + UrlFilmCollect, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmCollectResult filmCollectResult = null;
                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    filmCollectResult = FastJsonUtil.parseObject(requestResult.Content, FilmCollectResult.class);
                else
                {
                    filmCollectResult = new FilmCollectResult();
                    filmCollectResult.Message = "影评收藏失败，请检查网络";
                    filmCollectResult.ResultStatus = false;
                }
                onFilmCollectListener.onFilmCollectComplete(filmCollectResult);
            }
        });
    }

    public interface OnFilmCollectListener
    {
        void onFilmCollectComplete(FilmCollectResult filmCollectResult);
    }

    /**
     * Same request shape as filmCollect but against the validate endpoint; on a failed status the
     * listener receives a result with ResultStatus false and the read-failure message.
     */
    public void filmCollectValidate(String filmId, final OnFilmCollectValidateListener onFilmCollectValidateListener)
    {
        HashMap<String, Object> params = new HashMap<>();
        {
            params.put("filmId", filmId);
        }
        dataLoader.formPost(host + UrlFilmCollectValidate, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmCollectValidateResult collectValidateResult = null;
                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    collectValidateResult = FastJsonUtil.parseObject(requestResult.Content, FilmCollectValidateResult.class);
                else
                {
                    collectValidateResult = new FilmCollectValidateResult();
                    collectValidateResult.Message = "影片收藏信息读取失败，请检查网络";
                    collectValidateResult.ResultStatus = false;
                }
                onFilmCollectValidateListener.onFilmCollectValidateComplete(collectValidateResult);
            }
        });
    }

    public interface OnFilmCollectValidateListener
    {
        void onFilmCollectValidateComplete(FilmCollectValidateResult collectValidateResult);
    }

    /**
     * Requests the photos for one film by filmId alone; the listener interface name lacks the On
     * prefix used by the other listeners in this class.
     */
    public void filmPhotoSelect(String filmId, final FilmPhotoSelectListener filmPhotoSelectListener)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("filmId", filmId);

        dataLoader.formPost(host + UrlFilmPhotoSelect, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmPhotoSelectResult filmPhotoSelectResult = null;

                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    filmPhotoSelectResult = FastJsonUtil.parseObject(requestResult.Content, FilmPhotoSelectResult.class);
                else
                {
                    filmPhotoSelectResult = new FilmPhotoSelectResult();
                    filmPhotoSelectResult.Message = "影片剧照读取失败，请检查网络";
                    filmPhotoSelectResult.ResultStatus = false;
                }

                filmPhotoSelectListener.filmPhotoSelectComplete(filmPhotoSelectResult);
            }
        });
    }

    public interface FilmPhotoSelectListener
    {
        void filmPhotoSelectComplete(FilmPhotoSelectResult filmPhotoSelectResult);
    }

    public void filmCollectSelect(final OnFilmCollectSelectListener listener)
    {
        // Passes null instead of a parameter map, so the request carries no form fields of its own
        // and the filmId and cinemaId keys used elsewhere are absent.
        dataLoader.formPost(host + UrlFilmCollectSelect, null, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmCollectSelectResult filmCollectSelectResult = null;

                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    filmCollectSelectResult = FastJsonUtil.parseObject(requestResult.Content, FilmCollectSelectResult.class);
                else
                {
                    filmCollectSelectResult = new FilmCollectSelectResult();
                    filmCollectSelectResult.Message = "影片收藏信息读取失败，请检查网络";
                    filmCollectSelectResult.ResultStatus = false;
                }
                listener.onFilmCollectSelectComplete(filmCollectSelectResult);
            }
        });
    }

    public interface OnFilmCollectSelectListener
    {
        void onFilmCollectSelectComplete(FilmCollectSelectResult filmCollectSelectResult);
    }

    public void filmMatcheSelect(String filmId, String date, final OnFilmMatcheSelectLinstener linstener)
    {
        // Showtime lookup combines three fields: the current cinema, falling back to an empty
        // string as in filmSelect, plus the film id and the date.
        Cinema cinema = CinemaService.getCurrentCinema(context);
        HashMap<String, Object> params = new HashMap<>();
        params.put("cinemaId", cinema == null ? "" : cinema.Id);
        params.put("filmId", filmId);
        // The date is forwarded as the caller's string with no parsing or format check here, so
        // its format must match what the server expects.
        params.put("date", date);

        dataLoader.formPost(host + UrlFilmMatcheSelect, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmMatcheSelectResult filmMatcheSelectResult = null;

                if(requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    filmMatcheSelectResult = FastJsonUtil.parseObject(requestResult.Content, FilmMatcheSelectResult.class);
                else
                {
                    filmMatcheSelectResult = new FilmMatcheSelectResult();
                    filmMatcheSelectResult.Message = "电影场次信息读取失败，请检查网络";
                    filmMatcheSelectResult.ResultStatus = false;
                }

                linstener.onFilmMatcheSelectComplete(filmMatcheSelectResult);
            }
        });
    }

    public interface OnFilmMatcheSelectLinstener
    {
        void onFilmMatcheSelectComplete(FilmMatcheSelectResult filmMatcheSelectResult);
    }

    /**
     * Fetches the details of one showtime by its id alone; as with filmCollect, no cinema id is
     * added because the showtime id is the only key sent.
     */
    public void filmMatcheDetailsGet(String filmMatcheId, final OnFilmMatcheDetailsGetLinstener linstener)
    {
        HashMap<String,Object> params = new HashMap<>();
        params.put("filmMatcheId", filmMatcheId);

        dataLoader.formPost(host + UrlFilmMatcheDetailsGet, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                FilmMatcheDetailsResult filmMatcheDetailsResult = null;

                // Only HTTP 200 is parsed; any other status gives the listener a locally built
                // result with ResultStatus false and the seat-information failure message.
                if(requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    filmMatcheDetailsResult = FastJsonUtil.parseObject(requestResult.Content, FilmMatcheDetailsResult.class);
                else
                {
                    filmMatcheDetailsResult = new FilmMatcheDetailsResult();
                    filmMatcheDetailsResult.Message = "电影场次座位信息读取失败，请检查网络";
                    filmMatcheDetailsResult.ResultStatus = false;
                }
                linstener.onFilmMatcheDetailsGetComplete(filmMatcheDetailsResult);
            }
        });
    }

    public interface OnFilmMatcheDetailsGetLinstener
    {
        void onFilmMatcheDetailsGetComplete(FilmMatcheDetailsResult filmMatcheDetailsResult);
    }
}
