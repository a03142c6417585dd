/*
 * Callback pair reporting whether an API call succeeded or failed.
 */
package com.veldavo.povarenok.server;

public interface OnApiListener
{
	public void onSuccess();

	public void onError();
}
