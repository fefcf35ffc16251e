package com.app.results;

import com.cinema.entity.Good;

import java.util.ArrayList;

/**
 * @类名 GoodPagingResult
 */
public class GoodPagingResult extends AppResultBase {
    /**
     * 商品集合
     */
    public ArrayList<Good> Goods;
    /**
     * 商品数量
     */
    public int GoodCount;
    /**
     * 用户积分
     */
    public int UserIntegral;
}
