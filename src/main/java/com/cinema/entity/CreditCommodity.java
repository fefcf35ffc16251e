/*
 * Describes a redeemable commodity with an integer Price, stock Amount, SaleCount of redemptions,
 * expiry string and image; as a TEnity it can sit in InfoResult's item array.
 */
package com.cinema.entity;

import java.util.UUID;

/**  
 * 优惠券 
 */
public class CreditCommodity extends TEnity {

	
	public UUID Id;

	
	public String CreateTime;

	
	public String Name;

	
	public UUID TargetId;

	
	public UUID CinemaId;

	
	public int Price;

	
	public byte Type;

	
	public int Sort;

	
	public byte Status;

	
	public String ImagePath;

	
	public String Bak;

	
	public String Intro;

	

	
	public int Amount;

	
	public String ExpireTime;
	
	//兑换量
	public int SaleCount;

	
	
}
