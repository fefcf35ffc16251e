/*
 * Response that wraps a single OrderDetail in Data, on top of the base status.
 */
package com.app.results;

import com.cinema.entity.OrderDetail;

/**
 * @类名 OrderDetailsResult
 */
public class OrderDetailsResult extends AppResultBase {
    public OrderDetail Data;
}
