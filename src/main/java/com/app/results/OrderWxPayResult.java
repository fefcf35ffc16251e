/*
 * Response that wraps a WxMobilePayRequest in Data, on top of the base status.
 */
package com.app.results;

/**
 * @类名 OrderWxPayResult
 */
public class OrderWxPayResult extends AppResultBase {
    public WxMobilePayRequest Data;
}
