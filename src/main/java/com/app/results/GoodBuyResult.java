package com.app.results;

/**
 * @类名 GoodBuyResult
 */
public class GoodBuyResult extends AppResultBase {
    /**
     * 商品数量
     */
    public int GoodCount;
    /**
     * 用户积分
     */
    public int UserIntegral;
    /**
     * 购买订单Id
     */
    public String CreditCommodityId;
}
