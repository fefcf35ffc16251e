/*
 * Summarises a ticket order for lists: film, cinema and hall names, a show time string, ticket
 * count, float total, print number, Date expiry and status code.
 */
package com.cinema.entity;

import java.util.Date;

public final class TicketOrder {

	public String OrderId;

	public String FilmName;

	public String FilmCoverPath;

	public String CinemaName;

	public String HallName;

	public String ShowTime;

	public int TicketCount;

	public float  Total; 

	public String  PrintNo;

	public Date ExpireTime; 
	//（0-订单预出票 1-出票成功 2-出票失败 3-已经观影 4-失效）
	public int Status;

}
