/*
 * Three TicketModel lists: list, hasPaids and noPays.
 */
package com.cinema.model;

import java.util.List;

public class TicketListModel {

    public List<TicketModel> list;

    public List<TicketModel> hasPaids;

    public List<TicketModel> noPays;
}
