/*
 * Wraps a loader result: TEnity items, raw data string, status, and hasMore, which defaults to
 * false.
 */
package com.cinema.entity;

import com.evnodor.AsyncDataLoader;

public class InfoResult {
	
	public Boolean hasMore=false;
	
	public TEnity[] infoBases;
	
	public AsyncDataLoader.ResultStatus status;
	
	public String infoData;

}
