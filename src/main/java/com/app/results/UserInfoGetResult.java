/*
 * Response that carries the user's profile fields, including avatar, birthday, mobile, email,
 * signature, gender code and nickname, on top of the AppResultBase status.
 */
package com.app.results;

/**
 * @类名 UserInfoGetResult
 */
public class UserInfoGetResult extends AppResultBase
{
    /**
     * 头像路径
     */
    public String AvatarPath;
    /**
     * 出生日期
     */
    public String Birthday;

    public String Mobile;

    public String Email;
    /**
     * 个人签名
     */
    public String Signature;
    /**
     * 性别
     */
    public int Gender;
    /**
     * 昵称
     */
    public String NickName;
}
