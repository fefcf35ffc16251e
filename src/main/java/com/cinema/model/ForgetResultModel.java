/*
 * Holds a Boolean result and a message string.
 */
package com.cinema.model;

public class ForgetResultModel {
    public Boolean Result;
    public String Message;
}
