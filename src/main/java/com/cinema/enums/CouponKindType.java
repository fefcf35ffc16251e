package com.cinema.enums;

/**
 * 优惠卷类型
 */
public class CouponKindType {
    // 优惠卷类
    public static final int WorthVolume = 1;
    // 团购卷类
    public static final int GroupVolume = 2;
}
