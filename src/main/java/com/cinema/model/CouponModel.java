/*
 * One coupon: id, name, consume and expire time strings, and a boxed price.
 */
package com.cinema.model;

import java.util.UUID;

public class CouponModel {

    public UUID Id;

    public String ConsumeTime;

    public String Name;

    public String ExpireTime;

    public Float Price;
}
