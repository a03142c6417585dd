/*
 * Receives user data sent by another app and, only while none is stored locally, posts it on the
 * default EventBus as GlobalUserData for subscribers to pick up.
 */
package com.veldavo.povarenok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.data.UserData;
import com.veldavo.povarenok.util.GlobalUserData;
import com.veldavo.povarenok.util.Preferences;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class AuthenticationAnswerReceiver extends BroadcastReceiver {

	public AuthenticationAnswerReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Once local user data exists, incoming answers are ignored.
		if (!Preferences.isUserDateExist()) {
			
			try {
				// Missing extras or malformed JSON throw and are only logged; a null parse result
				// posts nothing.
				String json = intent.getExtras().getString("data");
				UserData userData = new Gson().fromJson(json, UserData.class);
				
				if (userData != null) {
					EventBus.getDefault().post(new GlobalUserData(userData));
					
					AppLog.error("I have  Answer");
					
				}
				
			} catch (Exception e) {					
				AppLog.error("AuthenticationAnswerReceiver " + e.getMessage());
			}
		
		}	

	}

}
