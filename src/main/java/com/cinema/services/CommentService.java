/*
 * Wraps the comment endpoints of a remote service behind asynchronous calls that each end in a
 * listener callback. Every public method builds a HashMap of form fields and posts it through the
 * shared DataLoader. It then turns the RequestResult into a typed result object in the callback. A
 * status of HTTP 200 is parsed from the JSON body with FastJsonUtil. Any other status yields a
 * locally built result with ResultStatus false and a network-failure Message. Publishing also
 * checks the text locally first and can answer the listener before any request is sent.
 */
package com.cinema.services;

import android.content.Context;
import android.view.View;

import com.app.results.CommentAgreeResult;
import com.app.results.CommentChildPagingResult;
import com.app.results.CommentPagingResult;
import com.app.results.CommentPublishResult;
import com.app.results.CommentSelectResult;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;
import com.utils.StringUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.util.TextUtils;

public class CommentService
{

    /**
     * Base address put in front of each endpoint path constant in this class; every request URL is
     * host plus one of those paths.
     */
    private final static String host = "http://cinema.example:2333/";
    private final static String UrlCommentPaging = "/Comment/CommentPaging";
    /**
     * Created once in the constructor and shared by every call on this instance; each call passes
     * it a new parameter map and its own anonymous callback, so calls do not share request state.
     */
    private DataLoader dataLoader;

    public CommentService(Context context)
    {
        dataLoader = new DataLoader(context);
    }

