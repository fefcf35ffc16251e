package com.chat.xmpp.service;

/**
 * <p/>
 * 连接状态回调
 */
public interface IConnectionStatusCallback {

    /**
     * 连接状态有变
     *
     * @param connectionStatus 连接状态
     * @param reason           原因
     */
    public void connectionStatusChanged(int connectionStatus, String reason);
}
