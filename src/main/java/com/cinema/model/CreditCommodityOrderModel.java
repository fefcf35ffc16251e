/*
 * Holds a result code string and a message.
 */
package com.cinema.model;

public class CreditCommodityOrderModel {
	public String ResultCode;	
	public String Message;
}