    /**
     * 影评分页
     */
    public void commentPaging(String filmId, int page, final OnCommentPagingListener onCommentPagingListener)
    {
        // The server receives the page number and the film id as form fields; the page value is
        // passed through as given, with no range check here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("filmId", filmId);
        dataLoader.formPost(host + UrlCommentPaging, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                CommentPagingResult commentPagingResult = null;

                // Only an exact HTTP 200 counts as success; a redirect, a 4xx or a 5xx status all
                // take the failure branch and produce a result built here rather than parsed.
                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    commentPagingResult = FastJsonUtil.parseObject(requestResult.Content, CommentPagingResult.class);
                else
                {
                    commentPagingResult = new CommentPagingResult();
                    commentPagingResult.Message = "影片评论读取失败，请检查网络";
                    commentPagingResult.ResultStatus = false;
                }
                // The listener is called unconditionally, once per completed load, so callers must
                // pass a non-null listener.
                onCommentPagingListener.onCommentPagingComplete(commentPagingResult);
            }
        });
    }

    public interface OnCommentPagingListener
    {
        /**
         * 返回影评分页结果
         *
         * @param commentPagingResult 影评分页结果
         */
        void onCommentPagingComplete(CommentPagingResult commentPagingResult);
    }

    private final static String UrlCommentChildPaging = "/Comment/CommentChildPaging";

    /**
     * Pages through the child comments of one comment, keyed by commentId instead of filmId;
     * otherwise it follows the same post, parse or failure pattern as commentPaging.
     */
    public void commentChildPaging(String commentId, int page, final OnCommentChildPagingListener listener)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("page", page);
        dataLoader.formPost(host + UrlCommentChildPaging, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                CommentChildPagingResult commentChildPagingResult = null;

                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    commentChildPagingResult = FastJsonUtil.parseObject(requestResult.Content, CommentChildPagingResult.class);
                else
                {
                    commentChildPagingResult = new CommentChildPagingResult();
                    commentChildPagingResult.Message = "评论读取失败，请检查网络";
                    commentChildPagingResult.ResultStatus = false;
                }
                listener.onCommentChildPagingComplete(commentChildPagingResult);
            }
        });
    }

    public interface OnCommentChildPagingListener
    {
        void onCommentChildPagingComplete(CommentChildPagingResult commentChildPagingResult);
    }

    private final static String UrlCommentSelect = "/Comment/CommentSelect";
    /**
     * Sends only the film id and no page number, so the request is a single unpaged query for that
     * film.
     */
    public void commentSelect(String filmId, final OnCommentSelectListener onCommentSelectListener)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("filmId", filmId);
        dataLoader.formPost(host + UrlCommentSelect, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                CommentSelectResult commentSelectResult = null;

                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    commentSelectResult = FastJsonUtil.parseObject(requestResult.Content, CommentSelectResult.class);
                else
                {
                    commentSelectResult = new CommentSelectResult();
                    commentSelectResult.Message = "评论读取失败，请检查网络";
                    commentSelectResult.ResultStatus = false;
                }
                onCommentSelectListener.onCommentSelectComplete(commentSelectResult);
            }
        });
    }

    public interface OnCommentSelectListener
    {
        void onCommentSelectComplete(CommentSelectResult commentSelectResult);
    }

    private final static String UrlCommentAgree = "/Comment/CommentAgree";
    /**
     * The view is never touched here; the callback captures it and hands it back unchanged with
     * the result, so one listener can tell which view a given agree request came from.
     */
    public void commentAgree(String commentId, final View view, final OnCommentAgreeListener onCommentAgreeListener)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        dataLoader.formPost(host + UrlCommentAgree, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                CommentAgreeResult commentAgreeResult = null;

                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    commentAgreeResult = FastJsonUtil.parseObject(requestResult.Content, CommentAgreeResult.class);
                else
                {
                    commentAgreeResult = new CommentAgreeResult();
                    commentAgreeResult.Message = "操作失败，请检查网络";
                    commentAgreeResult.ResultStatus = false;
                }
                onCommentAgreeListener.onCommentAgreeComplete(view, commentAgreeResult);
            }
        });
    }

    public interface OnCommentAgreeListener
    {
        void onCommentAgreeComplete(View view, CommentAgreeResult commentAgreeResult);
    }

    private final static String UrlCommentPublish = "/Comment/CommentPublish";

    /**
     * 发布影片评论
     *
     * @param filmId                     影片Id
     * @param onCommentPublishListener 发布影评回调
     */
    public void commentPublishForFilm(String filmId, String commentId, String content,
                                      final OnCommentPublishListener onCommentPublishListener)
    {
        // Everything after this point checks and sends only the text returned by
        // StringUtil.removeEnterAndSpace; the raw content is not sent.
        String temp = StringUtil.removeEnterAndSpace(content);

        // Null or empty text after stripping fails at once; the listener is called synchronously
        // on the caller's thread and no request is made.
        if (TextUtils.isEmpty(temp))
        {
            CommentPublishResult commentPublishResult = new CommentPublishResult();
            commentPublishResult.ResultStatus = false;
            commentPublishResult.Message = "评论不能为空";
            onCommentPublishListener.onCommentPublishComplete(commentPublishResult);
            return;
        }

        // Length is counted on the stripped text, so five characters padded with spaces and line
        // breaks still fail here; six characters pass this check.
        if (temp.length() < 6)
        {
            CommentPublishResult commentPublishResult = new CommentPublishResult();
            commentPublishResult.ResultStatus = false;
            commentPublishResult.Message = "评论不能少于6个字";
            onCommentPublishListener.onCommentPublishComplete(commentPublishResult);
            return;
        }

        // The upper bound is inclusive: exactly 130 characters is accepted, 131 fails with the
        // maximum-length message.
        if (temp.length() > 130)
        {
            CommentPublishResult commentPublishResult = new CommentPublishResult();
            commentPublishResult.ResultStatus = false;
            commentPublishResult.Message = "评论不能大于130字";
            onCommentPublishListener.onCommentPublishComplete(commentPublishResult);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("content", temp);

        // filmId and commentId are each added only when non-empty, so the request may carry either
        // one, both or neither, and the server tells the cases apart by which fields are present.
        if (!TextUtils.isEmpty(filmId))
        {
            params.put("filmId", filmId);
        }

        if (!TextUtils.isEmpty(commentId))
        {
            params.put("commentId", commentId);
        }

        // This point is reached only after all three local checks pass; network failure is then
        // reported the same way as in the other methods of this class.
        dataLoader.formPost(host + UrlCommentPublish, params, new IDataLoadCallback()
        {
            @Override
            public void onLoadComplete(RequestResult requestResult)
            {
                CommentPublishResult commentPublishResult = null;

                if (requestResult.HttpStatus == HttpURLConnection.HTTP_OK)
                    commentPublishResult = FastJsonUtil.parseObject(requestResult.Content, CommentPublishResult.class);
                else
                {
                    commentPublishResult = new CommentPublishResult();
                    commentPublishResult.Message = "评论发布失败，请检查网络";
                    commentPublishResult.ResultStatus = false;
                }
                onCommentPublishListener.onCommentPublishComplete(commentPublishResult);
            }
        });
    }

    public interface OnCommentPublishListener
    {
        void onCommentPublishComplete(CommentPublishResult commentPublishResult);
    }
}
