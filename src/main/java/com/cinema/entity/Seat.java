/*
 * Serializable seat with code, status, row and column labels, integer X and Y, and a string list
 * of grouped seats.
 */
package com.cinema.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**  
 * 座位信息
 */
public final class Seat implements Serializable{

	public String Id;

	public String SeatCode;

	public int Status;

	public String Row;

	public String Column; // 座位号


	public int X;

	public int Y;
	
	//拼单座
	public ArrayList<String> GroupSeats;

}
