/*
 * Data holder for an order: money amounts, hall, show and end times, a name, language, mobile,
 * ticket count and seats.
 */
package com.cinema.adpter;

import java.util.List;
import java.util.UUID;

public class OrderInfoModel {
	public UUID Id;
	public float Money;
	public float Total;
	public String HallName;
	public String ShowTime;
	public String Name;
	public String Lang;
	public int TicketCount;
	public Float Price;
	public String Mobile;
	public String EndTime;
	public List<String> Seats;
	public String HallTypeName;
}
