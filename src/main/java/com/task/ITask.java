package com.task;

/**
 * Steps run in the numbered order 1 to 4 given on each method; getExecuteMode chooses between a
 * direct async run and the task pool.
 */
public interface ITask{

	/**
	 * 运行顺序3，处理doTask()的返回结果
	 * @param object = doTask()的返回结果
	 */
	void doProcessing(Object object);
	
	/**
	 * 运行顺序2，在此进行耗时操作
	 * @return Object 返回可以为任意对象
	 */
	Object doTask();
	
	/**
	 * 运行顺序4，执行回调
	 * @param object = doProcessing(doTask())的返回结果
	 */
	void doCallback(Object object);
	
	/**
	 * 是否异步执行task()
	 * @return TaskMode
	 */
	TaskMode getExecuteMode();
	
	/**
	 * 运行顺序1，获取参数
	 * @param key
	 * @return Object
	 */
	public Object getParams(String key);
	
	/**
	 * 添加参数
	 * @param key
	 * @param value
	 */
	void addParams(String key, Object value);
	
	/**
	 * 任务类型
	 */
	int getTaskType();

	/**
	 * 要使用的processing
	 * @param processing
	 */
	ITask setProcessing(IProcessing processing);
	
	/**
	 * Returns ITask, so it can be chained with setProcessing.
	 */
	ITask setCallBack(TaskCallback callback);
}
