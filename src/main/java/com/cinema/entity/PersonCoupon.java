package com.cinema.entity;

/**  
 * 我的优惠券记录
 */
public final class PersonCoupon {
	public String Id;
	public String Name;

	/**
	 * Price is a float here, while CreditCommodity keeps Price as an int.
	 */
	public float Price;

	public int Status;  // 0过期 ，1使用过，2未使用，3价值50积分才能使用  

	public String ImagePath; //图片路径

	public String ExchangeTime; //兑换时间

	public int SourceType; //兑换来源类型 1 印证码 2 积分
	
	public String TimeLong;
}
