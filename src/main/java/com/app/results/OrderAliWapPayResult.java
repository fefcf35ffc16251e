/*
 * Response whose Data string carries the payment payload for the order.
 */
package com.app.results;

/**
 * @类名 OrderAliWapPayResult
 */
public class OrderAliWapPayResult extends AppResultBase {
    public String Data;
}
