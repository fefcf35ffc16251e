/*
 * Login response: Boolean result, security key, message, token and user name.
 */
package com.cinema.model;

public class LoginModel {
	public Boolean Result;

	public String SecurityKey;

	public String Message;
	
	public String Token;

    public String UserName;

}
