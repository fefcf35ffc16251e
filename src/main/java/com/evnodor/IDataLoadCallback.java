/*
 * Receives the RequestResult when a DataLoader post or upload finishes.
 */
package com.evnodor;

public interface IDataLoadCallback{
	void onLoadComplete(RequestResult result);
}
