package com.app.results;

/**
 * @类名 WxMobilePayRequest
 */
public class WxMobilePayRequest {
    /**
     * 应用Id
     */
    public String AppId;
    /**
     * 随同请求参数返回
     */
    public String NonceStr;
    /**
     * 签名
     */
    public String Sign;
    /**
     * 安卓平台对应的Value
     */
    public String PackageValue;
    /**
     * 商户号
     */
    public String PartnerId;
    /**
     * 时间戳
     */
    public String TimeStamp;
    /**
     * 预订单Id
     */
    public String PrepayId;
}
