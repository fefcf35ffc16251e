/*
 * Holds a message, a Boolean status and a UserFriendModel list.
 */
package com.cinema.model;

import java.util.List;

public class UserFriendListModel {

    public String Message;

    public Boolean ResultStatus;

    public List<UserFriendModel> Data;
}
