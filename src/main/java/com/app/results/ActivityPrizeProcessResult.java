package com.app.results;

/**
 * @类名 ActivityPrizeProcessResult
 */
public class ActivityPrizeProcessResult extends AppResultBase {
    /**
     * 中奖值
     */
    public  double Middle;
}
