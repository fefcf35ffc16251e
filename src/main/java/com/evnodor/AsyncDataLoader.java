/*
 * Runs HTTP requests on background threads and hands each outcome to a callback through a Handler
 * made by the caller, so onLoadComplete runs on the caller's Looper thread. postData,
 * loadDataByContentType and uploadSubmit wrap the reply with a status. loadData and
 * loadDataForPage put two cache levels before the network: SoftReference text in memory, then
 * files under the cache root, named by a Base64 key built from the URL and parameters. A paged
 * list uses one key for all its pages and one file per page. Construction sets the static flag and
 * root that every loader reads.
 */
package com.evnodor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.base.BaseApplication;
import com.cinema.entity.InfoResult;
import com.cinema.entity.TEnity;
import com.utils.Base64Util;
import com.utils.FastJsonUtil;
import com.utils.FileUtil;
import com.utils.NetUtil;
import com.utils.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据请求公共类，可以分离缓存的数据
 */
@SuppressLint("HandlerLeak")
public class AsyncDataLoader {
    // 是否有SD卡
    private static Boolean hasSDCard;
    /**
     * Files are written as this root plus the key (plus "/" and the page for lists), with no
     * separator added after the root.
     */
    private static String cachedDirectoryPath;
    // NetUtil answers a 401 reply with this body.
    private static final String UNAUTHORIZED_BODY = String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED);

    // 缓存键值 键：缓存键，值：缓存值的软引用 (synchronized: each load writes it from its own thread)
    private Map<String, SoftReference<String>> httpCache;
    /**
     * Static, but every constructor replaces it, so creating another loader drops the page caches
     * held for all loaders. hasSDCard and cachedDirectoryPath are likewise reset per construction.
     * Synchronized, as are the pages, since each paged load runs on its own thread.
     */
    public static Map<String, CachePage> cachePages;

    /**
     * NETERROR comes only from the offline check that postData, loadDataByContentType and loadData
     * make before starting a thread. ERROR covers empty replies, exceptions and a refresh that had
     * to fall back on cached text.
     */
    public enum ResultStatus {SUCCESS, UNAUTHORIZED, ERROR, NETERROR}

    /**
     * Holds one list's cached pages, keyed by the page number as text. Being an inner class, each
     * instance holds a reference to the loader that created it, so the static cachePages map keeps
     * that loader reachable.
     */
    public class CachePage {
        public Map<String, SoftReference<String>> pages;

        public CachePage() {
            pages = Collections.synchronizedMap(new HashMap<String, SoftReference<String>>());
        }
    }

    /**
     * Reply text plus status for the callback. The result is "" on failure paths, but it can be
     * null when loadData or loadDataByContentType got nothing back.
     */
    public class RequestResult {
        public String result;
        public ResultStatus status;

        public RequestResult() {
        }

        public RequestResult(String result, ResultStatus status) {
            this.result = result;
            this.status = status;
        }
    }

    public AsyncDataLoader() {
        hasSDCard = FileUtil.isSdcardExist();
        cachedDirectoryPath = BaseApplication.CACHE_PATH;
        // httpCache belongs to each loader and starts empty, so memory hits are not shared between
        // loaders, while the disk files under the common cache root are.
        httpCache = Collections.synchronizedMap(new HashMap<String, SoftReference<String>>());
        cachePages = Collections.synchronizedMap(new HashMap<String, AsyncDataLoader.CachePage>());
    }

    /**
     * Posts params and reports the reply. It must run on a thread with a Looper: the Handler below
     * binds to the calling thread's Looper, and creating it without one throws.
     */
    public void postData(final String url,
                         final Map<String, Object> params,
                         final ILoadDataCallback callback) {
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callback.onLoadComplete((RequestResult) message.obj);
            }
        };

        // Offline short-circuit: no thread starts and NETERROR is queued, so the callback still
        // runs later from the message loop, not inside this call.
        if (NetUtil.getNetworkState(BaseApplication.getApplication()) == 0) {
            RequestResult rst = new RequestResult("", ResultStatus.NETERROR);
            Message msg = handler.obtainMessage(0, rst);
            handler.sendMessage(msg);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String rst = NetUtil.doPost(url, params);
                        if (!StringUtil.isNullOrEmpty(rst)) {
                            // Only a reply that is exactly the 401 body counts as UNAUTHORIZED.
                            // One that merely contains it, such as {"id":4012}, falls through to
                            // SUCCESS.
                            if (rst.contains(UNAUTHORIZED_BODY)) {
                                if (rst.equals(UNAUTHORIZED_BODY)) {
                                    RequestResult rs = new RequestResult(rst, ResultStatus.UNAUTHORIZED);
                                    Message msg = handler.obtainMessage(0, rs);
                                    handler.sendMessage(msg);
                                    return;
                                }
                            }

                            RequestResult rs = new RequestResult(rst, ResultStatus.SUCCESS);
                            Message msg = handler.obtainMessage(0, rs);
                            handler.sendMessage(msg);
                        } else {
                            // A null or empty reply is reported as ERROR with "" as the result.
                            RequestResult rs = new RequestResult("", ResultStatus.ERROR);
                            Message msg = handler.obtainMessage(0, rs);
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        RequestResult rs = new RequestResult("", ResultStatus.ERROR);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }

    }

    public void loadDataByContentType(final String url,
                                      final String jsonString,
                                      final ILoadDataCallback callback) {
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callback.onLoadComplete((RequestResult) message.obj);
            }
        };

        if (NetUtil.getNetworkState(BaseApplication.getApplication()) == 0) {
            RequestResult rst = new RequestResult("", ResultStatus.NETERROR);
            Message msg = handler.obtainMessage(0, rst);
            handler.sendMessage(msg);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String rst = NetUtil.doPost(url, jsonString);
                        // Unlike postData, there is no empty or 401 check here. Whatever doPost
                        // returns, even null, goes out as SUCCESS, and only an exception gives
                        // ERROR.
                        RequestResult rs = new RequestResult(rst, ResultStatus.SUCCESS);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        RequestResult rs = new RequestResult("", ResultStatus.ERROR);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Cached load keyed on the url plus every param. With refesh, the network is tried first and a
     * good reply replaces the cached copy. Otherwise memory, disk and network are tried in that
     * order, and each hit is copied into the faster levels.
     */
    public void loadData(final String url,
                         final Map<String, Object> params,
                         final ILoadDataCallback callback,
                         final Boolean refesh) {

        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callback.onLoadComplete((RequestResult) message.obj);
            }
        };

        if (NetUtil.getNetworkState(BaseApplication.getApplication()) == 0) {
            RequestResult rst = new RequestResult("", ResultStatus.NETERROR);
            Message msg = handler.obtainMessage(0, rst);
            handler.sendMessage(msg);
        } else {

            new Thread() {
                @Override
                public void run() {
                    try {
                        String data = null;
                        String key = getCachedKey(url, params);
                        // A refresh whose reply is empty does not return here. It falls through to
                        // the cache lookups and never posts a second time, since the network step
                        // below requires !refesh.
                        if (refesh) {
                            data = NetUtil.doPost(url, params);
                            if (!StringUtil.isNullOrEmpty(data)) {
                                if (data.equals(UNAUTHORIZED_BODY)) {
                                    RequestResult rs = new RequestResult(data, ResultStatus.UNAUTHORIZED);
                                    Message msg = handler.obtainMessage(0, rs);
                                    handler.sendMessage(msg);
                                    return;
                                } else {
                                    // The old memory entry and file are removed before the new
                                    // text is stored, so a later normal load cannot read back the
                                    // stale copy.
                                    httpCache.remove(key);
                                    FileUtil.deleteSDFile(cachedDirectoryPath, key);
                                    httpCache.put(key, new SoftReference<String>(data));
                                    if (hasSDCard) {
                                        FileUtil.saveToSDCard(cachedDirectoryPath, key, data);
                                    }
                                    RequestResult rs = new RequestResult(data,
                                            ResultStatus.SUCCESS);
                                    Message msg = handler.obtainMessage(0, rs);
                                    handler.sendMessage(msg);
                                    return;
                                }

                            }
                        }

                        // Under the cache's lock, so another load cannot remove the entry between
                        // the check and the read.
                        synchronized (httpCache) {
                            if (httpCache.containsKey(key)) {
                                data = httpCache.get(key).get();
                                // get() returns null once the GC has cleared the soft reference.
                                // The dead entry is dropped so the lookup goes on to disk.
                                if (StringUtil.isNullOrEmpty(data)) {
                                    httpCache.remove(key);
                                }
                            }
                        }
                        if (StringUtil.isNullOrEmpty(data) && hasSDCard) {
                            data = FileUtil.readSDFile(cachedDirectoryPath, key);
                            if (!StringUtil.isNullOrEmpty(data)) {
                                // A disk hit is copied back into memory for the next load.
                                httpCache.put(key, new SoftReference<String>(data));
                            }
                        }
                        if (StringUtil.isNullOrEmpty(data) && !refesh) {
                            data = NetUtil.doPost(url, params);
                            if (!StringUtil.isNullOrEmpty(data)) {
                                httpCache.put(key, new SoftReference<String>(data));
                                if (hasSDCard) {
                                    FileUtil.saveToSDCard(cachedDirectoryPath, key, data);
                                }
                            }
                        }

                        // Reaching here after a refresh means the fresh request gave nothing, so
                        // any cached text is sent with ERROR. Example: a refresh gets an empty
                        // reply and the disk holds "[1,2]", so the callback gets "[1,2]" with
                        // ERROR. A normal load reports SUCCESS even if data is still null.
                        ResultStatus status = refesh ? ResultStatus.ERROR : ResultStatus.SUCCESS;
                        RequestResult rs = new RequestResult(data, status);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        RequestResult rs = new RequestResult("", ResultStatus.ERROR);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Paged variant of loadData. params must hold "page"; its text names the page inside the
     * list's CachePage and its file inside the list's directory. No offline check is made, so an
     * uncached page always reaches NetUtil, and results arrive as an InfoResult parsed by
     * FastJson.
     */
    public void loadDataForPage(final String url, final Map<String, Object> params,
                                final View control, final ILoadPagedCallback callback,
                                final Boolean refesh) {

        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callback.onLoadComplete((InfoResult) message.obj);
            }
        };

        new Thread() {
            @Override
            public void run() {
                try {
                    String res = null;
                    // A missing "page" entry makes toString throw, which the catch at the end
                    // turns into an empty ERROR result.
                    String pageIndex = params.get("page").toString();
                    String key = getCacheKeyForPage(url, params);

                    // One directory per list under the cache root; each page is a file named by
                    // its page number.
                    String dirPath = cachedDirectoryPath + key + "/";
                    if (refesh) {
                        res = NetUtil.doPost(url, params);
                        if (!StringUtil.isNullOrEmpty(res)) {
                            // A refresh of any page clears the whole list, in memory and on disk,
                            // and then stores only the page just fetched, so earlier pages are
                            // fetched again later. Under the map's lock, so another load never
                            // finds the key gone in between.
                            CachePage cp;
                            synchronized (cachePages) {
                                cachePages.remove(key);
                                File file = new File(dirPath);
                                FileUtil.deleteDirectory(file);

                                if (cachePages.containsKey(key)) {
                                    cp = cachePages.get(key);
                                } else {
                                    cp = new CachePage();
                                    cachePages.put(key, cp);
                                }
                            }
                            // The page text and file are written outside the map lock, after the
                            // new CachePage is already visible to other loads.
                            cp.pages.put(pageIndex, new SoftReference<String>(res));
                            if (hasSDCard) {
                                FileUtil.saveToSDCard(dirPath, pageIndex, res);
                            }

                            InfoResult rs = FastJsonUtil.parseObject(res, InfoResult.class);
                            // Only this branch copies the raw reply into infoData; the paths below
                            // do not assign infoData.
                            rs.infoData = res;
                            rs.status = ResultStatus.SUCCESS;
                            Message msg = handler.obtainMessage(0, rs);
                            handler.sendMessage(msg);


                            return;
                        }
                    }

                    // Known list: memory, then disk, then network. Unlike loadData, this path also
                    // posts again after a refresh whose reply was empty.
                    if (cachePages.containsKey(key)) {
                        CachePage cacheDic = cachePages.get(key);
                        // Under the pages' lock, as for httpCache in loadData.
                        synchronized (cacheDic.pages) {
                            if (cacheDic.pages.containsKey(pageIndex)) {
                                res = cacheDic.pages.get(pageIndex).get();
                                if (StringUtil.isNullOrEmpty(res)) {
                                    cacheDic.pages.remove(pageIndex);
                                }
                            }
                        }
                        if (StringUtil.isNullOrEmpty(res) && hasSDCard) {
                            res = FileUtil.readSDFile(dirPath, pageIndex);
                            if (!StringUtil.isNullOrEmpty(res)) {
                                cacheDic.pages.put(pageIndex, new SoftReference<String>(res));
                            }
                        }
                        if (StringUtil.isNullOrEmpty(res)) {
                            res = NetUtil.doPost(url, params);
                            if (!StringUtil.isNullOrEmpty(res)) {
                                cacheDic.pages.put(pageIndex, new SoftReference<String>(res));
                                if (hasSDCard) {
                                    FileUtil.saveToSDCard(dirPath, pageIndex, res);
                                }
                            }
                        }
                    } else {
                        // A list not yet in memory is registered only on a normal load. A refresh
                        // of an unknown list whose reply was empty leaves res null and ends in
                        // ERROR.
                        if (!refesh) {

                            CachePage cacheDic = new CachePage();
                            cachePages.put(key, cacheDic);

                            res = FileUtil.readSDFile(dirPath, pageIndex);
                            if (!StringUtil.isNullOrEmpty(res)) {
                                cacheDic.pages.put(pageIndex, new SoftReference<String>(res));
                            }
                            if (StringUtil.isNullOrEmpty(res)) {
                                res = NetUtil.doPost(url, params);
                                if (!StringUtil.isNullOrEmpty(res)) {
                                    cacheDic.pages.put(pageIndex, new SoftReference<String>(res));
                                    if (hasSDCard) {
                                        FileUtil.saveToSDCard(dirPath, pageIndex, res);
                                    }
                                }
                            }
                        }
                    }

                    InfoResult rs = null;
                    if (!StringUtil.isNullOrEmpty(res)) {
                        rs = FastJsonUtil.parseObject(res, InfoResult.class);
                        // As in loadData, data reached after a refresh is marked ERROR even though
                        // it was parsed; a normal load is marked SUCCESS.
                        rs.status = refesh ? ResultStatus.ERROR : ResultStatus.SUCCESS;
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    } else {
                        // Nothing found: an empty infoBases array instead of null lets callers
                        // loop over it without a null check.
                        rs = new InfoResult();
                        rs.infoBases = new TEnity[0];
                        rs.status = ResultStatus.ERROR;
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception, for example from a missing "page" or from the network, ends
                    // here with the same empty ERROR result.
                    InfoResult rs = new InfoResult();
                    rs.infoBases = new TEnity[0];
                    rs.status = ResultStatus.ERROR;
                    Message msg = handler.obtainMessage(0, rs);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 分页缓存键不含页码，同一列表的各页共用一个缓存目录
    private String getCacheKeyForPage(String url, Map<String, Object> params) {
        // Example: url u with params {page=3, cat=7} gives the Base64 of "u@cat=7;", so pages 1
        // and 3 of that list share one key and one directory.
        String param = "@";
        // Pairs follow the map's iteration order. The same pairs in a map that iterates in a
        // different order give another key and miss the cache.
        Object[] keys = params.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            if (!"page".equals(key)) {
                param += key + "=" + params.get(key) + ";";
            }
        }

        String combo = url + param;
        String cachedKey = Base64Util.encodeBase64(combo);
        return cachedKey;
    }

    /**
     * Same scheme with page kept: url u with {cat=7} gives the Base64 of "u@cat=7;". A null value
     * adds the text "null", and an empty map gives just "u@".
     */
    private String getCachedKey(String url, Map<String, Object> params) {
        String param = "@";
        Object[] keys = params.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            param += key + "=" + params.get(key) + ";";
        }

        String combo = url + param;
        String cachedKey = Base64Util.encodeBase64(combo);
        return cachedKey;
    }


    /**
     * Sends image under fieldName together with the text params, on a new thread and without an
     * offline check. The returned "" carries nothing. The reply arrives in onLoadComplete as
     * SUCCESS when non-empty, otherwise as ERROR.
     */
    public String uploadSubmit(final String url,
                               final Map<String, String> params,
                               final String fieldName,
                               final File image, ILoadDataCallback callback) {
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                callback.onLoadComplete((RequestResult) message.obj);
            }
        };

        new Thread() {
            @Override
            public void run() {
                try {
                    String rst = NetUtil.uploadSubmit(url, params, fieldName, image);
                    if (!StringUtil.isNullOrEmpty(rst)) {
                        RequestResult rs = new RequestResult(rst, ResultStatus.SUCCESS);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    } else {
                        RequestResult rs = new RequestResult("", ResultStatus.ERROR);
                        Message msg = handler.obtainMessage(0, rs);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    RequestResult rs = new RequestResult("", ResultStatus.ERROR);
                    Message msg = handler.obtainMessage(0, rs);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();

        return "";
    }

}
