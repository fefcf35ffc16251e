package com.app.results;

import com.cinema.entity.PersonCoupon;

import java.util.ArrayList;

/**
 * @类名 PersonCouponPagingResult
 */
public class PersonCouponPagingResult extends AppResultBase {
    /**
     * 用户优惠券集合
     */
    public ArrayList<PersonCoupon> PersonCoupons;
    /**
     * 用户优惠券数量
     */
    public int CouponCount;
    /**
     * The kind and page asked for: MallService.personCouponPagingForOrder sets them, the server
     * sends neither.
     */
    public int CouponKindType, Page;
}
