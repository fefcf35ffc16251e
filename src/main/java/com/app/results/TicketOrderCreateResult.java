/*
 * Response that holds a Data string for the created ticket order.
 */
package com.app.results;

/**
 * @类名 TicketOrderCreateResult
 */
public class TicketOrderCreateResult extends AppResultBase {
    public String Data;
}
