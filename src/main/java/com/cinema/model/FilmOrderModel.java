/*
 * Returns an order UUID and a nullable Boolean result flag.
 */
package com.cinema.model;

import java.util.UUID;

public class FilmOrderModel {

    public UUID OrderId;

    public Boolean Result;
}
