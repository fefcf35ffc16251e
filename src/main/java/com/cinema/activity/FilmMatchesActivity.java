/*
 * Shows a film's screenings at the current cinema under date tabs and sends a chosen screening to
 * seat selection. onCreate runs initialize, bindChildren and dataBind in that order. The adapter
 * must exist before the list is bound, and the views must exist before dataBind fills them and
 * starts the first load. Every load goes through filmMatcheLoad, which shows the tips view's
 * loading state and asks FilmService for screenings. FilmService answers in
 * onFilmMatcheSelectComplete, which refills the filmMatches list the adapter reads and rebuilds
 * the tabs when dates come back. Date tabs, pull-to-refresh and resume all reload through this
 * same path.
 */
package com.cinema.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.app.results.FilmMatcheSelectResult;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.adpter.FilmMatchesAdapter;
import com.cinema.entity.Cinema;
import com.cinema.entity.Matche;
import com.cinema.services.CinemaService;
import com.cinema.services.FilmService;
import com.cinema.services.UserService;
import com.utils.DateUtils;
import com.utils.DisplayMetricsUtils;
import com.utils.T;
import com.view.ListTipsView;
import com.view.NavBarView;
import com.view.SlideTabMenu;
import com.widget.controls.FontTextView;
import com.xlistview.XListView;

import java.util.ArrayList;

public class FilmMatchesActivity extends BaseActivity implements XListView.IXListViewListener, FilmMatchesAdapter.OnMatcheBuyClickListener, SlideTabMenu.OnSlideTabMenuClickListener, FilmService.OnFilmMatcheSelectLinstener, AdapterView.OnItemClickListener
{
	private String filmId;
	private String filmName;
	/**
	 * Date of the tab last tapped. It is null until a tab is tapped, so an earlier pull-to-refresh
	 * passes null as the date.
	 */
	private String currentDate;
	private ArrayList<Matche> filmMatches = new ArrayList<Matche>();
	private ArrayList<String> matcheDateDisplays = new ArrayList<String>();
	/**
	 * Raw date strings from the last result that carried dates. Tab index i maps to element i
	 * because the tabs are built from this same list in the same order.
	 */
	private ArrayList<String> matcheDates;
	private FilmService filmService;
	private Cinema cinema;

