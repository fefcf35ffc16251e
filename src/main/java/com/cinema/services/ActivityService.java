/*
 * Posts form data for three activity calls: select, group join and prize process. Each call builds
 * a HashMap of fields and hands it to a DataLoader together with a callback. When HttpStatus is
 * 200 the callback parses Content into a result type; any other status produces a substitute
 * result with ResultStatus false and a network error message. Either way the caller's listener
 * receives exactly one result object. activitySelect also reads the stored current cinema from
 * CinemaService, so the cinema should be saved before that call.
 */
package com.cinema.services;

import android.content.Context;

import com.app.results.ActivityPrizeProcessResult;
import com.app.results.ActivitySelectResult;
import com.app.results.AppResultBase;
import com.cinema.entity.Cinema;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;

import java.util.HashMap;

public class ActivityService {
    /**
     * The three path constants are appended to the same host and port in each call.
     */
    private static final String UrlActivitySelect = "/Activity/ActivitySelect";

    private static final String UrlActivityGroupJoin = "/Activity/ActivityGroupJoin";

    private static final String UrlActivityPrizeProcess = "/Activity/ActivityPrizeProcess";

    /**
     * The context is kept for reading the stored cinema, and one DataLoader created from it is
     * reused for every request.
     */
    private Context context;
    private DataLoader dataLoader;

    public ActivityService(Context context) {
        this.context = context;
        dataLoader = new DataLoader(context);
    }

    /**
     * Sends the stored cinema id together with the caller's type. The cinema is read from
     * preferences on every call, so after setLocationCinema the next call already sends the new
     * id.
     */
    public void activitySelect(int type, final OnActivitySelectListener listener) {
        // When no cinema has been saved, the id is the preference default passed in by
        // getCurrentCinema.
        Cinema cinema = CinemaService.getCurrentCinema(context);
        HashMap<String, Object> upData = new HashMap<String, Object>();
        upData.put("cinemaId", cinema.Id);
        upData.put("type", type);
        dataLoader.formPost("http://cinema-api.example:2333/" + UrlActivitySelect, upData, new IDataLoadCallback() {
            @Override
            public void onLoadComplete(RequestResult requestResult) {
                ActivitySelectResult result = null;
                // Only status 200 counts as success; statuses such as 404 or 500 fall to the else
                // branch.
                if (requestResult.HttpStatus == 200) {
                    result = FastJsonUtil.parseObject(requestResult.Content,
                            ActivitySelectResult.class);
                } else {
                    // Built by hand so the listener always gets a non-null object carrying
                    // ResultStatus false and a message it can show.
                    result = new ActivitySelectResult();
                    result.Message = "活动信息读取失败，请检查网络";
                    result.ResultStatus = false;
                }

                // Called in both branches, so the listener must be able to handle failure results.
                listener.onActivitySelectComplete(result);
            }
        });
    }

    /**
     * Sends only the group id; unlike activitySelect, it does not read the stored cinema.
     */
    public void activityGroupJoin(String activityGroupId, final OnActivityGroupJoinListener listener) {
        HashMap<String, Object> upData = new HashMap<String, Object>();
        upData.put("activityGroupId", activityGroupId);
        dataLoader.formPost("http://cinema-api.example:2333/" + UrlActivityGroupJoin, upData, new IDataLoadCallback() {
            @Override
            public void onLoadComplete(RequestResult requestResult) {
                // The base AppResultBase type is enough here because the caller only needs the
                // status and the message.
                AppResultBase result = null;
                if (requestResult.HttpStatus == 200) {
                    result = FastJsonUtil.parseObject(requestResult.Content,
                            AppResultBase.class);
                } else {
                    result = new AppResultBase();
                    result.Message = "团购参与失败，请检查网络";
                    result.ResultStatus = false;
                }

                listener.onActivityGroupJoinComplete(result);
            }
        });
    }

    /**
     * Sends the lottery id and returns the prize outcome as an ActivityPrizeProcessResult.
     */
    public void activityPrizeProcess(String activityLotteryId, final OnActivityPrizeProcessListener listener) {
        HashMap<String, Object> upData = new HashMap<String, Object>();
        upData.put("activityLotteryId", activityLotteryId);
        dataLoader.formPost("http://cinema-api.example:2333/" + UrlActivityPrizeProcess, upData, new IDataLoadCallback() {
            @Override
            public void onLoadComplete(RequestResult requestResult) {
                ActivityPrizeProcessResult result = null;
                // On 200 the body is parsed as is; a body that fails to parse still reaches the
                // listener in whatever form FastJsonUtil returns.
                if (requestResult.HttpStatus == 200) {
                    result = FastJsonUtil.parseObject(requestResult.Content,
                            ActivityPrizeProcessResult.class);
                } else {
                    result = new ActivityPrizeProcessResult();
                    result.Message = "抽奖失败，请检查网络";
                    result.ResultStatus = false;
                }

                listener.onActivityPrizeProcessComplete(result);
            }
        });
    }

    /**
     * 活动接口
     */
    public interface OnActivitySelectListener {
        /**
         * Gets either the parsed server result or the substitute failure result.
         */
        void onActivitySelectComplete(ActivitySelectResult activitySelectResult);
    }

    /**
     * 团购参与接口
     */
    public interface OnActivityGroupJoinListener {
        void onActivityGroupJoinComplete(AppResultBase appResultBase);
    }

    /**
     * 抽奖活动接口
     */
    public interface OnActivityPrizeProcessListener {
        void onActivityPrizeProcessComplete(ActivityPrizeProcessResult activityPrizeProcessResult);
    }
}
