/*
 * Shows the seat map for one screening passed in the intent, lets the user pick seats and creates
 * a ticket order for them. onCreate runs initialize, bindChildren and bindData in that order,
 * because bindData writes to views found in bindChildren and reads the Matche taken from the
 * intent in initialize. Seat data arrives in onFilmMatcheDetailsGetComplete and is fetched again
 * on every resume once the first load has ended. Picks come from SeatView through markSeat, which
 * keeps selectedSeatList, the total price and seatCodes in step. The buy button sends matche.Id
 * and seatCodes to TicketOrderService, and a successful result opens PayActivity with the returned
 * order id.
 */
package com.cinema.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.app.results.FilmMatcheDetailsResult;
import com.app.results.TicketOrderCreateResult;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.adpter.FilmTicketAdpter;
import com.cinema.entity.Matche;
import com.cinema.entity.Seat;
import com.cinema.services.FilmService;
import com.cinema.services.TicketOrderService;
import com.utils.DialogUtil;
import com.utils.T;
import com.view.ListTipsView;
import com.view.NavBarView;
import com.view.SeatView;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeatActivity extends BaseActivity implements View.OnClickListener, SeatView.PickUpSeatCallBack, FilmService.OnFilmMatcheDetailsGetLinstener, TicketOrderService.OnTicketOrderCreateListener {
	private String filmId;
	private String filmName;
	private Matche matche;
	/**
	 * Cleared and refilled on each successful load rather than reassigned, so SeatView is always
	 * given the same list object.
	 */
	private List<Seat> seatList = new ArrayList<Seat>();
	/**
	 * The same list object is handed to the ticket adapter in initialize, so the grid shows
	 * changes after notifyDataSetChanged; markSeat keeps it sorted by row and column.
	 */
	private List<Seat> selectedSeatList = new ArrayList<Seat>();
	private FilmService filmService;
	private TicketOrderService ticketOrderService;
	/**
	 * Rebuilt by markSeat from selectedSeatList and null until the first pick; the buy button
	 * sends it only when at least one seat is selected.
	 */
	private String seatCodes;

	private GridView gridTicket;
	private FilmTicketAdpter adapterTicket;

	private FontTextView textMatcheDate;
	private FontTextView textMatcheTime;
	private FontTextView textMatcheLanguage;
	private FontTextView textMatcheHallTypeName;
	private FontTextView textMatchePrice;

	private FontTextView textTicketPriceTotal;
	private FontTextView textSeatTip;
	private SeatView seatView;
	private ListTipsView listTipsView;
	private Dialog dialogCreateOrderProcessing;
	private SolidButton buttonMatcheBuy;
	private NavBarView navBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_seat);
		initialize();
		bindChildren();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initialized is set only after the first load ends, so the onResume that follows onCreate
		// does not start a second request alongside the one from bindData.
		if (initialized) {
			dataBind(true);
		}
	}

	private void initialize() {
		BaseApplication.putActivity(this);
		Intent intent = getIntent();
		matche = (Matche) intent.getSerializableExtra("matche");
		filmId = intent.getStringExtra("filmId");
		filmName = intent.getStringExtra("filmName");
		filmService = new FilmService(this);
		ticketOrderService = new TicketOrderService(this);
		// The adapter wraps selectedSeatList directly instead of a copy, so markSeat's sort and
		// edits reach the grid.
		adapterTicket = new FilmTicketAdpter(this, selectedSeatList);
	}

	private void bindChildren() {
		navBarView = (NavBarView) findViewById(R.id.navbar_view);
		seatView = (SeatView) findViewById(R.id.seat_view);
		seatView.setPickUpSeatCallBack(this);
		textMatcheDate = (FontTextView) findViewById(R.id.film_date);
		textMatcheTime = (FontTextView) findViewById(R.id.film_time);
		textMatcheLanguage = (FontTextView) findViewById(R.id.film_language);
		textMatcheHallTypeName = (FontTextView) findViewById(R.id.text_hall_type_name);
		textMatchePrice = (FontTextView) findViewById(R.id.film_price);
		textTicketPriceTotal = (FontTextView) findViewById(R.id.text_ticket_price_total);
		textSeatTip = (FontTextView) findViewById(R.id.text_seat_tip);
		buttonMatcheBuy = (SolidButton) findViewById(R.id.button_film_matche_buy);
		buttonMatcheBuy.setOnClickListener(this);
		listTipsView = (ListTipsView) findViewById(R.id.list_tips_view);
		listTipsView.setListView(seatView);
		dialogCreateOrderProcessing = DialogUtil.getProgressDialog(this, "正在提交订单");
		gridTicket = (GridView) findViewById(R.id.gridview_film_ticket);
		gridTicket.setAdapter(adapterTicket);
	}

	private void bindData() {
		navBarView.setTitle(filmName);
		textMatcheDate.setText(matche.ShowDate);
		textMatcheTime.setText(matche.ShowTime);
		textMatcheLanguage.setText(matche.Lang);
		textMatcheHallTypeName.setText(matche.HallTypeName);
		textMatchePrice.setText(String.valueOf(matche.Price));
		seatView.setScreenName(matche.HallName + "屏幕");
		dataBind(true);
	}

	@Override
	public void onFilmMatcheDetailsGetComplete(FilmMatcheDetailsResult result) {
		// Three outcomes: a failed result or null seats shows the message and the network-error
		// tip, an empty list shows the no-data tip, and otherwise the seat map is drawn.
		if (result.ResultStatus && result.Seats != null) {
			if (result.Seats.size() > 0) {
				seatList.clear();
				seatList.addAll(result.Seats);
				seatView.setSeatSelectedNumMax(result.MaxSeatSelectCount);
				// keep seats picked before the reload marked as selected
				if (selectedSeatList.size() > 0) {
					for (Seat seat : seatList) {
						for (int i = 0; i < selectedSeatList.size(); i++) {
							Seat _seat = selectedSeatList.get(i);
							// The fresh Seat object gets Status 99 and replaces the old entry in
							// the selection; a previously picked code that is missing from the new
							// list keeps its old object.
							if (seat.SeatCode.equals(_seat.SeatCode)) {
								seat.Status = 99;
								selectedSeatList.set(i, seat);
							}
						}
					}
				}
				seatView.setSeatList(seatList, result.Rows);
				listTipsView.dataLoadSuccess();
			} else {
				listTipsView.dataLoadNoData();
			}
		} else {
			T.showShort(this, result.Message);
			listTipsView.dataLoadNetError();
		}
		// Set however the load ended, so even a failed first load lets onResume retry.
		if (!initialized) {
			initialized = true;
		}
	}

	private void dataBind(boolean showLoading) {
		listTipsView.dataLoadBegin(showLoading);
		filmService.filmMatcheDetailsGet(matche.Id, this);
	}

	@Override
	public void onTicketOrderCreateComplete(TicketOrderCreateResult result) {
		dialogCreateOrderProcessing.hide();
		if (result.ResultStatus) {
			String orderId = result.Data;
			Intent intent = new Intent(this, PayActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		} else {
			T.showShort(this, result.Message);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_film_matche_buy:
			// An empty selection never reaches the order service, so seatCodes is sent only after
			// markSeat has built it.
			if (selectedSeatList.size() == 0) {
				T.showShort(this, "请先选择座位");
			} else {
				dialogCreateOrderProcessing.show();
				ticketOrderService.ticketOrderCreate(matche.Id, seatCodes, this);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void markSeat(Seat seat) {
		// Tapping a picked seat again removes it; contains and remove rely on Seat's equals, and
		// after a reload the list holds the fresh objects swapped in by the load callback.
		if (selectedSeatList.contains(seat)) {
			selectedSeatList.remove(seat);
		} else {
			selectedSeatList.add(seat);
		}
		textSeatTip.setVisibility(selectedSeatList.size() == 0 ? View.VISIBLE : View.GONE);
		gridTicket.setVisibility(selectedSeatList.size() == 0 ? View.GONE : View.VISIBLE);
		// Multiplies by 100 and then divides by 100 in float arithmetic: for example, price 35.5
		// with 3 seats gives 3550 × 3 / 100 = 106.5.
		textTicketPriceTotal.setText(String.valueOf((matche.Price * 100F * selectedSeatList.size()) / 100F));
		// Sorted before notifyDataSetChanged so the grid lists the tickets in seat order.
		Collections.sort(selectedSeatList, comparatorSeat);
		adapterTicket.notifyDataSetChanged();
		// seat codes joined with "$" for the order request
		seatCodes = "";
		for (Seat _seat : selectedSeatList) {
			// Example: seats with codes A and B, in that order, give "A$B$", including a trailing
			// "$".
			seatCodes = seatCodes + _seat.SeatCode + "$";
		}
	}

	// order by row, then by column
	private Comparator<Seat> comparatorSeat = new Comparator<Seat>() {
		@Override
		public int compare(Seat lhs, Seat rhs) {
			// Row decides the order first, and Column is used only when the rows are equal; for
			// example, (1,5) comes before (2,1), which comes before (2,3).
			return lhs.Row.equals(rhs.Row) ? Integer.valueOf(lhs.Column).compareTo(Integer.valueOf(rhs.Column)) : Integer.valueOf(lhs.Row).compareTo(Integer.valueOf(rhs.Row));
		}
	};
}