	private NavBarView navBarView;
	private XListView listFilmMatche;
	private FilmMatchesAdapter adapterFilmMatche;
	private SlideTabMenu slideDate;
	private FontTextView textCinemaName;
	private FontTextView textCinemaAddress;
	private ListTipsView listTipsView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_film_matches);
		initialize();
		bindChildren();
		dataBind();
	}
	
	private void initialize()
	{
		BaseApplication.putActivity(this);
		Intent intent = getIntent();
		filmId = intent.getStringExtra("filmId");
		filmName = intent.getStringExtra("filmName");
		cinema = CinemaService.getCurrentCinema(this);
		filmService = new FilmService(this);
		adapterFilmMatche = new FilmMatchesAdapter(this, filmMatches);
		adapterFilmMatche.setOnMatcheBuyClickListener(this);
	}

	private void bindChildren()
	{
		navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		textCinemaName = (FontTextView) this.findViewById(R.id.text_film_cinema_name);
		textCinemaAddress = (FontTextView) this.findViewById(R.id.text_film_cinema_address);
		slideDate = (SlideTabMenu) this.findViewById(R.id.slide_date);
		slideDate.setOnSlideTabMenuClickListener(this);
		listFilmMatche = (XListView) this.findViewById(R.id.list_film_matches);
		listFilmMatche.setPullRefreshEnable(true);
		listFilmMatche.setPullLoadEnable(false);
		listFilmMatche.setXListViewListener(this);
		listFilmMatche.setAdapter(adapterFilmMatche);
		listFilmMatche.setOnItemClickListener(this);
		// 加载提示界面
		listTipsView = (ListTipsView) this.findViewById(R.id.list_tips_view);
		listTipsView.setListView(listFilmMatche);
	}

	private void dataBind()
	{
		navBarView.setTitle(filmName);		
		textCinemaName.setText(cinema.Name);
		textCinemaAddress.setText(cinema.Address);
		// An empty date asks for the default day, and the result's date list then builds the tabs.
		filmMatcheLoad(true, "");
	}

	@Override
	public void onFilmMatcheSelectComplete(FilmMatcheSelectResult filmMatcheSelectResult)
	{
		if (filmMatcheSelectResult.ResultStatus)
		{
			// A result without dates keeps the previous tabs and matcheDates, so reloading a
			// single date does not rebuild the tab bar.
			if(filmMatcheSelectResult.MatcheDates != null && filmMatcheSelectResult.MatcheDates.size() > 0)
			{
				matcheDates = filmMatcheSelectResult.MatcheDates;	
				matcheDateDisplays.clear();
				for (String dateString : filmMatcheSelectResult.MatcheDates)
				{
					matcheDateDisplays.add(DateUtils.getMonthAndDay(dateString));
				}
				// The tabs share the screen width evenly: a 1080-wide screen with 4 dates gives
				// each tab 270.
				float width = DisplayMetricsUtils.getWidth() / filmMatcheSelectResult.MatcheDates.size(); 
				slideDate.setRadioBtnWidth(width, 0);
				slideDate.initRadioButton(this, matcheDateDisplays);
			}
			filmMatches.clear();
			filmMatches.addAll(filmMatcheSelectResult.Matches);
			adapterFilmMatche.notifyDataSetChanged();
			if (filmMatches.size() > 0)
			{
				listTipsView.dataLoadSuccess();
			}
			else
			{
				listTipsView.dataLoadNoData();
			}
		}
		else
		{
			listTipsView.dataLoadNetError();
		}
		// Both the success and failure branches reach this line, so the pull-to-refresh header is
		// stopped after every result.
		listFilmMatche.stopRefresh();
		// Set only after the first result arrives, so onResume does not start a second load while
		// the initial request is still pending.
		if(!initialized)
		{
			initialized = true;
		}
	}
	
	private void filmMatcheLoad(boolean isFirst, String matcheDate)
	{
		listTipsView.dataLoadBegin(isFirst);
		filmService.filmMatcheSelect(filmId, matcheDate, this);
	}

	@Override
	public void onRefresh()
	{
		filmMatcheLoad(false, currentDate);
	}

	@Override
	public void onLoadMore()
	{
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads with the default date once the inherited ResumeMinute exceeds 5. currentDate is
		// left unchanged by this reload.
		if (initialized && ResumeMinute > 5)
		{
			filmMatcheLoad(true, "");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows carry their FilmMatchesAdapter.ViewHolder as the tag; a missing holder or screening
		// is ignored.
		FilmMatchesAdapter.ViewHolder holder = (FilmMatchesAdapter.ViewHolder) view.getTag();
		if (holder != null && holder.matche != null)
		{
			gotoSeatActivity(holder.matche);
		}
	}

	@Override
	public void onMatcheBuyClickListener(Matche filmMatche)
	{
		gotoSeatActivity(filmMatche);
	}

	private void gotoSeatActivity(Matche filmMatche)
	{
		// When not logged in, this opens login, shows a toast and stays on this screen, so the
		// user must tap again after logging in.
		if(!UserService.validateLogined(this))
		{
			UserService.startLoginActivity(this, UserService.IdentityRequestCode.OnlyLogin);
			T.showShort(this, "请先登录");
			return;
		}
		Intent intent = new Intent(this, SeatActivity.class);
		// For putExtra to accept it, the Matche must be Serializable or Parcelable.
		intent.putExtra("matche", filmMatche);
		intent.putExtra("filmId", filmId);
		intent.putExtra("filmName", filmName);
		startActivity(intent);
	}

	@Override
	public void onSlideTabMenuClick(int selectIndex)
	{
		// The selectIndex picks from matcheDates. This passes true as the first load does, unlike
		// onRefresh, which passes false.
		currentDate = matcheDates.get(selectIndex);
		filmMatcheLoad(true, currentDate);
	}
}
