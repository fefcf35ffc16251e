/*
 * Runs form posts and file uploads on a new thread per call and hands each RequestResult to a
 * callback. Each call builds a Handler on the calling thread, so the callback runs there, and the
 * caller needs a Looper. formPost can answer from a shared soft-reference cache keyed by URL and
 * parameters; in that case the callback runs at once, before formPost returns. When the network
 * check fails, no thread starts, and a result with status -1 is posted instead.
 */
package com.evnodor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.utils.Base64Util;
import com.utils.NetUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class DataLoader {
	private Context context;
	public DataLoader(Context context)
	{
		this.context=context;
	}
	
	
	/**
	 * Shared by every DataLoader and written from the request threads, so it is synchronized. Soft
	 * references let the GC drop entries at any time.
	 */
	private static final Map<String,SoftReference<RequestResult>> HttpCache=Collections.synchronizedMap(new HashMap<String,SoftReference<RequestResult>>());

	public void formPost( final String url,final HashMap<String, Object> params,final boolean useCache,final boolean saveCache,final IDataLoadCallback callback){
		
		// The key is computed before any branch, because the worker thread needs it when it stores
		// a fresh response.
		final String cachedKey=getCachedKey(url, params);
        // A cleared soft reference means the GC dropped the result, so the stale entry is removed
        // and the request goes to the network.
        if(useCache&&HttpCache.containsKey(cachedKey)){
        	RequestResult result=HttpCache.get(cachedKey).get();
        	if(result!=null){
        		callback.onLoadComplete(result);
        		return;
        	}else{
        		HttpCache.remove(cachedKey);
        	}
        }
		// Created before checkNetwork, which posts its no-network result through this same
		// handler.
		final	Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {    
				callback.onLoadComplete((RequestResult)msg.obj);	
			}};	
			if (!checkNetwork(handler))
				return;
		new Thread(){
			public void run() {
		        RequestResult result=NetUtil.formPost(url, params);   
		        // Only responses with status 200 are cached, so errors are fetched again next
		        // time.
		        if(saveCache&&result.HttpStatus==HttpURLConnection.HTTP_OK){	 
		        	// Replaced under the map's lock, so a reader never finds the key gone in between.
		        	synchronized (HttpCache) {
		        		HttpCache.remove(cachedKey);
		        		HttpCache.put(cachedKey,new SoftReference<RequestResult> (result));
		        	}
		        }
		        handler.sendMessage(handler.obtainMessage(0, result));
			};
		}.start();		
	}
	
	/**
	 * Neither reads nor writes the cache.
	 */
	public void formPost(final String url, final HashMap<String, Object> params, final IDataLoadCallback callback){
		formPost(url, params, false,false,callback);
	}
	
	private boolean checkNetwork(Handler handler){
		// A state of 0 counts as offline; the status -1 with empty content marks that case apart
		// from any HTTP status.
		if (NetUtil.getNetworkState(context)==0){			
			RequestResult result=new RequestResult("",-1);
			handler.sendMessage(handler.obtainMessage(0, result));
			return false;
		}else{
			return true;
		}
	}
	
    /**
     * Example: url "u" with params {a=1} gives "u@a=1;", which is then Base64-encoded; null params
     * give "u@".
     */
    private String getCachedKey(String url, Map<String, Object> params) {  
        String cachedKey="@";
        if (params != null)
           {  
        	 Object []arr=params.keySet().toArray();
        	 for(int i=0;i<arr.length;i++){
        		 String key=arr[i].toString();
        		 cachedKey=new StringBuilder(cachedKey)
        		           .append(key).append("=").append(params.get(key)).append(";").toString();        		 
        	 }
           }
        cachedKey=new StringBuilder(url).append(cachedKey).toString();
        return Base64Util.encodeBase64(cachedKey);
    } 

    /**
     * Uploads are never cached; the network check and the handler work as in formPost.
     */
    public void uploadSubmit(final String url, final Map<String, String> postParms, final String fieldSourceName,final File srcFile,final IDataLoadCallback callback){		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {    
				callback.onLoadComplete((RequestResult)msg.obj);	
			}	
		};
		if (!checkNetwork(handler))
			return;
		new Thread(){
			public void run() {
                RequestResult result = NetUtil.fileUpload(url, postParms, fieldSourceName, srcFile);
    		    handler.sendMessage(handler.obtainMessage(0, result));
			};
		}.start();
	}    
}
