package com.app.results;

import com.cinema.entity.TicketOrder;

import java.util.ArrayList;

/**
 * @类名 OrderPagingResult
 */
public class OrderPagingResult extends AppResultBase {
    /**
     * 订单集合
     */
    public ArrayList<TicketOrder> TicketOrders;
    /**
     * 订单数量
     */
    public int TicketOrderCount;
}
