/*
 * Lets the user pick a cinema from a list fetched by CinemaService, with the currently stored
 * cinema shown at the top. onCreate wires the list to an adapter over cinemaList. locationInit
 * then fills the header from the stored cinema, and cinemasInit starts the asynchronous fetch that
 * fills the shared list. Tapping an entry that has an id stores it as the current cinema and
 * finishes with RESULT_OK, reporting whether it differs from the cinema stored before.
 */
package com.cinema.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.app.results.CinemaSelectResult;
import com.base.BaseActivity;
import com.cinema.adpter.CinemaSelectAdapter;
import com.cinema.entity.Cinema;
import com.cinema.services.CinemaService;
import com.widget.controls.Label;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class CinemaSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listCinema;
	private CinemaSelectAdapter cinemaListAdapter;
	private ProgressBar listProgessBar;
	private ArrayList<Cinema> cinemaList;
	private CinemaService cinemaService;
	private ImageView cinemaIcon;
	private Label cinemaName;
	private Label cinemaAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_select);
		
		cinemaList = new ArrayList<Cinema>();
		cinemaService = new CinemaService(this);
		
		// The adapter wraps this same cinemaList instance, so later addAll calls only need
		// notifyDataSetChanged to appear.
		cinemaListAdapter = new CinemaSelectAdapter(this, this.cinemaList);
		listCinema = (ListView) findViewById(R.id.cinema_select_list);
		listCinema.setAdapter(cinemaListAdapter);
		listCinema.setOnItemClickListener(this);
		
		cinemaName = (Label) findViewById(R.id.cinema_select_current_cinema_name);
		cinemaAddress = (Label) findViewById(R.id.cinema_select_current_cinema_address);
		cinemaIcon = (ImageView) findViewById(R.id.cinema_select_current_cinema_icon);
		listProgessBar = (ProgressBar) findViewById(R.id.cinema_select_progress_bar);
		
		locationInit();
		cinemasInit();
	}

	private void locationInit(){
		Cinema cinema = cinemaService.getLocationCinema();
		// An empty or null Id means no cinema is stored yet, so the header keeps its layout
		// defaults.
		if(!TextUtils.isEmpty(cinema.Id)){
			cinemaName.setText(cinema.Name);
			cinemaAddress.setText(cinema.Address);
			cinemaIcon.setImageResource(R.drawable.icon_cinema_selected);
		}
	}
	
	private void cinemasInit() {
		listProgessBar.setVisibility(View.VISIBLE);
		// The list is cleared before fetching. The bar is hidden again whether or not the fetch
		// succeeds, and a failed fetch leaves the list empty.
		cinemaList.clear();
		
		cinemaService.cinemaSelect(new CinemaService.CinemaSelectListener() {
			@Override
			public void onCinemaSelectComplete(CinemaSelectResult cinemaSelectResult) {
				if (cinemaSelectResult.ResultStatus) {
					cinemaList.addAll(cinemaSelectResult.Cinemas);
					cinemaListAdapter.notifyDataSetChanged();
				}
				listProgessBar.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parentListView, View view, int position, long id) {
		if (parentListView.getId() == R.id.cinema_select_list) {
			Cinema cinema = this.cinemaList.get(position);
			if(!TextUtils.isEmpty(cinema.Id)){
				// Read before setLocationCinema overwrites it, so the comparison is against the
				// previous choice.
				Cinema currentCinema =cinemaService.getLocationCinema(); 
				Bundle bundle = new Bundle();
				bundle.putInt("command", 1);
				// changed is true only when the tapped Id differs from the stored one; command is
				// always 1 here.
				bundle.putBoolean("changed", cinema.Id.equals(currentCinema.Id) ? false : true);
				
				cinemaService.setLocationCinema(cinema);
				Intent resultIntent = new Intent();
				resultIntent.putExtras(bundle);
				this.setResult(RESULT_OK , resultIntent);
				this.finish();
			}
		}
	}
	
	

}
