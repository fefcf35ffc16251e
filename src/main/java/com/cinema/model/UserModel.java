/*
 * Flat user record of ids, credentials, tokens, times, profile text, image paths, status bytes,
 * integral and money.
 */
package com.cinema.model;

import java.util.UUID;

public class UserModel {

    public UUID Id;

    public String UserName;

    public String DeviceCode;

    public String Mobile;

    public String Password;

    public String CreateTime;

    public String Gender;

    /**
     * RegistType and Status are bytes that default to 0.
     */
    public byte RegistType;

    public String LastLoginTime;

    public byte Status;

    public String OpenId;

    /**
     * LoginToken is a String here, while RegisterModel holds it as a UUID.
     */
    public String LoginToken;

    public String IdentityCode;

    public String LevelName;

    public String RealName;

    /**
     * Integral and Money are primitives, so an unset value reads 0 rather than null.
     */
    public int Integral;

    public float Money;

    public String NickName;

    public String Signature;

    public String CoverPath;

    public String AvatarPath;

    public String LeaguerCode;
}
