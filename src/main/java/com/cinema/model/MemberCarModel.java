/*
 * Card record linking a card number and grade to cinema and user UUIDs.
 */
package com.cinema.model;

import java.util.UUID;

public class MemberCarModel {

    public UUID Id;

    public UUID CinemaId;

    public UUID UserId;

    public String CardNo;

    /**
     * Boxed Byte, so an unset status is null rather than 0.
     */
    public Byte Status;

    public String GradeName;
}
