/*
 * Asks the server whether a newer app version exists. It posts the caller's version string with a
 * fixed platform value and reports an UpdateResult through the listener: the parsed body on status
 * 200, otherwise a failure result with a message.
 */
package com.cinema.services;

import android.content.Context;

import com.app.results.UpdateResult;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;

import java.util.HashMap;

public class UpdateCheckService {

	private Context context;
	private DataLoader dataLoader;
	/**
	 * Appended to the fixed base address when the request is posted.
	 */
	private static final String UrlUpdate="/Update/UpdateCheck";
	
	public UpdateCheckService(Context context) {
		super();
		this.context = context;
		this.dataLoader=new DataLoader(this.context);
	}
	
	public static interface OnUpdateCheckListener {
		
		public void onUpdateCheckComplete(UpdateResult result);
	}
	
	/**
	 * Returns at once; the listener is called once when the loader completes.
	 */
	public void updateCheck(String version,final OnUpdateCheckListener onUpdateCheckListener){
		
		HashMap<String,Object> requestParams=new HashMap<String,Object>();
		
		requestParams.put("version",version);
		// The same constant platform value that TicketOrderService sends for WeChat payments.
		requestParams.put("platform", 2);
		
		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlUpdate, requestParams, new IDataLoadCallback() {
			
			@Override
			public void onLoadComplete(RequestResult result) {
				
				UpdateResult updateResult=null;
				
				if(result.HttpStatus==200){
					updateResult=FastJsonUtil.parseObject(result.Content, UpdateResult.class);
				}else{ 
					updateResult=new UpdateResult();
					updateResult.Message="版本更新检查失败，请检查网络";
					updateResult.ResultStatus=false;
				}
				
				onUpdateCheckListener.onUpdateCheckComplete(updateResult);
			}
		});
	}
}
