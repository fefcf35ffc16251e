/*
 * Handles ticket orders: creating an order, reading its details, paging the order list, and paying
 * it by wallet, membership card, two Alipay routes or WeChat. Each request method posts a form map
 * through a shared DataLoader. It returns immediately and later delivers a typed result to a
 * method-specific listener. Status 200 responses are parsed with FastJsonUtil; other statuses
 * produce a result with ResultStatus false and a failure Message. The two static helpers turn an
 * order status or a seat list into display text without any network call.
 */
package com.cinema.services;

import android.content.Context;

import com.app.results.AppResultBase;
import com.app.results.OrderAliWapPayResult;
import com.app.results.OrderDetailsResult;
import com.app.results.OrderPagingResult;
import com.app.results.OrderWxPayResult;
import com.app.results.TicketOrderCreateResult;
import com.cinema.enums.OrderStatus;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketOrderService {

	private Context context;
	/**
	 * Created once in the constructor and used by every request method of the instance.
	 */
	private DataLoader dataLoader;

	private static final String UrlTicketOrderCreate="/Order/Create";
	private static final String UrlTicketOrderDetailsGet="/Order/Detail"; 
	private static final String UrlOrderPaging="/Order/OrderPaging";//订单分页查询

	/**
	 * The five payment endpoints all take the same order, coupon, money and total fields; card and
	 * WeChat payments add one more field each.
	 */
	private static final String UrlOrderWalletPay="/Pay/Wallet"; //订单钱包支付
	private static final String UrlOrderCardPay="/Pay/MembershipCard"; //订单会员卡支付
	private static final String UrlOrderAliMobilePay="/Pay/AliMobile"; //订单阿里手机订单支付
	private static final String UrlOrderAliWapPay="/Pay/AliWap"; //订单阿里网页订单支付
	private static final String UrlOrderWxPay="/Pay/WexMobile";//订单微信订单支付

	public TicketOrderService(Context context) {
		super();
		this.context = context;
		this.dataLoader=new DataLoader(this.context); 
	}

	/**
	 * Maps an order status code to its display label. Any code not listed, including unknown
	 * server values, yields an empty string.
	 */
	public static String getOrderStatusName(int orderStatus){

		String result="";
		// Switch case labels must be compile-time constants, so the OrderStatus members used here
		// have to stay constant ints.
		switch (orderStatus) {
		case OrderStatus.Deleted:
			result="已删除";
			break;
		case OrderStatus.NoPay:
			result="未支付";
			break;
		case OrderStatus.HasPaid:
			result="已支付";
			break;
		case OrderStatus.Completed:
			result="已取票";
			break;
		case OrderStatus.HasExpired:
			result="已过期";
			break;
		default:
			break;
		} 
		return result;
	}

	/**
	 * Joins seat names, each followed by a space. For example, ["5排3座", "5排4座"] gives "5排3座 5排4座 "
	 * with a trailing space, and an empty list gives "". The for-each loop needs a non-null list.
	 */
	public static String getSeatNames(ArrayList<String> seatNameList ) {

		String seatList="";

		for (String seatName : seatNameList) {

			seatList +=seatName+" ";
		}

		return	seatList;
	}

	public static interface OnTicketOrderCreateListener {

		public void onTicketOrderCreateComplete(TicketOrderCreateResult result);
	}
	/**
	 * Creates an order for one screening and a seat-code string, both passed through unchanged as
	 * form fields.
	 */
	public void ticketOrderCreate(String matcheId,String seatCodes,final OnTicketOrderCreateListener onTicketOrderCreateListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("matcheId",matcheId);
		requestParams.put("seatCodes", seatCodes);


		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlTicketOrderCreate, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				TicketOrderCreateResult ticketOrderCreateResult=null;

				if(result.HttpStatus==200){
					ticketOrderCreateResult=FastJsonUtil.parseObject(result.Content, TicketOrderCreateResult.class);
				}else{
					ticketOrderCreateResult=new TicketOrderCreateResult();
					ticketOrderCreateResult.Message="影片订单创建失败，请检查网络";
					ticketOrderCreateResult.ResultStatus=false;
				}

				onTicketOrderCreateListener.onTicketOrderCreateComplete(ticketOrderCreateResult);
			}
		});
	}

	public static interface OnTicketOrderDetailsGetListener {
		public void onTicketOrderDetailsGetComplete(OrderDetailsResult result);
	}
	/**
	 * Loads one order's details by id and reports an OrderDetailsResult.
	 */
	public void ticketOrderDetailsGet(String id,final OnTicketOrderDetailsGetListener onTicketOrderDetailsGetListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("id",id);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlTicketOrderDetailsGet, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				OrderDetailsResult orderDetailsResult=null;

				if(result.HttpStatus==200){
					orderDetailsResult=FastJsonUtil.parseObject(result.Content, OrderDetailsResult.class);
				}else{
					orderDetailsResult=new OrderDetailsResult();
					orderDetailsResult.Message="影票订单详情读取失败，请检查网络";
					orderDetailsResult.ResultStatus=false;
				}

				onTicketOrderDetailsGetListener.onTicketOrderDetailsGetComplete(orderDetailsResult);
			}
		});
	}

	public static interface OnOrderPagingListener {
		public void onOrderPagingComplete(OrderPagingResult result);
	} 
	/**
	 * Pages the user's orders filtered by orderStatus; both values are sent as form fields.
	 */
	public void orderPaging(int page,int orderStatus,final OnOrderPagingListener onOrderPagingListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("page",page);
		requestParams.put("orderStatus",orderStatus);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlOrderPaging, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				OrderPagingResult orderPagingResult=null;

				if(result.HttpStatus==200){
					orderPagingResult=FastJsonUtil.parseObject(result.Content, OrderPagingResult.class);
				}else{
					orderPagingResult=new OrderPagingResult();
					orderPagingResult.Message="影票订单信息读取失败，请检查网络";
					orderPagingResult.ResultStatus=false;
				}

				onOrderPagingListener.onOrderPagingComplete(orderPagingResult);
			}
		});
	}

	public static interface OnOrderWalletPayListener {
		public void onOrderWalletPayComplete(AppResultBase result);
	}
	/**
	 * Pays an order from the wallet. The boxed Double amounts are placed in the map as given,
	 * without checks.
	 */
	public void orderWalletPay(String orderId,String couponId,Double money,Double total,final OnOrderWalletPayListener onOrderWalletPayListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		// The pay endpoints use capitalised field names, unlike the lower-case keys of the other
		// requests. The server sees exactly these keys.
		requestParams.put("OrderId",orderId);
		requestParams.put("CouponId",couponId);
		requestParams.put("Money",money);
		requestParams.put("Total",total);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlOrderWalletPay, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				AppResultBase appResultBase=null;

				if(result.HttpStatus==200){
					appResultBase=FastJsonUtil.parseObject(result.Content, AppResultBase.class);
				}else{
					// The listener type is AppResultBase, so the failure branch builds an
					// OrderAliWapPayResult and passes it on as that base type.
					OrderAliWapPayResult orderAliWapPayResult=new OrderAliWapPayResult();
					orderAliWapPayResult.Message="钱包支付失败，请检查网络";
					orderAliWapPayResult.ResultStatus=false;
					appResultBase=orderAliWapPayResult;
				}

				onOrderWalletPayListener.onOrderWalletPayComplete(appResultBase);
			}
		});
	}	

	public static interface OnOrderCardPayListener {
		public void onOrderCardPayComplete(AppResultBase result);
	}
	/**
	 * Pays with a membership card. The call has the same fields as the wallet payment plus the
	 * card password.
	 */
	public void orderCardPay(String orderId,String couponId,Double money,Double total,String password,final OnOrderCardPayListener onOrderCardPayListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("OrderId",orderId);
		requestParams.put("CouponId",couponId);
		requestParams.put("Money",money);
		requestParams.put("Total",total)	;
		// The password goes into the form map as a plain field next to the amounts.
		requestParams.put("Password",password);


		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlOrderCardPay, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				AppResultBase appResultBase=null;

				if(result.HttpStatus==200){
					appResultBase=FastJsonUtil.parseObject(result.Content, AppResultBase.class);
				}else{
					OrderAliWapPayResult orderAliWapPayResult=new OrderAliWapPayResult();
					orderAliWapPayResult.Message="会员卡支付失败，请检查网络";
					orderAliWapPayResult.ResultStatus=false;
					appResultBase=orderAliWapPayResult;
				}

				onOrderCardPayListener.onOrderCardPayComplete(appResultBase);
			}
		});
	}

	public static interface OnOrderAliMobilePayListener {
		public void onOrderAliMobilePayComplete(OrderAliWapPayResult result);
	}
	/**
	 * Requests Alipay mobile payment data. The result is parsed into OrderAliWapPayResult, the
	 * same type the web route uses.
	 */
	public void orderAliMobilePay(String orderId,String couponId,Double money,Double total,final OnOrderAliMobilePayListener onOrderAliMobilePayListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("OrderId",orderId);
		requestParams.put("CouponId",couponId);
		requestParams.put("Money",money);
		requestParams.put("Total",total);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlOrderAliMobilePay, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				OrderAliWapPayResult orderAliWapPayResult=null;

				if(result.HttpStatus==200){
					orderAliWapPayResult=FastJsonUtil.parseObject(result.Content, OrderAliWapPayResult.class);
				}else{
					orderAliWapPayResult=new OrderAliWapPayResult();
					orderAliWapPayResult.Message="支付宝手机支付失败，请检查网络";
					orderAliWapPayResult.ResultStatus=false;
				}

				onOrderAliMobilePayListener.onOrderAliMobilePayComplete(orderAliWapPayResult);
			}
		});
	}	

	public static interface OnOrderAliWapPayListener {
		public void onOrderAliWapPayComplete(OrderAliWapPayResult result);
	}
	/**
	 * Requests Alipay web payment data. Apart from the path and failure text, the code matches
	 * orderAliMobilePay.
	 */
	public void orderAliWapPay(String orderId,String couponId,Double money,Double total,final OnOrderAliWapPayListener onOrderAliWapPayListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("OrderId",orderId);
		requestParams.put("CouponId",couponId);
		requestParams.put("Money",money);
		requestParams.put("Total",total);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlOrderAliWapPay, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				OrderAliWapPayResult orderAliWapPayResult=null;

				if(result.HttpStatus==200){
					orderAliWapPayResult=FastJsonUtil.parseObject(result.Content, OrderAliWapPayResult.class);
				}else{
					orderAliWapPayResult=new OrderAliWapPayResult();
					orderAliWapPayResult.Message="支付宝网页支付失败，请检查网络";
					orderAliWapPayResult.ResultStatus=false;
				}

				onOrderAliWapPayListener.onOrderAliWapPayComplete(orderAliWapPayResult);
			}
		});
	}	

	public static interface OnOrderWxPayListener {
		public void onOrderWxPayComplete(OrderWxPayResult result);
	}
	/**
	 * Requests WeChat payment data and parses the result into OrderWxPayResult.
	 */
	public void orderWxPay(String orderId,String couponId,Double money,Double total,final OnOrderWxPayListener onOrderWxPayListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("OrderId",orderId);
		requestParams.put("CouponId",couponId);
		requestParams.put("Money",money);
		requestParams.put("Total",total);
		// A fixed platform value is sent with every WeChat payment request. UpdateCheckService
		// sends the same value.
		requestParams.put("platform", 2); 

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlOrderWxPay, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				OrderWxPayResult orderWxPayResult=null;

				if(result.HttpStatus==200){
					orderWxPayResult=FastJsonUtil.parseObject(result.Content, OrderWxPayResult.class);
				}else{
					orderWxPayResult=new OrderWxPayResult();
					orderWxPayResult.Message="微信支付失败，请检查网络";
					orderWxPayResult.ResultStatus=false;
				}

				onOrderWxPayListener.onOrderWxPayComplete(orderWxPayResult);
			}
		});
	}
}
