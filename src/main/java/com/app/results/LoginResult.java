/*
 * Login response that carries the user id, name, login token, security key and profile fields on
 * top of the base status; its two flags describe third-party login registration.
 */
package com.app.results;

public class LoginResult extends AppResultBase {
    public String UserId;
    public String UserName;
    public String LoginToken;
    public String SecurityKey;
    /**
     * 头像
     */
    public String AvatarPath;
    /**
     * 背景图片
     */
    public String CoverPath;
    /**
     * 用户签名
     */
    public String Signature;
    /**
     * 昵称
     */
    public String NickName;
    /**
     * 等级名
     */
    public String LevelName;
    /**
     * 用于判断第三方登录用户是否注册成功
     */
    public boolean RegistSuccess;
    /**
     * 是否为第三方登录账户
     */
    public boolean SSORegist;
}
