package com.app.results;

import com.cinema.entity.PersonCommodity;

import java.util.ArrayList;

/**
 * @类名 PersonCommodityPagingResult
 */
public class PersonCommodityPagingResult extends AppResultBase {
    /**
     * 用户商品集合
     */
    public ArrayList<PersonCommodity> PersonCommodities;
    /**
     * 用户商品数量
     */
    public int CommodityCount;
}
