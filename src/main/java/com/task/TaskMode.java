package com.task;

/**
 * masync runs the task as its own async job; bgTask puts it in the task pool.
 */
public enum TaskMode {

	/**
	 * 异步任务
	 */
	masync, 
	/**
	 * 任务放入任务池
	 */
	bgTask
}
