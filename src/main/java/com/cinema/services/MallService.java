/*
 * Wraps the points-mall and personal coupon/commodity endpoints. Every public method builds a
 * form-parameter map, posts it through the DataLoader created in the constructor, and reports back
 * asynchronously through its own listener interface. Each callback turns the response into a typed
 * result. An HTTP 200 response has its body parsed by FastJsonUtil. Any other status gets a
 * locally built result with ResultStatus false and a network-failure Message. Two of the methods
 * read the current cinema from CinemaService, so they depend on the Context passed in at
 * construction.
 */
package com.cinema.services;

import android.content.Context;

import com.app.results.GoodBuyResult;
import com.app.results.GoodPagingResult;
import com.app.results.PersonCommodityPagingResult;
import com.app.results.PersonCouponPagingResult;
import com.cinema.entity.Cinema;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.FastJsonUtil;

import java.util.HashMap;

public class MallService {

	/**
	 * Kept so the paging methods can ask CinemaService for the current cinema on each call.
	 */
	private Context context;
	/**
	 * One loader per service instance, built in the constructor and shared by every request the
	 * instance sends.
	 */
	private DataLoader dataLoader;


	/**
	 * Each path is appended to the fixed base address when a request is posted. They are
	 * per-instance finals, not static.
	 */
	private final String UrlGoodPaging="/Mall/GoodPaging";//积分商城之商品分页
	private final String UrlGoodBuy="/Mall/GoodBuy";//积分商品购买
	private final String UrlPersonCommodityPaging="/Mall/PersonCommodityPaging";//积分商品直接分页查询
	private final String UrlPersonCouponPaging="/Mall/PersonCouponPaging";
	private final String UrlPersonCouponPagingForOrder="/Mall/PersonCouponPagingForOrder";
	public MallService(Context context) {
		super();
		this.context = context;
		this.dataLoader=new DataLoader(this.context);
	}

