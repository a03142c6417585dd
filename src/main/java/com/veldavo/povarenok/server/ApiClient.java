/*
 * Builds request address arrays for the recipe API and passes them to RequestAsyncTask, which
 * delivers the results to the caller's listener. Each array holds a base address, a method name
 * and then alternating parameter names and values. Most calls go through startRequest, which
 * decides whether the cache is used and attaches a ReconnectRunnable holding the same request. The
 * static isFirst and isRefreshing flags are shared by every caller, and either one switches the
 * cache off.
 */
package com.veldavo.povarenok.server;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.listener.OnUserInfoGotListener;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RunnableWithCount;
import com.veldavo.povarenok.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Класс по работе с апи
 */
public class ApiClient
{
	/** Первый запрос: кэш не используется */
	public static boolean isFirst = true;

	/** Идёт обновление: кэш не используется */
	public static boolean isRefreshing = false;


	/**
	 * Кэширование отключается при первой загрузке и во время обновления
	 */
	public static void startRequest(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String[] addresses)
	{
		// The cache is used only when neither flag blocks it: isFirst true gives false whatever
		// isRefreshing is, and isFirst false with isRefreshing false gives true.
		boolean useCache = !isRefreshing;
		startRequest(context, listener, addresses, !isFirst && useCache);
	}


	public static void startRequest(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String[] addresses, boolean useCache)
	{
		// The runnable keeps this request's arguments so the same request can be issued again; its
		// run calls this overload, which makes a fresh runnable for that attempt.
		ReconnectRunnable rec = new ReconnectRunnable(context);
		rec.setAddresses(addresses);
		rec.setListener(listener);
		rec.useCache(useCache);

		startRequest(context, listener, addresses, useCache, rec);
	}


	public static void startRequest(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String[] addresses, boolean useCache, ReconnectRunnable rec)
	{
		new RequestAsyncTask(context, listener, useCache, rec).execute(addresses);
	}


	public static void startDrawerRequest(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener)
	{
		// очищаем список рубрик
		RightMenu.getInstance().clear();
		String[] addresses = UrlUtils.getCookbookRubricsAddresses();

		startRequest(context, listener, addresses);
	}

	public static void updateCookbookRubricks(Context context)
	{
		// Skips the call while RightMenu reports a load in progress, so overlapping calls do not
		// start a second request.
		if (!RightMenu.getInstance().isLoading())
		{
			RightMenu.getInstance().startLoading();
			String[] addresses = UrlUtils.getCookbookRubricsAddresses();

			RequestAsyncTask.OnGetRequestAsyncTaskListener listener = new RequestAsyncTask.OnGetRequestAsyncTaskListener()
			{
				@Override
				public void onGetRequestAsyncTaskResult(Object result, String url)
				{
					// Called for any result, failures included, so result and url are not
					// inspected.
					RightMenu.getInstance().onLoad();
				}
			};

			// Always allows the cache and passes no reconnect runnable, unlike startDrawerRequest.
			startRequest(context, listener, addresses, true, null);
		}
	}


	public static void getRecipes(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String order, int skip, String type, int id)
	{
		ArrayList<String> addressesList = new ArrayList<String>(Arrays.asList("http://api.host.example/api/",
				"multirecipes",
				"appid",
				"YOUR_APP_ID",
				"skip",
				String.valueOf(skip),
				"order",
				order));

		// An empty type adds no filter; otherwise type and id become one extra name/value pair,
		// e.g. type "X" with id 7 appends "X", "7".
		if (!type.isEmpty())
		{
			addressesList.add(type);
			addressesList.add(String.valueOf(id));
		}

		String[] addresses = addressesList.toArray(new String[addressesList.size()]);

		startRequest(context, listener, addresses);
	}


	public static void searchRecipes(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String query, int skip, String order)
	{
		// An empty query sends nothing, and the listener is never called.
		if (!query.isEmpty())
		{
			try
			{
				// Percent-encoding keeps spaces and non-ASCII letters intact inside the address;
				// if the encoding failed, the raw query would be sent.
				query = URLEncoder.encode(query, "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			ArrayList<String> addressesList = new ArrayList<String>(Arrays.asList("http://api.host.example/api/",
					"multisearch",
					"q",
					query,
					"skip",
					String.valueOf(skip),
					"appid",
					"YOUR_APP_ID",
					"order",
					order));

			String[] addresses = addressesList.toArray(new String[addressesList.size()]);

			startRequest(context, listener, addresses);
		}
	}


	public static void getCookbookRecipes(Context context, int skip, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String id)
	{
		// Requests pages of 20 recipes for one rubric, with skip as the offset, e.g. skip 40 asks
		// for the third page.
		String[] addresses = new String[]{"http://api.host.example/api/",
				"get-kk-recipes",
				"token", Preferences.getString("TOKEN"),
				"limit", "20",
				"skip", skip + "",
				"rubric_id", id};

		// The flag is consumed once: the first call after it is set skips the cache, and resetting
		// it lets later calls use the cache again unless isRefreshing is set.
		boolean isCookBookUpdated = Preferences.getBoolean("isCookBookUpdated");
		// после того, как получили значение isCookBookUpdated записываем false
		if (isCookBookUpdated)
		{
			Preferences.putBoolean("isCookBookUpdated", false);
		}

		startRequest(context, listener, addresses, !isCookBookUpdated && !isRefreshing);
	}


	public static void getUserInfo(final FragmentActivity activity)
	{
		String[] addresses = new String[]{"http://api.host.example/api/",
				"get-userinfo",
				"token",
				Preferences.getString("TOKEN")};

		RequestAsyncTask.OnGetRequestAsyncTaskListener listener = new RequestAsyncTask.OnGetRequestAsyncTaskListener()
		{
			@Override
			public void onGetRequestAsyncTaskResult(Object result, String url)
			{
				// Only String results are handled. A response containing "error" anywhere counts
				// as a failure; otherwise the whole text is stored and shown as the title.
				if (result instanceof String)
				{
					if (((String)result).contains("error"))
					{
						DialogUtils.showRequestErrorDialog(activity);
					}
					else
					{
						String title = (String)result;
						Preferences.putString("title", title);
						DialogUtils.showRequestUserInfoDialog(activity, title);

						// Notified only if the activity implements OnUserInfoGotListener, after
						// the title is stored and shown.
						if (activity instanceof OnUserInfoGotListener)
						{
							((OnUserInfoGotListener)activity).onUserInfoGot(title);
						}
					}
				}
			}
		};

		RequestAsyncTask task = new RequestAsyncTask(activity, listener, false, null);
		task.execute(addresses);
	}


	public interface OnCategoryRubricksListener
	{
		public void onCategoryRubricksUpdated();
	}


	/**
	 * The fields set through the RunnableWithCount setters are replayed unchanged by run.
	 */
	public static class ReconnectRunnable extends RunnableWithCount
	{
		public ReconnectRunnable(Context context)
		{
			super(context);
		}

		@Override
		public void run()
		{
			startRequest(context, listener, addresses, useCache);
		}
	}
}
