/*
 * Groups coupons into two separate CouponModel lists named Worths and Groups.
 */
package com.cinema.model;

import java.util.List;

public class CouponListModel {

    public List<CouponModel> Worths;

    public List<CouponModel> Groups;
}
