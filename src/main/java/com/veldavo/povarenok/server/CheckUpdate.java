/*
 * Runs the launch handshake. sendFirstLaunchRequest posts the saved email, stores the returned
 * emailid and invite token, then calls checkUpdate and moves on to the invite or splash screen.
 * checkUpdate sends the version, emailid, device id and screen type, and the shared listener turns
 * the answer into an update dialog or a direct OnCheckUpdateListener call. The activity, the last
 * url and the retry runnable sit in static fields, so checkUpdate must run before networkFailed or
 * serverFailed, and its activity must implement OnCheckUpdateListener.
 */
package com.veldavo.povarenok.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.screens.EmailActivity;
import com.veldavo.povarenok.screens.InviteActivity;
import com.veldavo.povarenok.screens.SplashActivity;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RunnableWithCount;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate
{
	/**
	 * The response is compared against these values; any answer other than the two update values
	 * is treated as actual.
	 */
	public static final String UPDATE_NO = "actual";
	public static final String UPDATE_POSSIBLE = "has-update";
	public static final String UPDATE_REQUIRED = "need-update";
	public static final String UPDATE_ERROR = "error";

	private static Activity context;
	private static String url;
	private static LoginRunnable loginRunnable;


	public static void checkUpdate(Activity context, String emailid)
	{
		CheckUpdate.context = context;

		String versionName = "1.1";
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String[] addresses = new String[]{"http://api.host.example/api/",
				"launch",
				"v", versionName,
				"emailid", emailid,
				"uit", device_id,
				"os", "android",
				"screen", context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "smartphone"
		};

		loginRunnable = new LoginRunnable(context);
		// Only the emailid is kept, in addresses[0], so a retry rebuilds the whole request through
		// checkUpdate with a fresh version and device id.
		loginRunnable.setAddresses(new String[]{emailid});
		loginRunnable.setListener(onGetRequestAsyncTaskListener);
		loginRunnable.useCache(false);

		RequestAsyncTask req = new RequestAsyncTask(context, onGetRequestAsyncTaskListener, false, loginRunnable);
		req.execute(addresses);
	}


	private static void showUpdateDialog(final String value)
	{
		// Both update answers show a dialog; any other string, "error" included, is reported as
		// UPDATE_NO with id 0.
		if (value.contentEquals(UPDATE_REQUIRED) || value.contentEquals(UPDATE_POSSIBLE))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder
					.setTitle(R.string.update_title)
					.setMessage(value.contentEquals(UPDATE_REQUIRED) ? context.getString(R.string.update_message_required) : context.getString(R.string.update_message_possible))
					.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener()
					{
						// Both buttons forward the answer together with the clicked button's id,
						// so the listener tells accept from refuse by that id.
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							((OnCheckUpdateListener)context).onCheckedUpdate(value, id);
						}
					})
					.setNegativeButton(value.contentEquals(UPDATE_REQUIRED) ? context.getString(R.string.update_no_required) : context
									.getString(R.string.update_no_possible),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									((OnCheckUpdateListener)context).onCheckedUpdate(value, id);
								}
							});
			AlertDialog dialog = builder.create();
			// A required update cannot be dismissed with Back or an outside tap, so the user must
			// pick a button.
			if (value.contentEquals(UPDATE_REQUIRED))
			{
				dialog.setCancelable(false);
			}
			dialog.show();
		}
		else
		{
			((OnCheckUpdateListener)context).onCheckedUpdate(UPDATE_NO, 0);
		}
	}


	public static class LoginRunnable extends RunnableWithCount
	{
		public LoginRunnable(Context context)
		{
			super(context);
		}

		@Override
		public void run()
		{
			CheckUpdate.checkUpdate(CheckUpdate.context, addresses[0]);
		}
	}


	private static RequestAsyncTask.OnGetRequestAsyncTaskListener onGetRequestAsyncTaskListener = new RequestAsyncTask.OnGetRequestAsyncTaskListener()
	{
		@Override
		public void onGetRequestAsyncTaskResult(Object result, String url)
		{
			// Saved for networkFailed and serverFailed, which report this url.
			CheckUpdate.url = url;
			// экран, который проверял обновление, уже закрыт
			if (context.isFinishing())
			{
				return;
			}
			// A String goes to the dialog logic, null reports UPDATE_ERROR, and any other result
			// type is ignored here.
			if (result instanceof String)
			{
				showUpdateDialog((String)result);
			}
			else if (result == null)
			{
				((OnCheckUpdateListener)context).onCheckedUpdate(UPDATE_ERROR, 0);
			}
		}
	};


	public static void networkFailed()
	{
		if (!context.isFinishing())
		{
			RequestAsyncTask.networkFailed(context, url);
		}
	}


	public static void serverFailed()
	{
		if (!context.isFinishing())
		{
			// Without internet, the failure is shown as a network problem rather than a server
			// one.
			if (NetworkUtils.hasInternet())
			{
				RequestAsyncTask.serverFailed(context, url);
			}
			else
			{
				RequestAsyncTask.networkFailed(context, url);
			}
		}
	}


	public interface OnCheckUpdateListener
	{
		public void onCheckedUpdate(String value, int id);
	}


	public static void sendFirstLaunchRequest(final Activity activity)
	{
		String firstLaunchUrl = "http://login.portal.example/app/firstlaunch/";
		String email = Preferences.getString("EMAIL");

		// Unlike the API requests, the first element is empty and the full login address comes
		// second, followed by the email pair, which is percent-encoded with Uri.encode.
		String[] req = new String[]{"",
				firstLaunchUrl,
				"email", Uri.encode(email)
		};

		RequestAsyncTask task = new RequestAsyncTask(activity.getApplicationContext(), new RequestAsyncTask.OnGetRequestAsyncTaskListener()
		{
			@Override
			public void onGetRequestAsyncTaskResult(Object result, String url)
			{
				// An Error result ends the callback silently, and the activity stays open.
				if (result instanceof Error)
				{
					return;
				}

				if (result instanceof String)
				{
					try
					{
						// Set for every String response, even one that carries an error or fails
						// to parse.
						Preferences.putBoolean("WAS_LAUNCHED_BEFORE", true);

						JSONObject jsonObject = new JSONObject((String)result);

						if (jsonObject.has("error"))
						{
							final String message = jsonObject.getString("error");

							final int buttonId = R.string.login_dialog_ok;

							final DialogInterface.OnClickListener onButtonClick = new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();

									// On EmailActivity itself the dialog only closes; on any other
									// screen EmailActivity is opened for a result.
									if (!(activity instanceof EmailActivity))
									{
										activity.startActivityForResult(new Intent(activity, EmailActivity.class), Constants.EMAIL_REQUEST_CODE);
									}
								}
							};

							RequestAsyncTask.showAlertDialog(activity, message, buttonId, onButtonClick);
						}
						else
						{
							// optString and optInt give an empty string and 0 for missing keys, so
							// absent values leave the stored emailid and invite token unchanged
							// and count as no invite sent.
							String emailid = jsonObject.optString("emailid");
							String invite_token = jsonObject.optString("invite_token");
							int invite_sent = jsonObject.optInt("invite_sent");

							if (!emailid.isEmpty())
							{
								Preferences.putString("emailid", emailid);
							}

							if (!invite_token.isEmpty())
							{
								Preferences.putString("invite_token", invite_token);
							}

							// Uses the stored emailid, which may come from an earlier launch if
							// this response had none.
							checkUpdate(activity, Preferences.getString("emailid"));

							if (invite_sent == 1)
							{
								activity.startActivity(new Intent(activity, InviteActivity.class));
							}
							else
							{
								// The splash screen opens in a new, cleared task only when Data
								// reports it has not started.
								if (!Data.isSplashAlreadyStart())
								{
									// данные заставки не загружены: запускаем приложение с заставки
									activity.startActivity(new Intent(activity, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								}
							}

							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}, false, null);

		task.execute(req);
	}
}
