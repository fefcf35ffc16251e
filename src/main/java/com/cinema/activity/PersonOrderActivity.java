/*
 * Shows the signed-in user's movie ticket orders in a pull-to-refresh list split across three
 * status tabs, ten orders per page. Each request goes through TicketOrderService with the current
 * page and status, and the reply arrives in onOrderPagingComplete. That callback fills the order
 * list shared with the adapter and sets the loading, empty or error state of the tips view.
 * Refresh, load-more and tab switches only change page and orderStatus and then call loadOrder.
 * Tapping an unpaid order opens payment; tapping any other order opens its detail screen and
 * closes this one.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.results.OrderPagingResult;
import com.base.BaseActivity;
import com.cinema.entity.TicketOrder;
import com.cinema.enums.OrderStatus;
import com.cinema.services.TicketOrderService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.DisplayMetricsUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.ListTipsView;
import com.view.SlideTabMenu;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;

public class PersonOrderActivity extends BaseActivity implements
		XListView.IXListViewListener, SlideTabMenu.OnSlideTabMenuClickListener,
		TicketOrderService.OnOrderPagingListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * 当前页
	 */
	private int page = 1;
	/**
	 * 票订单集合
	 */
	private ArrayList<TicketOrder> ticketOrders = new ArrayList<TicketOrder>();
	/**
	 * 票订单适配器
	 */
	private PersonOrderAdapter adapterOrder;
	/**
	 * 上次的选项卡索引
	 */
	private int lastIndex;
	/**
	 * 分页之和
	 */
	private int pageTotal;
	/**
	 * 票订单状态
	 */
	private int orderStatus;
	/**
	 * 显示图片参数
	 */
	private DisplayImageOptions displayImageOptions;
	/**
	 * 票订单列表
	 */
	private XListView listOrder;
	/**
	 * 订单状态选项卡
	 */
	private SlideTabMenu slideOrderStatus;
	/**
	 * 票订单服务
	 */
	private TicketOrderService orderService;
	/**
	 * 列表提示
	 */
	private ListTipsView listTipsView;
	/**
	 * 选项卡内容
	 */
	private ArrayList<String> slideOrderStatusContent = new ArrayList<String>(
			Arrays.asList("尚未支付", "未取影票", "已取影票"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_person_order);
		initialize();
		// Must run after initialize, because bindChilren attaches adapterOrder, which initialize
		// creates.
		bindChilren();
		bindData();
	}

	// Private Methods
	/**
	 * 初始化
	 */
	private void initialize() {
		Intent intent = getIntent();
		orderStatus = intent.getIntExtra("orderStatus", OrderStatus.NoPay);
		orderService = new TicketOrderService(this);
		displayImageOptions = ImageHelper
				.getDisplayImageOptions(R.drawable.image_default_film_small);
		adapterOrder = new PersonOrderAdapter(ticketOrders);
	}

	/**
	 * 绑定孩子节点
	 */
	@SuppressLint("InflateParams")
	private void bindChilren() {
		slideOrderStatus = (SlideTabMenu) findViewById(R.id.slide_order_status);
		slideOrderStatus.setOnSlideTabMenuClickListener(this);
		// Three tabs share the screen width equally, e.g. 1080 px gives each tab 360 px.
		float slideItemWidth = DisplayMetricsUtils.getWidth() / 3.0f;
		slideOrderStatus.setRadioBtnWidth(slideItemWidth, 0.0f);
		slideOrderStatus.initRadioButton(this, slideOrderStatusContent);

		listOrder = (XListView) findViewById(R.id.list_order);
		listOrder.setXListViewListener(this);
		listOrder.setPullRefreshEnable(true);
		listOrder.setAdapter(adapterOrder);
		listOrder.setOnItemClickListener(this);

		listTipsView = (ListTipsView) findViewById(R.id.list_tips_view);
		listTipsView.setListView(listOrder);
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Selects the tab that matches the incoming status; any other status leaves lastIndex at
		// its default 0 and sets no tab.
		if (orderStatus == OrderStatus.NoPay) {
			lastIndex = 0;
			slideOrderStatus.setCurrentIdex(0);
		} else if (orderStatus == OrderStatus.HasPaid) {
			lastIndex = 1;
			slideOrderStatus.setCurrentIdex(1);
		} else if (orderStatus == OrderStatus.Completed) {
			lastIndex = 2;
			slideOrderStatus.setCurrentIdex(2);
		}
		// Only this first load and tab switches pass true; refresh and load-more pass false.
		loadOrder(true);
	}

	/**
	 * 重新加载
	 */
	@Override
	public void onRefresh() {
		page = 1;
		loadOrder(false);
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onLoadMore() {
		page++;
		loadOrder(false);
	}

	/**
	 * 分页票订单完成
	 */
	@Override
	public void onOrderPagingComplete(OrderPagingResult result) {
		if (result.ResultStatus) {
			// Ten orders per page, rounded up: 25 orders give ceil(2.5) = 3 pages, and 0 orders
			// give 0 pages.
			pageTotal = (int) (Math.ceil(result.TicketOrderCount / 10.0));
			// Loading is re-enabled on page 1 before the last-page check, so a status with a
			// single page still ends with load-more turned off.
			if (page == 1) {
				listOrder.setLoadEnable(true);
				ticketOrders.clear();
			}
			// With 0 orders pageTotal is 0, so page 1 already counts as past the end and load-more
			// is turned off.
			if (page >= pageTotal) {
				listOrder.setLoadEnable(false);
			}
			ticketOrders.addAll(result.TicketOrders);
			adapterOrder.notifyDataSetChanged();
			// Empty means no order at all for this status; that case gets the no-data tip rather
			// than an empty list.
			if (ticketOrders.size()==0) {
				listTipsView.dataLoadNoData();
			}else {
				listTipsView.dataLoadSuccess();
			}
		} else {
			// On failure the list keeps its current rows; only a toast and the network error tip
			// are shown.
			T.showShort(this, result.Message);
			listTipsView.dataLoadNetError();
		}
		// Both indicators are stopped on every reply, because this callback does not know whether
		// a refresh or a load-more started the request.
		listOrder.stopLoadMore();
		listOrder.stopRefresh();
	}

	/**
	 * 加载票订单
	 */
	private void loadOrder(boolean showLoading) {
		listTipsView.dataLoadBegin(showLoading);
		// Returns at once; the rows are filled later in onOrderPagingComplete, which this activity
		// receives as the listener.
		orderService.orderPaging(page, orderStatus, this);
	}

	/**
	 * 滑动选项卡点击
	 */
	@Override
	public void onSlideTabMenuClick(int index) {
		if (lastIndex != index) {
			lastIndex = index;
			page = 1;
			// The adapter is not told about this clear here; the rows refresh when the reply calls
			// notifyDataSetChanged.
			ticketOrders.clear();
			if (index == 0) {
				orderStatus = OrderStatus.NoPay;
			} else if (index == 1) {
				orderStatus = OrderStatus.HasPaid;
			} else if (index == 2) {
				orderStatus = OrderStatus.Completed;
			}
			loadOrder(true);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_order_pay:
			Intent intent = new Intent(this, PayActivity.class);
			// The tag is the OrderId that getView stored on this button for an unpaid order.
			intent.putExtra("orderId", view.getTag().toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The holder is the tag that getView sets on every row, and its order field points to the
		// order bound last.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder != null) {
			TicketOrder order = viewHolder.order;
			// 1 为待支付订单 2 为已支付订单 3 为已取票订单
			if (order.Status == OrderStatus.NoPay) {
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("orderId", order.OrderId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, OrderActivity.class);
				intent.putExtra("orderId", order.OrderId);
				startActivity(intent);
				// Only the paid and picked-up route closes this list; after payment the user comes
				// back to the list.
				finish();
			}
		}
	}

	/**
	 * 个人订单适配器
	 */
	class PersonOrderAdapter extends BaseAdapter {

		/**
		 * 票订单集合
		 */
		private ArrayList<TicketOrder> ticketOrders;
		/**
		 * 窗口单元格
		 */
		private ViewHolder viewHolder;

		/**
		 * 构造函数
		 * 
		 * @param ticketOrders
		 */
		public PersonOrderAdapter(ArrayList<TicketOrder> ticketOrders) {
			// Keeps the activity's own list rather than a copy, so getCount always matches
			// ticketOrders.
			this.ticketOrders = ticketOrders;
		}

		/**
		 * 获取数量
		 */
		@Override
		public int getCount() {
			return this.ticketOrders.size();
		}

		/**
		 * 获取对象
		 */
		@Override
		public Object getItem(int position) {
			return this.ticketOrders.get(position);
		}

		/**
		 * 获取编号
		 */
		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since TicketOrder supplies no numeric id here.
			return position;
		}

		/**
		 * 获取View
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TicketOrder order = this.ticketOrders.get(position);
			// Only a new row inflates and looks up its child views; a recycled row reuses the
			// holder kept in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonOrderActivity.this)
						.inflate(R.layout.list_person_order_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageFilmCover = (ImageView) convertView
						.findViewById(R.id.image_film_cover);
				viewHolder.textFilmName = (TextView) convertView
						.findViewById(R.id.text_film_name);
				viewHolder.textMatcheShowTime = (TextView) convertView
						.findViewById(R.id.text_matche_showtime);
				viewHolder.textCinemaName = (TextView) convertView
						.findViewById(R.id.text_cinema_name);
				viewHolder.textHallName = (TextView) convertView
						.findViewById(R.id.text_hall_name);
				viewHolder.textOrderTotal = (TextView) convertView
						.findViewById(R.id.text_order_total);
				viewHolder.textOrderTicketCount = (TextView) convertView
						.findViewById(R.id.text_order_ticket_count);
				viewHolder.textOrderPrintNo = (TextView) convertView
						.findViewById(R.id.text_order_print_no);
				viewHolder.buttonOrderPay = (Button) convertView
						.findViewById(R.id.button_order_pay);
				viewHolder.layoutOrderHasPaid = (LinearLayout) convertView
						.findViewById(R.id.layout_order_has_paid);
				viewHolder.layoutOrderWaitPay = (LinearLayout) convertView
						.findViewById(R.id.layout_order_wait_pay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Updated on every bind so a recycled row's holder refers to the order it now shows
			// when tapped.
			viewHolder.order = order;
			ImageLoader.getInstance().displayImage(order.FilmCoverPath,
					viewHolder.imageFilmCover, displayImageOptions);
			viewHolder.textFilmName.setText(order.FilmName);
			viewHolder.textMatcheShowTime.setText(order.ShowTime);

			// XX影城
			viewHolder.textCinemaName.setText(order.CinemaName);

			// XX号影厅
			viewHolder.textHallName.setText(order.HallName);

			// 总价
			viewHolder.textOrderTotal.setText(String.valueOf(order.Total));

			// 购票数量
			viewHolder.textOrderTicketCount.setText(String.format("%s张",
					String.valueOf(order.TicketCount)));

			// 影票索引
			viewHolder.textOrderPrintNo.setText(order.PrintNo);

			// 1 为待支付订单 2 为已支付订单 3已取影票
			if (order.Status == OrderStatus.NoPay) {
				// 继续支付
				viewHolder.layoutOrderWaitPay.setVisibility(View.VISIBLE);
				viewHolder.layoutOrderHasPaid.setVisibility(View.GONE);
				viewHolder.buttonOrderPay.setVisibility(View.VISIBLE);
				// The pay button carries the order id for onClick, and the activity handles the
				// click.
				viewHolder.buttonOrderPay.setTag(order.OrderId);
				viewHolder.buttonOrderPay.setOnClickListener(PersonOrderActivity.this);
			} else if (order.Status == OrderStatus.HasPaid) {
				// 已支付无操作
				viewHolder.layoutOrderWaitPay.setVisibility(View.GONE);
				viewHolder.layoutOrderHasPaid.setVisibility(View.VISIBLE);
				// Paid and picked-up orders look the same here: no pay button, and only the paid
				// layout is shown.
				viewHolder.buttonOrderPay.setVisibility(View.GONE);
			}else if (order.Status == OrderStatus.Completed) {
				viewHolder.layoutOrderWaitPay.setVisibility(View.GONE);
				viewHolder.layoutOrderHasPaid.setVisibility(View.VISIBLE);
				viewHolder.buttonOrderPay.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * 窗口单元格
	 */
	static class ViewHolder {
		ImageView imageFilmCover; // 图片封面
		TextView textFilmName; // 影票名称
		LinearLayout layoutOrderWaitPay; // 线性布局待支付
		TextView textOrderPrintNo; // 影票索引
		Button buttonOrderPay; // 支付按钮
		LinearLayout layoutOrderHasPaid; // 线性布局已支付按钮
		TextView textOrderTicketCount; // 购票数量
		TextView textCinemaName; // 影院名称
		TextView textHallName; // 厅名称
		TextView textMatcheShowTime; // 放映时间
		TextView textOrderTotal; // 总价

		TicketOrder order;
	}

}
