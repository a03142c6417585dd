/*
 * Answers an authentication request by broadcasting the locally stored UserData as JSON under the
 * data extra, the key that AuthenticationAnswerReceiver reads.
 */
package com.veldavo.povarenok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldavo.povarenok.Manifest;
import com.veldavo.povarenok.data.UserData;
import com.veldavo.povarenok.util.UserDataUtils;
import com.google.gson.Gson;

public class AuthenticationRequestReceiver extends BroadcastReceiver {

	public AuthenticationRequestReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		// Without stored user data, the request goes unanswered.
		if (UserDataUtils.isUserDateExist(sp)) {
			Intent intentToGo = new Intent();
			intentToGo.setAction("com.mediafort.AUTH_ANSWER");
			UserData userData = UserDataUtils.getUserData(sp);
			String json = new Gson().toJson(userData);
			intentToGo.putExtra("data", json);
			
			// Only receivers holding the app's AUTH permission get this answer.
			context.sendBroadcast(intentToGo, Manifest.permission.AUTH);
		}
		

	}

}
