/*
 * Sets up a discount screen with a slide tab menu of two tabs, labelled from string resources.
 * onCreate reads the signed-in user id and the chosen cinema id from preferences, builds a loading
 * dialog and a data loader, and then runs initData before initView, because initView sizes each
 * tab by dividing the screen width by the number of labels. initView also fills in the navigation
 * bar's back icon and title.
 */
package com.cinema.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.utils.DialogUtil;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.view.NavigationView;
import com.view.SlideTabMenu;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PayDiscountActivity extends Activity{
	private Context context;
	private NavigationView naviView;
	private ImageView topLeftBtn;
	private SlideTabMenu pay_discount_way;
	private XListView pay_groupon_list;
	private XListView pay_worth_list;
	
	List<String>payDiscountWays;
	
	private Dialog mLoadDialog;
	private AsyncDataLoader dataLoader;
	private AsyncImageLoader imageLoader;
	private AsyncDataLoader.RequestResult infoResult;
	Map<String,Object> params;
	String requestUrl;
	private UUID userId;
	private UUID cinemaId;
	private ProgressBar progressBar;
	private Boolean refreshing;
	private ImageView load_error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_discount);
		context = this;
		// An absent preference (not signed in, no cinema chosen) leaves its id null.
		String userIdString = PreferenceUtils.getPrefString(context, "IdentityUserId", "");
		// UUID.fromString is called only on a non-empty string.
		userId = StringUtil.isNullOrEmpty(userIdString) ? null : UUID.fromString(userIdString);
		String cinemaIdString = PreferenceUtils.getPrefString(context, "cinema_id", "");
		cinemaId = StringUtil.isNullOrEmpty(cinemaIdString) ? null : UUID.fromString(cinemaIdString);
		mLoadDialog = DialogUtil.getProgressDialog((Activity)context, getString(R.string.load_data));
		dataLoader = new AsyncDataLoader();
		// Starts true, before any data has been loaded.
		refreshing = true;
		initData();
		initView();
		
	}
	
	public void initData(){
		payDiscountWays = new ArrayList<String>();
		// The list order is the tab order: groupon first, then worth.
		payDiscountWays.add(getResources().getString(R.string.pay_discount_groupon));
		payDiscountWays.add(getResources().getString(R.string.pay_discount_Worth));
	}
	
	public void initView(){
		naviView = (NavigationView)findViewById(R.id.pay_discount_navigation);
		naviView.setTopLeftButton(R.drawable.icon_back);
		naviView.setTopTitle(getResources().getString(R.string.top_title_pay));
		topLeftBtn = (ImageView) findViewById(R.id.nav_left_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		float mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Each tab gets an equal share of the width: 1080 px over 2 tabs gives 540 px.
		float mRadioWidth = mScreenWidth / payDiscountWays.size();
		pay_discount_way = (SlideTabMenu) findViewById(R.id.pay_discount_way);
		// The width is set before the buttons are created from the label list.
		pay_discount_way.setRadioBtnWidth(mRadioWidth,10);
		pay_discount_way.initRadioButton(context, payDiscountWays);
	}

}
