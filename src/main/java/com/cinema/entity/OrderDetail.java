/*
 * Holds the full detail of one ticket order as public fields: film, cinema and hall names, a seat
 * list, ticket count and price, float totals (OrderTotal, PayTotal, Money), payment time and type,
 * coupon name, and VIP card fields. ExpireTime, ShowTime, EndTime and CurrentTime are
 * java.util.Date values, unlike the string times in other entities.
 */
package com.cinema.entity;

import java.util.ArrayList;
import java.util.Date;

/**  
 * 订单详情
 */
public final class OrderDetail {
	public String Id;
	 
	public String FilmName;

	public Date ExpireTime;
	public Date ShowTime;
	public String Lang;

	public String CoverPath;
	public String OrderCode;
	
	public float OrderTotal;
	
	public String PayTime;
	public String PayType;
	public int TicketCount;

	public float TicketPrice;

	public ArrayList<String> Seats;
	public String HallName;
	public String HallTypeName;
	 
	 public String CinemaName;

	 public String Mobile;
	 public int Status;//0-:all 1-useabled:未观看 2-used:已观看 3-coupon of all gift or pay with coupon 4-2time 5-padding 6-invalid
	 public Date EndTime ;
     public float PayTotal;
	 
	 public float Money;
	 
	 public String CouponName;
	 
	 public boolean HasVipCard;
	 
	 public String VipCardNo;
	 public Date CurrentTime;
	 
	 
}
