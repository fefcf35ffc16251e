package com.task;

/**
 * Receives the doTask() result; UI work goes here, not in doTask().
 */
public interface IProcessing {

	/**
	 * 该在此进行UI处理
	 * @param result = doTask()的返回结果
	 */
	void processing(Object result);
}
