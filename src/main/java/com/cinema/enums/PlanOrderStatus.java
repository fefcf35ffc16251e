package com.cinema.enums;

/**
 * 会员卡交易状态
 */
public class PlanOrderStatus {
    // 未兑现
    public final static int UnExchange = 0;
    // 已兑现
    public final static int Exchange = 1;
}