	/**
	 * Called once per request with either the parsed result or a failure result built in the
	 * callback.
	 */
	public static interface OnGoodPagingListener {
		public void onGoodPagingComplete(GoodPagingResult result);
	}
	/**
	 * Requests one page of mall goods for the current cinema and hands the outcome to the
	 * listener; the method itself returns before the response arrives.
	 */
	public void goodPaing(int page,final OnGoodPagingListener onGoodPagingListener){

		Cinema cinema=CinemaService.getCurrentCinema(context);

		// With no current cinema the request still goes out, carrying an empty cinemaId rather
		// than being skipped.
		String cinemaId= (cinema==null)?"":cinema.Id;

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("cinemaId",cinemaId);
		requestParams.put("page",page);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlGoodPaging, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				GoodPagingResult goodPagingResult=null;

				// Only status 200 is parsed. A 404 or 500 falls through to the failure branch, and
				// the body is ignored.
				if(result.HttpStatus==200){
					goodPagingResult=FastJsonUtil.parseObject(result.Content, GoodPagingResult.class);
				}else{
					// Failure results are created here, so on a non-200 status the listener never
					// receives null.
					goodPagingResult=new GoodPagingResult();
					goodPagingResult.Message="积分商品读取失败，请检查网络";
					goodPagingResult.ResultStatus=false;
				}

				onGoodPagingListener.onGoodPagingComplete(goodPagingResult);
			}
		});
	}

	public static interface OnGoodBuyListener {
		public void onGoodBuyComplete(GoodBuyResult result);
	}
	/**
	 * Posts a purchase for one commodity id. The id is captured as final so the callback can copy
	 * it onto the result.
	 */
	public void goodBuy(final String creditCommodityId, final OnGoodBuyListener onGoodBuyListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("creditCommodityId",creditCommodityId);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlGoodBuy, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				GoodBuyResult goodBuyResult=null;

				if(result.HttpStatus==200){
					goodBuyResult=FastJsonUtil.parseObject(result.Content, GoodBuyResult.class);
				}else{
					goodBuyResult=new GoodBuyResult();
					goodBuyResult.Message="积分商品购买失败，请检查网络";
					goodBuyResult.ResultStatus=false;
				}
				// Runs on both branches and overwrites any CreditCommodityId from the server. A
				// listener handling several purchases can therefore match each result to the id it
				// sent.
				goodBuyResult.CreditCommodityId=creditCommodityId;
				onGoodBuyListener.onGoodBuyComplete(goodBuyResult);
			}
		});
	}

	public static interface OnPersonCommodityPagingListener {
		public void onPersonCommodityPagingComplete(PersonCommodityPagingResult result);
	}
	/**
	 * Unlike the other paging calls, the caller supplies cinemaId directly. No lookup of the
	 * current cinema happens here.
	 */
	public void personCommodityPaging(int planOrderStatus
			, int sourceType
			, String cinemaId
			, int page
			, final OnPersonCommodityPagingListener personCommodityPagingListener){

		HashMap<String,Object> requestParams=new HashMap<String,Object>();


		requestParams.put("planOrderStatus",planOrderStatus);
		requestParams.put("sourceType",sourceType);
		requestParams.put("cinemaId",cinemaId);
		requestParams.put("page",page);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlPersonCommodityPaging, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				PersonCommodityPagingResult personCommodityPagingResult=null;

				if(result.HttpStatus==200){
					personCommodityPagingResult=FastJsonUtil.parseObject(result.Content, PersonCommodityPagingResult.class);
				}else{
					personCommodityPagingResult=new PersonCommodityPagingResult();
					personCommodityPagingResult.Message="商品信息读取失败，请检查网络";
					personCommodityPagingResult.ResultStatus=false;
				}

				personCommodityPagingListener.onPersonCommodityPagingComplete(personCommodityPagingResult);
			}
		});
	}

	public static interface OnPersonCouponPagingListener {
		public void onPersonCouponPagingComplete(PersonCouponPagingResult result);
	}
	/**
	 * Pages personal coupons. couponKindType is sent as a String here, while
	 * personCouponPagingForOrder sends it as an int.
	 */
	public void personCouponPaging(int planOrderStatus
			, String couponKindType
			, int page
			, final OnPersonCouponPagingListener personCouponPagingListener){

		Cinema cinema=CinemaService.getCurrentCinema(context);

		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("planOrderStatus",planOrderStatus);
		requestParams.put("couponKindType",couponKindType);
		// Uses the same fallback as goodPaing: an empty cinemaId when no current cinema is set.
		requestParams.put("cinemaId",(cinema==null)?"":cinema.Id);
		requestParams.put("page",page);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlPersonCouponPaging, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				PersonCouponPagingResult personCouponPagingResult=null;

				if(result.HttpStatus==200){
					personCouponPagingResult=FastJsonUtil.parseObject(result.Content, PersonCouponPagingResult.class);
				}else{
					personCouponPagingResult=new PersonCouponPagingResult();
					personCouponPagingResult.Message="信息读取失败，请检查网络";
					personCouponPagingResult.ResultStatus=false;
				}

				personCouponPagingListener.onPersonCouponPagingComplete(personCouponPagingResult);
			}
		});
	}

	/**
	 * Pages the coupons for one order and reuses OnPersonCouponPagingListener. No cinema id is
	 * sent, only page, orderId and couponKindType.
	 */
	public void personCouponPagingForOrder(final int page,final int couponKindType,String orderId,final OnPersonCouponPagingListener onPersonCouponPagingListener){
		HashMap<String,Object> requestParams=new HashMap<String,Object>();

		requestParams.put("page",page);
		requestParams.put("orderId",orderId);
		requestParams.put("couponKindType",couponKindType);

		this.dataLoader.formPost("http://api.cinema.example:2333/" + UrlPersonCouponPagingForOrder, requestParams, new IDataLoadCallback() {

			@Override
			public void onLoadComplete(RequestResult result) {

				PersonCouponPagingResult personCouponPagingResult=null;

				if(result.HttpStatus==200){
					personCouponPagingResult=FastJsonUtil.parseObject(result.Content, PersonCouponPagingResult.class);
				}else{
					personCouponPagingResult=new PersonCouponPagingResult();
					personCouponPagingResult.Message="信息读取失败，请检查网络";
					personCouponPagingResult.ResultStatus=false;
				}
				// Stamps the requested kind and page onto the result on both branches, replacing
				// any values the server returned. For example, a call with page 3 and kind 1
				// always yields Page 3 and CouponKindType 1.
				personCouponPagingResult.CouponKindType=couponKindType;
				personCouponPagingResult.Page=page;
				onPersonCouponPagingListener.onPersonCouponPagingComplete(personCouponPagingResult);
			}
		});
	}

}
