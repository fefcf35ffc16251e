package com.cinema.entity;

/**  
 * 交易记录（所有币的）  
 */
public class  Good { 
	
	public String Id;
	//0  赠送或者充值 1 使用
	public int Type; //赠送还是使用？
	
	public String TimeLong; //时间字符串
	
	/**
	 * Amount and Price are ints, so coin values are whole numbers.
	 */
	public int Amount;  //数量

	public int Price;  //操作后币值

	public String Name; //来源
	
	public String ImagePath; //图片路径
	
	public boolean Expired; //是否过期
}
