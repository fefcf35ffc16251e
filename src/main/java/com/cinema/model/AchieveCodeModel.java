/*
 * Holds a nullable Boolean result flag and a message string.
 */
package com.cinema.model;

public class AchieveCodeModel {

    public Boolean Result;

    public String Msg;
}
