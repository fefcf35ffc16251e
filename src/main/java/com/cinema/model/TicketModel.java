/*
 * One ticket entry: id, film and cinema names, language, show and end times, total, status, count,
 * print number, hall and cover.
 */
package com.cinema.model;

import java.util.UUID;

public class TicketModel {

    public UUID Id;

    public String Name;

    public String CinemaName;

    public String Lang;

    public String ShowTime;

    public String EndTime;

    /**
     * Total is a primitive float and Status a byte, so both read 0 when unset.
     */
    public float Total;

    public byte Status;

    public int TicketCount;

    public String PrintNo;

    public String HallName;

    public String CoverPath;
}
