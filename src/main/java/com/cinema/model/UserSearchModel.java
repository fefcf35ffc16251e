/*
 * Holds search hits as a UserFriendModel list, plus a status flag and a message.
 */
package com.cinema.model;

import java.util.List;

public class UserSearchModel {

    public List<UserFriendModel> Data;

    public Boolean ResultStatus;

    public String Message;
}
