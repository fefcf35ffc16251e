/*
 * Keeps ITask objects in a concurrent first-in-first-out queue; get removes the oldest task, or
 * returns null once the queue is empty.
 */
package com.task;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskCenter {

	private Queue<ITask> taskQueue = new ConcurrentLinkedQueue<ITask>();
	
	public boolean put(ITask task){
		boolean result = false;
		// ConcurrentLinkedQueue rejects null, so a null task is refused with false.
		if(task!=null){
			taskQueue.offer(task);
			result = true;
		}
		return result;
	}
	
	public ITask get(){		
		return taskQueue.poll();
	}
	
	public boolean isEmpty(){
		return taskQueue.isEmpty();
	}
}
