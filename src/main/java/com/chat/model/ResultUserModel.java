/*
 * Carries a message string, a Boolean result and UserModel data.
 */
package com.chat.model;

import com.cinema.model.UserModel;

import java.util.List;

public class ResultUserModel
{
	public String Message;
	public Boolean Result;
	public List<UserModel> data;
}
