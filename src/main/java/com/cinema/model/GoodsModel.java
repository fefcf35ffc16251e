/*
 * One goods entry: id, type byte, name, time strings, integral and price.
 */
package com.cinema.model;

import java.util.UUID;

public class GoodsModel {
	public UUID Id;

    public byte Type;

    public String Name;

    public String ExpireTime;

    public String ConsumeTime;

    public int Integral;

    /**
     * Boxed, so it stays null when unset, whereas Integral defaults to 0.
     */
    public Float Price;
}
