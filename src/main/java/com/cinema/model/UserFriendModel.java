/*
 * Extends UserModel with friend data: remark, follow and verify flags, an index character and a
 * pinyin nick.
 */
package com.cinema.model;

public class UserFriendModel extends UserModel{

    public String Remarks;

    public Boolean IsFollowed;

    public Boolean IsAddVerify;

    public char Indexing;

    public Boolean IsLetter;

    public String PinyinNick;

    /**
     * Starts IsLetter and IsAddVerify at false, while IsFollowed stays null until assigned.
     */
    public UserFriendModel(){
        IsLetter=false;
        IsAddVerify=false;
    }
}
