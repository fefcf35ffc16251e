package com.base;

import java.util.EventListener;

/**
 * 事件监听接口
 */
public interface ActivityFinishListener extends EventListener
{
    /**
     * 完成事件
     * @param evt 事件参数
     */
    public void onFinish(ActivityFinishEvent evt);
}
