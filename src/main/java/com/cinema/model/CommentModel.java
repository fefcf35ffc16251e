/*
 * Holds a message and a nullable Boolean result.
 */
package com.cinema.model;

public class CommentModel {

    public String Msg;
    public Boolean result;
}
