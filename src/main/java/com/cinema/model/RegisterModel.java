/*
 * Holds the new user's UUID, a UUID login token, a result flag and a message.
 */
package com.cinema.model;

import java.util.UUID;

public class RegisterModel {

    public UUID Id;

    public UUID LoginToken;
    
    public Boolean Result;
    
    public String Msg;
}
