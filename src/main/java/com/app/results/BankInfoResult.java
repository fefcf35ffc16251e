package com.app.results;

/**
 * @类名 BankInfoResult
 */
public class BankInfoResult extends AppResultBase {
    /**
     * 积分
     */
    public int Integral;
    /**
     * 余额
     */
    public float Money;
}
