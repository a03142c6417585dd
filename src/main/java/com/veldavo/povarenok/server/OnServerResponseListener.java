/*
 * Callback receiving either a server response string or the exception raised.
 */
package com.veldavo.povarenok.server;

public interface OnServerResponseListener
{
	public void onError(Exception e);

	public void onResult(String response);
}
