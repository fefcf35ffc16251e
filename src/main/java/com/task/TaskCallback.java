package com.task;

/**
 * Gets the doProcessing() result once an asynchronous task has finished.
 */
public interface TaskCallback {

    /**
     * 异步任务返回回调
     * @param result = doProcessing()的返回结果
     */
    void callback(Object result);
}
