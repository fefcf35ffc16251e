package com.cinema.entity;

/**  
 * 我的物品记录
 */
public class  PersonCommodity{

	/**
	 * ExchangeTime, BuyTime and TimeLong are strings and are not parsed here.
	 */
	public String Id;

	public String Name; //物品名字

	public String ExchangeCode; //兑换码

	public String ImagePath; //图片路径

	public String ExchangeTime; //兑换时间
	
	public int Status;// 0过期 ，1使用过，2未使用，3价值50积分才能使用

	public String TimeLong;
	
	public String BuyTime;

}
