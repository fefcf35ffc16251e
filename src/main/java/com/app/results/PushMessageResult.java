package com.app.results;

/**
 * @类名 PushMessageResult
 */
public class PushMessageResult {
    /**
     * 主键
     */
    public String Id;
    /**
     * 主题
     */
    public String Name;
    /**
     * 类型
     */
    public Byte Type;
}
