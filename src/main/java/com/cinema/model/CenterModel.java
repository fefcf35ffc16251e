/*
 * Profile summary: id, image paths, names, signature, integral count and money.
 */
package com.cinema.model;

import java.util.UUID;

public class CenterModel {

    /**
     * Integral is primitive and defaults to 0, while the boxed Money stays null until it is
     * assigned.
     */
    public UUID Id;

    public String AvatarPath;

    public String CoverPath;

    public String NickName;

    public String Signature;

    public int Integral;

    public Float Money;
}
