/*
 * One match with its seat layout: id, price, film and show details, row labels and SeatInfo seats.
 */
package com.cinema.model;

import com.cinema.entity.SeatInfo;

import java.util.List;
import java.util.UUID;

public class MacheSeatModel {
	public UUID Id;

    /**
     * Primitive float, so it reads 0 when unset.
     */
    public float Price;

    public String MatcheDate;

    public String FilmName;

    public String ShowDate;

    public String Lang;

    public String HallType;

    /**
     * Row labels are kept apart from the per-seat SeatInfo list.
     */
    public List<String> Rows;

    public List<SeatInfo> Seats;
}
