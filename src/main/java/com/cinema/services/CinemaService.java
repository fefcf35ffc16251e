/*
 * Keeps the current cinema in four preference strings and fetches cinema data over form posts.
 * getCurrentCinema builds a Cinema from those strings, and setLocationCinema writes them back, so
 * a saved cinema is what later calls read, including ActivityService.activitySelect. cinemaSelect
 * and cinemaGet post through one DataLoader and parse the body into a result type on HttpStatus
 * 200. Any other status gives the listener a substitute result with ResultStatus false and a
 * network error message.
 */
package com.cinema.services;

import android.content.Context;

import com.app.results.CinemaGetResult;
import com.app.results.CinemaSelectResult;
import com.cinema.entity.Cinema;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;
import com.utils.PreferenceUtils;

import java.util.HashMap;

public class CinemaService {

    /**
     * The request path is appended to the same host and port used by ActivityService.
     */
    private static final String UrlCinemaGet = "/Struct/CinemaGet";
    private static final String UrlCinemaSelect = "/Struct/CinemaSelect";

    /**
     * The context is used both for preference access and for building the DataLoader.
     */
    private Context context;
    private DataLoader dataLoader;

    public CinemaService(Context context) {
        this.context = context;
        dataLoader = new DataLoader(context);
    }

    /**
     * 得到影院信息
     */
    public static Cinema getCurrentCinema(Context context) {
        // A new Cinema is built on each call, so changing it has no effect on the stored values
        // until setLocationCinema is called.
        Cinema cinema = new Cinema();
        // Each key is read with an empty default, so a cinema that was never saved comes back with
        // these four fields set to that default.
        cinema.Id = PreferenceUtils.getPrefString(context, "cinema_id", "");
        cinema.Name = PreferenceUtils.getPrefString(context, "cinema_name", "");
        cinema.SubName = PreferenceUtils.getPrefString(context, "cinema_subname", "");
        cinema.Address = PreferenceUtils.getPrefString(context, "cinema_address", "");
        return cinema;
    }

    /**
     * 获取当前影院信息
     */
    public Cinema getLocationCinema() {
        // Delegates to the static reader with the context this instance holds.
        return getCurrentCinema(context);
    }

    /**
     * 设置当前影院信息
     */
    public void setLocationCinema(Cinema cinema) {
        // Writes the same four keys that getCurrentCinema reads; any other Cinema fields are not
        // stored.
        PreferenceUtils.setPrefString(context, "cinema_id", cinema.Id);
        PreferenceUtils.setPrefString(context, "cinema_name", cinema.Name);
        PreferenceUtils.setPrefString(context, "cinema_subname", cinema.SubName);
        PreferenceUtils.setPrefString(context, "cinema_address", cinema.Address);
    }

    /**
     * 获取影院列表
     */
    public void cinemaSelect(final CinemaSelectListener cinemaSelectListener) {
        // Posts with no form fields, using the longer formPost overload with two false flags
        // before the callback.
        dataLoader.formPost("http://cinema-api.example:2333/" + UrlCinemaSelect, null, false, false, new IDataLoadCallback() {
            @Override
            public void onLoadComplete(RequestResult requestResult) {
                CinemaSelectResult cinemaSelectResult = null;
                // Only status 200 is parsed; every other status takes the failure branch.
                if (requestResult.HttpStatus == 200) {
                    cinemaSelectResult = FastJsonUtil.parseObject(requestResult.Content, CinemaSelectResult.class);
                } else {
                    cinemaSelectResult = new CinemaSelectResult();
                    cinemaSelectResult.ResultStatus = false;
                    cinemaSelectResult.Message = "影院信息读取失败，请检查网络";
                }
                // Called in both branches, so the listener always receives a non-null result
                // object.
                cinemaSelectListener.onCinemaSelectComplete(cinemaSelectResult);
            }
        });
    }

    /**
     * Fetches one cinema by the given id; it neither reads nor updates the stored current cinema.
     */
    public void cinemaGet(String cinemaId, final ICinemaGet cinemaGet)
    {
        HashMap<String,Object> upData=new HashMap<String, Object>();
        upData.put("cinemaId",cinemaId);
        dataLoader.formPost("http://cinema-api.example:2333/" + UrlCinemaGet, upData, new IDataLoadCallback() {
            @Override
            public void onLoadComplete(RequestResult requestResult) {
                CinemaGetResult cinemaGetResult = null;
                if (requestResult.HttpStatus == 200) {
                    // On success the response body is parsed into a CinemaGetResult.
                    cinemaGetResult = FastJsonUtil.parseObject(requestResult.Content, CinemaGetResult.class);
                } else {
                    cinemaGetResult = new CinemaGetResult();
                    // The substitute result carries ResultStatus false and a network error message
                    // for the listener to show.
                    cinemaGetResult.ResultStatus = false;
                    cinemaGetResult.Message = "影院信息读取失败，请检查网络";
                }
                cinemaGet.cinemaGetComplete(cinemaGetResult);
            }
        });
    }

    /**
     * 影院选择接口
     */
    public interface CinemaSelectListener {
        void onCinemaSelectComplete(CinemaSelectResult cinemaSelectResult);
    }

    /**
     * 读取影院信息
     */
    public interface ICinemaGet
    {
        void cinemaGetComplete(CinemaGetResult cinemaGetResult);
    }
}
