/*
 * Declares one method, taking no arguments and returning nothing, for an implementation to run.
 */
package com.zenbevex;

/**
 * 定时器处理器
 * 
 */
public interface ITimerProcessor
{
	public void process();
}
