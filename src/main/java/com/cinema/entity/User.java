package com.cinema.entity;

import java.util.UUID;

/**  
 * 用户
 */
public class User {
	/**
	 * Money is a boxed Float and may be null, and unboxing a null throws NullPointerException.
	 * RegistType, Gender and Status are bytes holding the codes listed beside them.
	 */
	public UUID Id;

	public String UserName;
	/**
	 * 登陆密码
	 */
	public String Password;

	public String NickName;

	/**
	 * 头像路径
	 */
	public String AvatarPath; 
	/**
	 * 封面路径
	 */
	public String CoverPath;

	/**
	 * 最后登陆时间
	 */
	public String LastLoginTime;
	/*
	 * 创建时间
	 * */
	public String CreateTime;
	
	

	/**
	 * 移动设备号
	 */
	public String DeviceCode;

	/**
	 * 注册类型（0-网站用户 1-移动用户 2-免激活用户 3-注册验证用户）
	 */
	public byte RegistType;

	/**
	 * 性别（0-未知 1-男 2-女）
	 */
	public byte Gender;

	/**
	 * 积分
	 */
	public int Integral;

	/**
	 * 会员 ID
	 */
	public String LeaguerCode;

	/**
	 * 用户状态（0-未激活 1-正常 2-冻结）
	 */
	public byte Status;

	/**
	 * 真实姓名
	 */
	public String RealName;

	/**
	 * 余额 = 本地余额+会员余额
	 */
	public Float Money;

	/**
	 * 手机
	 */
	public String Mobile;
	
	/**
	 * 个性签名
	 */
	public String Signature;

	/**
	 * 身份证号
	 */
	public String IdentityCode;
	
	/**
	 * 登录令牌
	 */
	public String LoginToken;

	
}
