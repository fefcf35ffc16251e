/*
 * Holds a response body and HTTP status; DataLoader uses status -1 when offline.
 */
package com.evnodor;

public class RequestResult{
	public String Content;
	public int HttpStatus;
	
	public RequestResult(){}
	
	public RequestResult(String content,int httpStatus){
		Content =content;
		HttpStatus=httpStatus;
	}	
}
