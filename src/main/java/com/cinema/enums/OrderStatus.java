package com.cinema.enums;

/**
 * 订单状态
 */
public class OrderStatus {
    // 删除
    public static final int Deleted = 0;
    // 未支付
    public static final int NoPay = 1;
    // 已支付
    public static final int HasPaid = 2;
    // 已完成
    public static final int Completed = 3;
    // 已过期
    public static final int HasExpired = 4;

}
