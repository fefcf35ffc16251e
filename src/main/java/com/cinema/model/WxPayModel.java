/*
 * Payment response whose nested WxPayData carries the app, partner and prepay ids, the package
 * value, a nonce, a timestamp and a signature.
 */
package com.cinema.model;

public class WxPayModel {

    public Boolean Result;

    public WxPayData Data;

    public String Message;

    /**
     * Non-static inner class, so it needs an enclosing WxPayModel to be created.
     */
    public class WxPayData {
        public String AppId;

        public String PartnerId;

        public String PrepayId;

        public String PackageValue;

        public String NonceStr;

        /**
         * The timestamp is a primitive long and is 0 when unset.
         */
        public long TimeStamp;

        public String Sign;
    }

}
