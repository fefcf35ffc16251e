package com.app.results;

//接口返回基类

/**
 * @类名 AppResultBase
 */
public class AppResultBase {

    /**
     * http消息状态码
     */
    public int HttpStatus;
    /**
     * 消息
     */
    public String Message;
    /**
     * 操作失败标记
     */
    public Boolean ResultStatus;
    /**
     * 用于状态检查及处理提示信息
     */
    public Boolean Result;
}
