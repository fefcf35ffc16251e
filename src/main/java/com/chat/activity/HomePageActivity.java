/*
 * Shows another user's profile page. The launching intent supplies the user's id, and the page
 * stays hidden until a personal-center request succeeds; then it fills in the name, signature,
 * level, favorite cinema and avatar, plus a sliding menu of recently watched films. A follow
 * button posts a follow or unfollow request, using the isUserFollowed flag to pick which. When a
 * request succeeds, the button's text and the flag flip together. Both request callbacks write the
 * shared infoResult, and on an unauthorized status they blank the stored login token and
 * passwords.
 */
package com.chat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.results.AppResultBase;
import com.base.BaseActivity;
import com.cinema.activity.FilmDetailsActivity;
import com.cinema.activity.R;
import com.cinema.entity.Film;
import com.cinema.model.PersonalSpaceModel;
import com.cinema.model.UserModel;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.evnodor.ILoadDataCallback;
import com.utils.DialogUtil;
import com.utils.DisplayMetricsUtils;
import com.utils.FastJsonUtil;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.utils.T;
import com.view.NavigationView;
import com.view.SlideTabImageMenu;
import com.widget.controls.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomePageActivity extends BaseActivity implements View.OnClickListener,SlideTabImageMenu.OnSlideTabImageMenuClickListener 
{
	 
	private NavigationView naviView;
	private ImageView  topLeftBtn;	
	ScrollView activity_layout;
	
	ImageView friend_avatar;
	TextView friend_nickname,friend_level,friend_signature,friend_cinemaname;
	TextView friend_btn;
	private PersonalSpaceModel personalSpaceModel;
	SlideTabImageMenu filmTabImageMenu;
	private UUID userId;
	/**
	 * Whether the viewer already follows this user. It is seeded from the profile response, sent
	 * as the "Cancel" flag of a follow request and inverted only after that request succeeds.
	 */
	private Boolean isUserFollowed=false;
	
	private Boolean refreshing;
	private AsyncDataLoader.RequestResult infoResult;
	/**
	 * Backs the film menu: a menu click index is looked up directly in this list, so its order
	 * must match the order the menu was built with.
	 */
	private List<Film> filmList; 
	
	Context context;
	private AsyncDataLoader dataLoader;
	private AsyncImageLoader imageLoader;
	Dialog mSubmitDialog ;
	 
	String requestUrl;
	Map<String, Object>params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_homepage);
		context=this;
		dataLoader=new AsyncDataLoader();
		imageLoader=new AsyncImageLoader();
		mSubmitDialog = DialogUtil.getProgressDialog(this,
				getResources().getString(R.string.submit_data));
		filmList=new ArrayList<Film>();
		// The intent must carry "userId" as a UUID string. A malformed value makes UUID.fromString
		// throw IllegalArgumentException and the activity fails to start.
		userId=UUID.fromString(this.getIntent().getStringExtra("userId"));
		
		initView();
		loadPersonalCenter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView()
	{		
		naviView = (NavigationView) findViewById(R.id.common_navigation);
		naviView.setTopLeftButton(R.drawable.icon_back);
		naviView.setTopTitle(getResources().getString(R.string.friend_Title));
		topLeftBtn = (ImageView) findViewById(R.id.nav_left_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		activity_layout = (ScrollView) findViewById(R.id.activity_layout);
		LinearLayout nav_container= (LinearLayout)findViewById(R.id.nav_container);
		nav_container.setBackgroundColor(getResources().getColor(R.color.orange_bg));
		
		friend_avatar = (ImageView) findViewById(R.id.friend_avatar);
		friend_nickname= (FontTextView)findViewById(R.id.friend_nickname);
		friend_level= (FontTextView)findViewById(R.id.friend_level);
		friend_signature= (FontTextView)findViewById(R.id.friend_signature);
		friend_btn= (FontTextView)findViewById(R.id.friend_btn);
		friend_cinemaname=(FontTextView)findViewById(R.id.friend_cinemaname);
		 
		filmTabImageMenu=(SlideTabImageMenu)findViewById(R.id.film_imagemenu);
		// Stays hidden until a successful, parsed profile response makes it visible, so a failed
		// load leaves only the navigation bar.
		activity_layout.setVisibility(View.GONE);
		
		topLeftBtn.setOnClickListener(this);
		friend_btn.setOnClickListener(this);

	}
	
    public void initSlideImageMenu()
    {  
		// The 90 dp tab width is converted to pixels, so tabs keep the same physical size across
		// screen densities.
		filmTabImageMenu.setRadioBtnWidth(DisplayMetricsUtils.dp2px(90), 0);	
		filmTabImageMenu.initRadioButton(context,filmList);
		filmTabImageMenu.setOnSlideTabImageMenuClickListener(this);
    }
    
  //加载个人资料
  	public void loadPersonalCenter()
  	{  
  		// Passed as the last argument of loadData below.
  		refreshing=true;
  	    String requestUrl="http://api.example:2333//Social/PersonalCenter";
  		Map<String, Object>params=new HashMap<String, Object>();
  		params.put("userId",  userId);
  	    showProgressBar();
  	    dataLoader.loadData(requestUrl,params, new ILoadDataCallback(){
  	    public void onLoadComplete(AsyncDataLoader.RequestResult result){
  	    infoResult = result;
  	    if(infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS){
  	    if(infoResult.result!=null){ 
  	    	personalSpaceModel = FastJsonUtil.parseObject(infoResult.result, PersonalSpaceModel.class);
  	    	if(personalSpaceModel!=null&&personalSpaceModel.ResultStatus){
  				UserModel user=personalSpaceModel.Data.BasicInfo;
  				friend_nickname.setText(user.NickName);
  				friend_signature.setText(user.Signature); 
  				friend_level.setText(user.LevelName);
  				if(personalSpaceModel.Data.FavoriteCinema!=null){
  				friend_cinemaname.setText(personalSpaceModel.Data.FavoriteCinema.Name);
  				}
  				// The match ignores case because UUID.toString yields lowercase hex while the
  				// stored id may not. Viewing your own page hides the follow button entirely.
  				if(userId.toString().equalsIgnoreCase(PreferenceUtils.getPrefString(context, "IdentityUserId", ""))){ 
  					friend_btn.setVisibility(View.GONE);
  				}else{
  					friend_btn.setVisibility(View.VISIBLE);
  					// A followed user gets the UnFollowed text, matching the request the button
  					// will send next, where Cancel is true.
  					if(personalSpaceModel.Data.IsUserFollowed){
  						 friend_btn.setText(getResources().getString(R.string.friend_btn_UnFollowed));
  						 isUserFollowed=true;
  					}else{
  						 friend_btn.setText(getResources().getString(R.string.friend_btn_Followed));
  						 isUserFollowed=false;
  					}
  				}
  					
  				// The response may omit RecentWatching, so the list is only extended when present.
  				// This load runs once from onCreate, so entries are not duplicated.
  				if(personalSpaceModel.Data.RecentWatching!=null)
  				filmList.addAll(personalSpaceModel.Data.RecentWatching);
  		
  				// No avatar request is made for an empty path, and a null bitmap leaves the
  				// layout's default image in place.
  				if(!StringUtil.isNullOrEmpty(user.AvatarPath))
  				imageLoader.loadBitmap(friend_avatar,user.AvatarPath,new BitmapLoadCallback(){
  				public void onObtainBitmap(Bitmap bitmap,ImageView imageView,String imageUrl){
  				if(bitmap!=null)
  				imageView.setImageBitmap(bitmap);
  				}});
  				
  	    		//设置最近观影菜单
  				initSlideImageMenu();
  				activity_layout.setVisibility(View.VISIBLE);
  	    		}
  	    }
  	    }else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR){
  	         // ERROR and NETERROR only show a toast; the page remains hidden.
  	         T.showShort(context, "用户信息加载失败");
  	    }else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR){
  	         T.showShort(context, R.string.net_error_tip);
  	    }else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED){
			// An unauthorized reply clears the saved token and passwords here without any message,
			// unlike the follow request.
			PreferenceUtils.setPrefString(context, "IdentityLoginToken", "");
	       	PreferenceUtils.setPrefString(context, "IdentityPassword", "");
			PreferenceUtils.setPrefString(context, "ChatPassword", "");
	    }
  	    // Reached for every status and for unparseable or failed responses, so the progress bar
  	    // never stays visible after a reply.
  	    hideProgressBar();		
  	    }},refreshing);
  	}
  	

	public void onSlideTabImageMenuClick(int index)
	{
		// The index comes from the menu, which was built from this same list.
		Film film=filmList.get(index);
		Intent intent = new Intent(context, FilmDetailsActivity.class);
		intent.putExtra("filmId", film.Id.toString());
		intent.putExtra("filmType",0);	//电影
		startActivity(intent);															
	}
	
 
    //更新关注
	public void updateFllow()
	{
		String requestUrl="http://api.example:2333//Social/FollowUser";
		Map<String, Object>params=new HashMap<String, Object>();
		params.put("FriendId", userId);
		// Example: if the viewer already follows the user (true), this request cancels the follow.
		// On success the flag becomes false and the button shows the Followed text.
		params.put("Cancel", isUserFollowed);
		// The modal dialog blocks further presses of the button until the reply arrives.
		mSubmitDialog.show();
		dataLoader.postData(requestUrl, params, new ILoadDataCallback(){
			public void onLoadComplete(AsyncDataLoader.RequestResult result){
				infoResult = result;
		     	if(infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS){
		     	if(infoResult.result!=null){
		     		AppResultBase base=FastJsonUtil.parseObject(infoResult.result,AppResultBase.class);
		     		if(base!=null){
			     		// When the server rejects the change, its Message is shown and both the
			     		// label and the flag stay unchanged.
			     		if(base.ResultStatus){
			     			if(isUserFollowed){
			     				 friend_btn.setText(getResources().getString(R.string.friend_btn_Followed));
			     				 isUserFollowed=false; 
			     			}else{
			     				 friend_btn.setText(getResources().getString(R.string.friend_btn_UnFollowed));
			     				 isUserFollowed=true; 
			     			}
			     		}else{
			     			T.showShort(context, base.Message);
			     		}
		     		}
		     	}
		     	}else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR){
		     		 T.showShort(context, getResources().getString(R.string.update_error));
		     	}else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR){
		     		 T.showShort(context, getResources().getString(R.string.net_error_tip));
		    	}else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED){
		       	     // Unlike the profile load, this path tells the user they are not logged in
		       	     // before wiping the stored credentials.
		       	     T.showShort(context, getResources().getString(R.string.login_not));
					 PreferenceUtils.setPrefString(context, "IdentityLoginToken", "");
			    	 PreferenceUtils.setPrefString(context, "IdentityPassword", "");
			    	 PreferenceUtils.setPrefString(context, "ChatPassword", "");
		      	}
				// Dismissed for every outcome, including a null or unparseable body, and only if
				// it is still showing.
				if(mSubmitDialog!=null&&mSubmitDialog.isShowing())
				mSubmitDialog.dismiss();
			}});
	}
	
	@Override
	public void onClick(View v) {
		// Only the follow button and the navigation back button are registered with this listener
		// in initView.
		switch (v.getId()) {
		case R.id.friend_btn:
			updateFllow(); 
			break;
		case R.id.nav_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
