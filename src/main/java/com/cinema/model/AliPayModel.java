/*
 * Holds a Boolean result, a data string and a message.
 */
package com.cinema.model;

public class AliPayModel {
	public Boolean Result;
    public String Data;
    public String Message;
}
