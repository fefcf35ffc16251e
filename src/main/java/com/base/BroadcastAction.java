/*
 * Action strings for app-wide broadcasts; BaseApplication sends UserLoginExpired with the server
 * message in the "message" extra.
 */
package com.base;

/**
 * 广播处理
 */

public final class BroadcastAction {

    public final static String UserLoginOut = "USER_LOGIN_OUT";

    public final static String UserLogin = "USER_LOGIN";

    public final static String UserLoginExpired = "USER_LOGIN_EXPIRED";
    // 刷新通讯录列表
    public final static String FriendRefresh = "FRIEND_REFRESH";
    // 刷新会话列表
    public final static String SessionRefresh = "SESSION_REFRESH";
    // 收藏列表更新
    public final static String FilmCollectChange = "FILM_COLLECT_CHANGE";
    
}
