/*
 * Carries a message string, a Boolean result and a UserModel list.
 */
package com.chat.model;

import com.cinema.model.UserModel;

import java.util.List;

public class ResultPhoneBookModel {
	public String Message;
	public Boolean Result;
	public List<UserModel> userList;
}
