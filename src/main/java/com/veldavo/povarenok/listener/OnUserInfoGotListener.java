/*
 * Callback with user information as a string, or an error.
 */
package com.veldavo.povarenok.listener;

public interface OnUserInfoGotListener {
	public void onUserInfoGot(String information);
	public void onError();
}
