/*
 * Full order detail: identifiers, film and cinema names, show, pay and expiry times, coupon,
 * amounts, ticket count and seat labels.
 */
package com.cinema.model;

import java.util.List;
import java.util.UUID;

public class OrderInfoModel {

    public UUID Id;

    /**
     * Price is a boxed Float that may be null, whereas Money and Total below are primitive floats
     * that default to 0.
     */
    public Float Price;

    public String Name;

    public String OrderCode;

    public String Mobile;

    public String ShowTime;

    public String CoverPath;

    public String Lang;

    public String CinemaName;

    public String PayTime;

    public String PayType;

    public String HallName;

    public String HallTypeName;

    public String CouponName;

    public int Status;

    public float Money;

    public float Total;

    /**
     * OldTotal is an int, unlike the float Total.
     */
    public int OldTotal;

    public int TicketCount;

    /**
     * Each seat is held as a plain string.
     */
    public List<String> Seats;

    public String ExpireTime;

    public String EndTime;
}
