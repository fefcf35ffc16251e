/*
 * Shows one cinema activity as a web page and lets that page's script start the native submission.
 * onCreate reads the activity id, name and type from the launching Intent and the stored user id.
 * initView then picks the page to load by type and installs the script bridge and both web
 * clients. When the page calls clickonAndroid through the bridge, the same type chooses between
 * posting a group order and fetching prize info. The server's answer goes back to the page by
 * evaluating its submitActivityCallBack function. The type, ids and request fields are shared
 * state that the bridge reads after onCreate has set them.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.base.BaseActivity;
import com.cinema.entity.Prize;
import com.cinema.model.GroupOrderModel;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.ILoadDataCallback;
import com.utils.DialogUtil;
import com.utils.FastJsonUtil;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.utils.T;
import com.view.NavigationView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener{

	private AsyncDataLoader dataLoader;
	/**
	 * Holds the last response delivered to either bridge callback; each callback overwrites it
	 * before reading it.
	 */
	private AsyncDataLoader.RequestResult infoResult;	
	private NavigationView naviView;
	private ImageView topLeftBtn;
	private WebView activity_detail_web;
	
	private Dialog mLoadDialog;
	private Context context;
	private Boolean refreshing;
	Handler mHandler = new Handler();
	
	private AsyncImageLoader imageLoader;
	UUID activityId;
	String activityName;
	/**
	 * 0 selects the group-order page and request; any other value selects the prize page and
	 * request.
	 */
	int activityType;
	/**
	 * Null when no user id is stored in preferences.
	 */
	UUID userId;
	
	String requestUrl;
    Map<String, Object> params;
	String webUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		this.context = this;
		
		dataLoader = new AsyncDataLoader();
		mLoadDialog = DialogUtil.getProgressDialog((Activity) context,getString(R.string.submit_order));
		
		// The Intent must carry activityId as a UUID string and activityType as an integer string;
		// UUID.fromString and Integer.valueOf throw on a missing or malformed extra, which ends
		// onCreate.
		activityId = UUID.fromString(getIntent().getStringExtra("activityId"));
		activityName = getIntent().getStringExtra("activityName");
		activityType = Integer.valueOf(getIntent().getStringExtra("activityType"));
		String useridString = PreferenceUtils.getPrefString(context, "IdentityUserId","");
		// An empty or missing preference leaves userId null instead of being parsed.
		userId =StringUtil.isNullOrEmpty(useridString)?null:UUID.fromString(useridString);
		// initView runs last because it reads activityName, activityType, activityId and userId,
		// all set above.
		initView();
	}
	
	private void initView() {
		naviView = (NavigationView) findViewById(R.id.activity_detail_navigation);
		naviView.setTopLeftButton(R.drawable.icon_back);
		naviView.setTopTitle(activityName);
		
		topLeftBtn = (ImageView) findViewById(R.id.nav_left_btn);
		topLeftBtn.setOnClickListener(this);
		
		loadtip = (ImageView) findViewById(R.id.load_tip);		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		activity_detail_web = (WebView) findViewById(R.id.activity_detail_web);
		// Script must be enabled for the page to reach the bridge object registered below and for
		// its alerts to reach MyWebChromeClient.
		activity_detail_web.getSettings().setJavaScriptEnabled(true);
		activity_detail_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if(activityType==0){
			webUrl="http://cinema.example:2333/Activity/ActivityGroup?activityId="+activityId.toString();
		}else{
			// The prize page URL also carries the user id in its query, while the group page gets
			// only the activity id.
			webUrl="http://cinema.example:2333/Activity/ActivityPrize?activityId="+activityId.toString()+"&userId="+userId;
		}

		activity_detail_web.loadUrl(webUrl);  
		// Registers the bridge under the name submitActivityData, so the page's script reaches it
		// as submitActivityData.clickonAndroid().
		activity_detail_web.addJavascriptInterface(new ActivityJsInterface(),"submitActivityData");
        activity_detail_web.setWebViewClient(new MyWebViewClient()); 
        activity_detail_web.setWebChromeClient(new MyWebChromeClient());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_left_btn:
				finish();
				break;
			default:
				break;
		}
	}
	
	// Exposed to the page's JavaScript as "submitActivityData".
    private final class ActivityJsInterface {
        ActivityJsInterface() {
        }
        
        /**
         * Runs when the page calls it; both branches post to the server asynchronously and report
         * back to the page only through its submitActivityCallBack function.
         */
        public void clickonAndroid() {  
        	if(activityType==0){
        		requestUrl = "http://cinema.example:2333/Activity/CreateGroupOrder";
                params = new HashMap<String, Object>();
    	        params.put("activityId", activityId);
    	        params.put("userId", userId);
        		
    	        // Group orders send activityId and userId. A parsed ResultCode of "0" shows the
    	        // server message and calls back with 'ok'; any other code shows the message only.
    	        dataLoader.postData(requestUrl, params, new ILoadDataCallback() {

    				@Override
    				public void onLoadComplete(AsyncDataLoader.RequestResult infoResult) {
    					ActivityDetailActivity.this.infoResult = infoResult;
    					if (ActivityDetailActivity.this.infoResult.result != null) {
    						GroupOrderModel groupOrderModel = FastJsonUtil.parseObject(
    								ActivityDetailActivity.this.infoResult.result,GroupOrderModel.class);
    						if(groupOrderModel!=null){
        						if(groupOrderModel.ResultCode.equals("0")){
        							T.showShort(context, groupOrderModel.Message);
        							activity_detail_web.loadUrl("javascript:submitActivityCallBack('ok')"); 
        						}else{
	        						T.showShort(context, groupOrderModel.Message);
        						}
    						}
    					}
    					
    					// Checked separately from the parse above, so an ERROR status still shows
    					// the failure toast even when no result body arrived.
    					if (ActivityDetailActivity.this.infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
    						T.showShort(context, "团购订单提交失败");
    					}
    				}
    			});
        	}else{
        		requestUrl = "http://cinema.example:2333//Activity/GetPrizeInfo";
                params = new HashMap<String, Object>();
    	        params.put("activityId", activityId);
        		
    	        // The prize lookup sends only activityId. The parsed Middle value is written
    	        // unquoted into the script call, so a Middle printing as 1 yields
    	        // submitActivityCallBack(1).
    	        dataLoader.postData(requestUrl, params, new ILoadDataCallback() {

    				@Override
    				public void onLoadComplete(AsyncDataLoader.RequestResult infoResult) {
    					ActivityDetailActivity.this.infoResult = infoResult;
    					if (ActivityDetailActivity.this.infoResult.result != null) {
    						Prize prize = FastJsonUtil.parseObject(
    								ActivityDetailActivity.this.infoResult.result,Prize.class);
    						if(prize!=null){
    							activity_detail_web.loadUrl("javascript:submitActivityCallBack("+String.valueOf(prize.Middle)+")"); 
    						}
    					}
    				}
    			});
        	}
        }
    }

	/**
	 * Replaces the page's alert dialogs with a short toast. Confirming the JsResult and returning
	 * true tells the WebView the alert was handled, so the script continues.
	 */
	public class MyWebChromeClient extends WebChromeClient { 
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
	    { 
	    	T.showShort(context,message);
	        result.confirm(); 
	        return true; 
	    } 
	} 
	
	public class MyWebViewClient extends WebViewClient {
	    // Links inside the page are not followed.
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Returning true cancels the navigation the page asked for; pages and script URLs
	        // loaded here through loadUrl are not routed through this hook.
	        return true;
	    }
	    
	    @Override 
	    public void onPageStarted(WebView view, String url, Bitmap favicon) { 
	        super.onPageStarted(view, url, favicon); 
	        // showProgressBar and hideProgressBar bracket each page load, so the bar stays visible
	        // from the start of every load until it finishes.
	        showProgressBar(); 
	    } 

	    @Override 
	    public void onPageFinished(WebView view, String url) { 
	        super.onPageFinished(view, url); 
	        hideProgressBar(); 
	    } 
	    
	    @Override 
	    public void onReceivedError(WebView view, int errorCode, 
	            String description, String failingUrl) { 
	        super.onReceivedError(view, errorCode, description, failingUrl); 
	    } 
	}

}
