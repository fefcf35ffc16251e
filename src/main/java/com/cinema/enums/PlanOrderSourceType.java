package com.cinema.enums;

/**
 * 会员卡交易类型
 */
public class PlanOrderSourceType {
    // 积分商品
    public final static int CreditCommodity = 0;

    // 抽奖活动
    public final static int ActivityPrize = 1;

    //  团购活动
    public final static int ActivityGroup = 2;
}
