/*
 * Shows films from one of two sets, hot or upcoming (picked by isHot), in one of two layouts: a
 * cover flow in the list header when isBig is set, otherwise plain list rows. One service request,
 * started by filmSelect, fills filmSelectResult with both sets. dataBind then copies the chosen
 * set into filmDataBig or filmDataNormal, which the adapters share by reference, and dataLoadEnd
 * sets the tips view and the header's visibility. Filter, display-mode and most broadcast
 * callbacks change isHot, isBig or the cached films and rebind from the cache; only the first
 * activation, a cinema change, a pull refresh or a login send a new request. Collect taps go
 * through the service with a busy flag, and the result returns in onFilmCollectComplete.
 */
package com.cinema.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.app.results.FilmCollectResult;
import com.app.results.FilmSelectResult;
import com.base.BaseFragment;
import com.base.OnBroadcastReceiveListener;
import com.cinema.activity.FilmDetailsActivity;
import com.cinema.activity.FilmMatchesActivity;
import com.cinema.activity.R;
import com.cinema.adpter.CoverFlowFilmAdapter;
import com.cinema.adpter.FilmNormalListAdapter;
import com.cinema.entity.FilmBasic;
import com.cinema.services.FilmService;
import com.cinema.services.UserService;
import com.fancycoverflow.FancyCoverFlow;
import com.utils.DensityUtil;
import com.utils.DisplayMetricsUtils;
import com.utils.T;
import com.view.FilmNavigationView;
import com.view.ListTipsView;
import com.widget.controls.Label;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class FragmentFilm extends BaseFragment implements FancyCoverFlow.OnItemChangeListener, XListView.IXListViewListener,
		FilmNavigationView.OnFilmFilterListener, FilmNavigationView.OnCinemaSelectListener,
		FilmNavigationView.OnDispalyModeChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
		FilmService.OnFilmCollectListener, FilmService.OnFilmSelectListener, OnBroadcastReceiveListener {

	/**
	 * Cover flow in the list header; its selection drives the background, name, rating and collect
	 * icon through onItemSelectChanged.
	 */
	private FancyCoverFlow listFlow;
	private FilmService filmService;
	/**
	 * Set once a collect request is sent and cleared in onFilmCollectComplete; while it is true,
	 * further collect taps are ignored.
	 */
	private boolean filmCollectProcessing; // 影片收藏处理中
	private SolidButton buttonFilmBuy; // 电影购买按钮
	private LinearLayout buttonFilmCollect; // 电影收藏按钮
	private ImageView imageIconFilmCollect; // 电影收藏按钮的外观
	private XListView listViewMain; // 主列表
	private FrameLayout layoutListFlowContainer; // 滚动列表容器
	private ListTipsView listTipsView; // 列表提示视图
	private ImageView imageFilmBackground; // 电影背景
	private Label labelFilmName; // 电影名称
	private RatingBar ratingBarFilmScore; // 电影评分

	private FilmNavigationView navigationView;
	private FilmSelectResult filmSelectResult; // 首页数据
	private CoverFlowFilmAdapter adapterListFlowFilmHot; // 最受欢迎电影适配器
	private CoverFlowFilmAdapter adapterListFlowFilmFuture; // 即将上映电影适配器
	private FilmNormalListAdapter adapterListNormalFilmHot; // 最受欢迎电影适配器
	private FilmNormalListAdapter adapterListNormalFilmFuture; // 即将上映电影适配器
	/**
	 * Set only in onItemSelectChanged; upadateFilmCollectStatus compares it to decide whether the
	 * visible collect icon must change.
	 */
	private String selectedFilmId;

	/**
	 * Both cover-flow adapters wrap this same list, and both normal adapters wrap filmDataNormal,
	 * so dataBind refills the lists in place and then notifies.
	 */
	private ArrayList<FilmBasic> filmDataBig = new ArrayList<>(); // 大图模式数据集
	private ArrayList<FilmBasic> filmDataNormal = new ArrayList<>(); // 普通模式数据集
	/**
	 * Kept only in big mode so that dataLoadEnd can reselect the same item after a rebind; a new
	 * load or a filter change resets it to 0.
	 */
	private int indexListFlow; // 滚动列表选项索引

	private boolean isHot = true;
	private boolean isBig = false;

	public boolean getIsHot() {
		return isHot;
	}

	@Override
	protected void initialize() {

		// Each of these actions reaches onBroadcastReceive.
		registerBroadcastReceiver("FILM_COLLECT_CHANGE", this);
		registerBroadcastReceiver("USER_LOGIN", this);
		registerBroadcastReceiver("USER_LOGIN_OUT", this);
		registerBroadcastReceiver("USER_LOGIN_EXPIRED", this);

		filmService = new FilmService(activity);

		adapterListFlowFilmHot = new CoverFlowFilmAdapter(activity, filmDataBig);
		adapterListFlowFilmFuture = new CoverFlowFilmAdapter(activity, filmDataBig);

		// The two normal-list adapters differ only in their last flag: true for the hot set and
		// false for the upcoming set, matching how dataBind uses them.
		adapterListNormalFilmHot = new FilmNormalListAdapter(activity, this, filmService, filmDataNormal, true);
		adapterListNormalFilmFuture = new FilmNormalListAdapter(activity, this, filmService, filmDataNormal, false);

	}

	@Override
	protected int setLayoutView() {
		return R.layout.fragment_film;
	}

	@Override
	@SuppressLint("InflateParams")
	protected void bindChildren(View view) {

		// Inflated with no parent because it is attached later as the list's header view.
		ViewGroup headView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.list_header_fragment_film, null);

		// 设置滚动列表的高度
		layoutListFlowContainer = (FrameLayout) headView.findViewById(R.id.layout_film_flow_list_container);
		ViewGroup.LayoutParams layoutParams = layoutListFlowContainer.getLayoutParams();
		// Fills the screen minus 98dp and the status bar. For example, a 1920px screen with 98dp
		// converting to 294px and a 72px status bar gives 1920 - 294 - 72 = 1554px.
		layoutParams.height = DisplayMetricsUtils.getHeight() - DensityUtil.dip2px(activity, 98) - DisplayMetricsUtils.getStatusHeight();
		layoutListFlowContainer.setLayoutParams(layoutParams);

		imageFilmBackground = (ImageView) headView.findViewById(R.id.fragment_film_background);
		labelFilmName = (Label) headView.findViewById(R.id.fragment_film_name);
		ratingBarFilmScore = (RatingBar) headView.findViewById(R.id.fragment_film_ratingbar);
		buttonFilmBuy = (SolidButton) headView.findViewById(R.id.fragment_film_button_buy);
		buttonFilmBuy.setOnClickListener(this);
		buttonFilmCollect = (LinearLayout) headView.findViewById(R.id.fragment_film_button_collect);
		buttonFilmCollect.setOnClickListener(this);
		// The collect icon is looked up by its tag inside the collect button, not by id.
		imageIconFilmCollect = (ImageView) buttonFilmCollect.findViewWithTag("button_icon");

		// 配置滚动列表属性
		listFlow = (FancyCoverFlow) headView.findViewById(R.id.film_flow_list);
		listFlow.setOnItemClickListener(this);
		listFlow.setOnItemChangeListener(this);
		listFlow.setMaxRotation(0);
		listFlow.setUnselectedAlpha(1.0f);
		listFlow.setUnselectedSaturation(1.0f);
		listFlow.setUnselectedScale(0.8f);
		listFlow.setScaleDownGravity(0.5f);

		navigationView = (FilmNavigationView) view.findViewById(R.id.fragment_film_navigation_view);
		navigationView.setOnFilmFilterListener(this);
		navigationView.setOnCinemaSelectListener(this);
		navigationView.setOnDispalyModeChangeListener(this);

		listViewMain = (XListView) view.findViewById(R.id.listview_film_fragment);
		listViewMain.setOnItemClickListener(this);
		// Added here, before dataBind first calls setAdapter, because older ListView versions
		// require headers to be added before the adapter.
		listViewMain.addHeaderView(headView);
		listViewMain.setXListViewListener(this);

		listTipsView = (ListTipsView) view.findViewById(R.id.list_tips_view);
		listTipsView.setListView(listViewMain);

	}

	@Override
	protected void onActive(boolean initialized) {
		// Tests the inherited field, not the parameter. The first activation loads with the full
		// loading view; later activations make no request and only rebind from the cache while the
		// upcoming set is shown.
		if (this.initialized == false) {
			filmSelect(true);
		} else if (isHot == false) {
			dataBind();
		}
	}

	/**
	 * 首页恢复显示时间回调
	 */
	@Override
	public void onFragmentResume() {
		if (this.initialized) {
		}
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Collect changes made elsewhere patch the cached upcoming films and, in big upcoming
		// mode, the visible icon.
		if (action.equals("FILM_COLLECT_CHANGE")) {
			String filmId = intent.getStringExtra("filmId");
			boolean collected = intent.getBooleanExtra("collected", false);
			upadateFilmCollectStatus(filmId, collected);
		} else if (action.equals("USER_LOGIN")) {
			// Login refetches both sets without the full loading view.
			filmSelect(false);
		} else if (action.equals("USER_LOGIN_EXPIRED") || action.equals("USER_LOGIN_OUT")) {
			// Only upcoming films carry collected flags here. They are cleared whichever tab shows,
			// once loaded; the upcoming tab is rebound at once.
			if (filmSelectResult != null && filmSelectResult.FutureFilms != null) {
				for (FilmBasic item : filmSelectResult.FutureFilms) {
					item.Collected=0;
				}
			}
			if (isHot == false) {
				dataBind();
			}
			// 当前页面显示时才弹框提示
			if (activity.getCurrentIndex() == fragmentIndex && action.equals("USER_LOGIN_EXPIRED")) {
				T.showShort(activity, intent.getStringExtra("message"));
			}
		}
	}

	/**
	 * Both checks return true when the data is usable. False from checkDataNull means the chosen
	 * set is missing and is shown as a network error; false from checkDataEmpty means the set has
	 * no films.
	 */
	private void dataLoadEnd() {
		if (checkDataNull() == false) {
			listTipsView.dataLoadNetError();
		} else if (checkDataEmpty() == false) {
			listTipsView.dataLoadNoData();
		} else {
			listTipsView.dataLoadSuccess();
			if (isBig == true) {
				layoutListFlowContainer.setVisibility(View.VISIBLE);
				// dataBind resets the flow's adapter in big mode, so a saved nonzero index (for
				// example 3) is reapplied here; index 0 needs no call.
				if (indexListFlow != 0) {
					listFlow.setSelection(indexListFlow);
				}
			} else {
				layoutListFlowContainer.setVisibility(View.GONE);
			}
		}

	}

	// 获取首页数据
	private void filmSelect(boolean showLoading) {
		// New data starts at its first item, so no stale selection is restored later.
		indexListFlow = 0;
		listTipsView.dataLoadBegin(showLoading);
		// The answer arrives in onFilmSelectComplete.
		filmService.filmSelect(this);
	}

	@Override
	public void onFilmSelectComplete(FilmSelectResult filmSelectResult) {
		listViewMain.stopRefresh();

		// The result replaces the whole cache; later filter or mode switches rebind from it
		// without a request.
		this.filmSelectResult = filmSelectResult;
		dataBind();
	}

	@Override
	public void onItemSelectChanged(Bitmap bitmap, FilmBasic film) {
		if (bitmap != null) {
			imageFilmBackground.setImageBitmap(bitmap);
		}
		selectedFilmId = film.Id;
		labelFilmName.setText(film.Name);
		// The score is halved for the rating bar, so a score of 8 shows as 4.
		ratingBarFilmScore.setRating(film.ScoreAmount / 2f);
		// In normal mode the flow is hidden, so neither the saved index nor the collect icon is
		// updated.
		if (isBig) {
			indexListFlow = listFlow.getSelectedItemPosition();
			imageIconFilmCollect.setImageResource(film.Collected == 1 ? R.drawable.icon_collect_enable : R.drawable.icon_collect_disabled);
		}
	}

	@Override
	public void onFilmFilterChanged(boolean isHot) {
		this.isHot = isHot;
		listTipsView.dataLoadBegin(true);
		// A new set starts at its first cover.
		indexListFlow = 0;
		dataBind();
	}

	@Override
	public void onCinemaChanged() {
		filmSelect(true);
	}

	// 观影方式改变时(大图切换到普通时)
	@Override
	public void onDisplayModeChanged(boolean isBig) {
		// Unlike a filter change, this keeps indexListFlow, so returning to big mode restores the
		// previously selected cover.
		this.isBig = isBig;
		listTipsView.dataLoadBegin(true);
		dataBind();
	}

	@Override
	public void onRefresh() {
		filmSelect(false);
	}

	@Override
	public void onLoadMore() {
	}

	// 检查数据可用状态
	private boolean checkDataEmpty() {
		boolean result = true;
		if (isHot) {
			if (filmSelectResult.HotFilms.size() <= 0) {
				result = false;
			}
		} else {
			if (filmSelectResult.FutureFilms.size() <= 0) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Called only through dataLoadEnd and dataBind, after dataBind has checked that
	 * filmSelectResult is not null.
	 */
	private boolean checkDataNull() {
		boolean result = true;
		if (isHot) {
			if (filmSelectResult.HotFilms == null) {
				result = false;
			}
		} else {
			if (filmSelectResult.FutureFilms == null) {
				result = false;
			}
		}
		return result;
	}

	// 数据绑定
	private void dataBind() {
		// Before the first load answers there is nothing to bind; the loading view stays until then.
		if (filmSelectResult == null) {
			return;
		}
		// When the chosen set is missing, the lists keep their previous contents and dataLoadEnd
		// shows the error view.
		if (checkDataNull()) {
			// 设置滚动列表数据
			if (isBig) {
				// Big mode also empties filmDataNormal, so the main list shows only its header
				// (the flow); notifying the normal adapter below applies that emptying.
				filmDataBig.clear();
				filmDataNormal.clear();
				if (isHot == true) {
					filmDataBig.addAll(filmSelectResult.HotFilms);
					listFlow.setAdapter(adapterListFlowFilmHot);
					adapterListFlowFilmHot.notifyDataSetChanged();
					// The hot set offers buying and the upcoming set offers collecting; both
					// buttons sit in the header.
					buttonFilmBuy.setVisibility(View.VISIBLE);
					buttonFilmCollect.setVisibility(View.GONE);
					adapterListNormalFilmHot.notifyDataSetChanged();
				} else {
					filmDataBig.addAll(filmSelectResult.FutureFilms);
					listFlow.setAdapter(adapterListFlowFilmFuture);
					adapterListFlowFilmFuture.notifyDataSetChanged();
					buttonFilmBuy.setVisibility(View.GONE);
					buttonFilmCollect.setVisibility(View.VISIBLE);
					adapterListNormalFilmFuture.notifyDataSetChanged();
				}
			} else {
				// Normal mode leaves filmDataBig alone; dataLoadEnd hides the flow container.
				filmDataNormal.clear();
				if (isHot == true) {
					filmDataNormal.addAll(filmSelectResult.HotFilms);
					listViewMain.setAdapter(adapterListNormalFilmHot);
					adapterListNormalFilmHot.notifyDataSetChanged();
				} else {
					filmDataNormal.addAll(filmSelectResult.FutureFilms); 
					listViewMain.setAdapter(adapterListNormalFilmFuture);
					adapterListNormalFilmFuture.notifyDataSetChanged();
				}
			}
		}
		dataLoadEnd();
	}

	/**
	 * 更新浏览电影的收藏状态
	 */
	public void upadateFilmCollectStatus(String filmId, boolean collected) {
		// A change heard before the films loaded, or after their load failed, has no list to patch.
		if (filmSelectResult != null && filmSelectResult.FutureFilms != null) {
			// Every upcoming film with this id is patched, so duplicates all change together.
			for (FilmBasic item : filmSelectResult.FutureFilms) {
				if (item.Id.equals(filmId)) {
					item.Collected = collected ? 1 : 0;
				}
			}
		}
		// 如果是普通模式的即将上映页面，则不处理
		if (isBig && isHot == false) {
			// 如果收藏的电影为当前浏览的电影，则更新状态
			if (selectedFilmId.equals(filmId)) {
				imageIconFilmCollect.setImageResource(collected ? R.drawable.icon_collect_enable : R.drawable.icon_collect_disabled);
			}
		}
	}

	@Override
	public void onFilmCollectComplete(FilmCollectResult result) {
		// The result is applied to the film it names, which the cover flow may have left. The busy
		// flag is cleared on both outcomes so the button works again.
		if (result.ResultStatus == true) {
			// Nothing is patched while the flow has no selected item.
			if (listFlow.getSelectedItem() != null) {
				upadateFilmCollectStatus(result.FilmId, result.Collected);
			}
		} else {
			T.showShort(activity, result.Message);
		}
		filmCollectProcessing = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_film_button_buy:
			// Sends the id and name of the film currently selected in the flow to
			// FilmMatchesActivity.
			FilmBasic film = (FilmBasic) listFlow.getSelectedItem();
			Intent intent = new Intent(activity, FilmMatchesActivity.class);
			intent.putExtra("filmId", film.Id);
			intent.putExtra("filmName", film.Name);
			startActivity(intent);
			break;
		case R.id.fragment_film_button_collect:
			// Needs validateGotoLogin to pass and no collect request in flight.
			if (UserService.validateGotoLogin(activity) && filmCollectProcessing == false) {
				FilmBasic selectedFilm = (FilmBasic) listFlow.getSelectedItem();
				// With no selection the id is empty and no request is sent.
				String selectedFilmId = selectedFilm == null ? "" : selectedFilm.Id;
				if (!TextUtils.isEmpty(selectedFilmId)) {
					filmService.filmCollect(selectedFilmId, this);
					// Set after sending; onFilmCollectComplete clears it on both success and
					// failure.
					filmCollectProcessing = true;
				}
			}
			break;
		}
	}

	// 列表条目点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FilmBasic basic = null;
		// A cover flow tap's position indexes filmDataBig directly. In normal mode the row's view
		// holder is used, since list positions include header rows.
		if (parent == listFlow) {
			basic = filmDataBig.get(position);
		} else if (!isBig) {
			basic = ((FilmNormalListAdapter.FilmViewHolder) view.getTag()).film;
		}

		if (basic != null) {
			Intent intent = new Intent(activity, FilmDetailsActivity.class);
			intent.putExtra("filmId", basic.Id);
			activity.startActivity(intent);
		}
	}
}
