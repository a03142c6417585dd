/*
 * Builds request URLs and query parameters for the recipe web service and handles a login link.
 * URLs are joined from fixed bases with ids and the token stored in Preferences. getAllParams
 * gathers app version, device type, display settings, link color, stored credentials and the app
 * id, and generateUrlWithParams appends them to a URL. The String[] getters return base, path and
 * then name/value items, for request code to assemble.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.BuildConfig;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.LoginResult;
import com.veldavo.povarenok.data.NameValuePair;
import com.veldavo.povarenok.listener.OnTokenSetListener;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.server.SimpleRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UrlUtils {
    public static void checkLogin(String url, final OnTokenSetListener listener) {
        // Only URLs containing this path send a request; for any other URL the listener is never
        // called.
        if (url.contains("login.auth-service.example/ajax/app/checkremindcode")) {
            new SimpleRequest(url, new RequestAsyncTask.OnGetRequestAsyncTaskListener() {
                @Override
                public void onGetRequestAsyncTaskResult(Object result, String url) {
                    if (result != null && result instanceof String) {
                        try {
                            LoginResult data = new Gson()
                                    .fromJson(((String) result).replace("(", "").replace(")", ""), LoginResult.class);
                            // Preferences is set up with the application context before the token
                            // is written.
                            Preferences.init(Application.getContext());
                            Data.setIsLogin(Application.getContext(), true);
                            Preferences.putString("TOKEN", data.getToken());
                            listener.onTokenSet();
                        } catch (Exception e) {
                            AppLog.error(e);
                        }
                    }
                }
            });
        }
    }

    public static String getCleanedUrl(String url) {
        // Keeps only the last path segment of the given URL: a URL ending in /x/123 gives the
        // fixed base plus "123/".
        return "http://www.recipe-site.example/app/recipe/" + Uri.parse( url).getLastPathSegment() + "/";
    }

    public static String getCookBookUrl() {
        return "http://api.recipe-site.example/api/get-kk-rubrics" + "?" + "token" + "=" + Preferences.getString("TOKEN");
    }

    public static Uri getCommentsUrl(String url) {
        Uri uri;
        if (!Preferences.getString("TOKEN").isEmpty()) {
            final Uri baseUri = Uri.parse(url);
            final String urlWithToken = baseUri.getScheme() + ":"
                    + baseUri.getSchemeSpecificPart() + "&"
                    + "token" + "=" + Preferences.getString("TOKEN") + "#" + "comments";
            uri = Uri.parse(urlWithToken);
        } else {
            uri = Uri.parse(url);
        }
        return uri;
    }

    public static String generateUrlWithParams(@NonNull String url, List<NameValuePair> nameValuePairs) {
        final StringBuilder sb = new StringBuilder(url);
        // Each pair is prefixed with "&", so "u" with v=2.0 becomes "u?&v=2.0"; values are
        // URI-encoded, names are not.
        if (!url.contains("?")) sb.append("?");
        for (NameValuePair pair : nameValuePairs) {
            sb.append("&");
            sb.append(pair.getName());
            sb.append("=");
            sb.append(Uri.encode(pair.getValue()));
        }
        return sb.toString();
    }

    public static List<NameValuePair> getAllParams(Context owner) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Used if the package lookup fails.
        String version = "2.0";
        try {
            PackageInfo pInfo = owner.getPackageManager().getPackageInfo(owner.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.add(new NameValuePair("v", version));
        params.add(new NameValuePair("os", "android"));
        params.add(new NameValuePair("screen", CommonUtils.isTablet() ? "tablet" : "smartphone"));

        params.add(new NameValuePair("big_images", Data.isBigImages() ? "true" : "false"));
        try {
            boolean isDark = owner.getResources().getBoolean(R.bool.isDark);
            int color = isDark ? owner.getResources().getColor(R.color.text_color) : owner.getResources().getColor(R.color.btn_normal);
            // Masks off alpha and formats six uppercase hex digits: 0xFF1A2B3C gives "1A2B3C".
            String colorString = String.format("%06X", (0xFFFFFF & color));
            params.add(new NameValuePair("linkcolor", colorString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Preferences must be initialized before the stored values below are read.
        Preferences.init(owner);

        // Empty stored values are left out entirely rather than sent blank.
        if (!Preferences.getString("TOKEN").isEmpty()) {
            params.add(new NameValuePair("token", Preferences.getString("TOKEN")));
        }
        if (!Preferences.getString("invite_token").isEmpty()) {
            params.add(new NameValuePair("invite_token", Preferences.getString("invite_token")));
        }
        if (!Preferences.getString("EMAIL").isEmpty()) {
            params.add(new NameValuePair("email", Preferences.getString("EMAIL")));
        }

        params.add(new NameValuePair("appid", BuildConfig.PROJECT_ID));

        return params;
    }

    public static String addAllParamsToUrl(int id, Context context) {
        return generateUrlWithParams(getRecipeUrl(id), getAllParams(context));
    }

    public static String getRecipeUrl(int id) {
        return "http://www.recipe-site.example/app/recipe/" + id + "/";
    }

    public static String addAllParamsToUrl(String url, Context context) {
        return generateUrlWithParams(url, getAllParams(context));
    }

    public static String[] getCookbookRubricsAddresses() {
        // Layout is base, path, then name/value pairs; the token is read when this is called.
        String[] addresses = {"http://api.recipe-site.example/api/", "get-kk-rubrics", "token", Preferences.getString("TOKEN")};
        return addresses;
    }

    public static Uri prepareUrl(String url) {
        // Only URLs ending in "#comments" get the token added.
        return url.endsWith("#comments") ? UrlUtils.getCommentsUrl(url) : Uri.parse(url);
    }

    public static String[] getRecipeInfoUrl(int shareId) {
        String[] addresses = {"http://api.recipe-site.example/api/", "get-recipe-info", "id", String.valueOf(shareId)};
        return addresses;
    }

    public static String[] getLoadHtmlUrl(int id) {
        String[] addresses = {"http://api.recipe-site.example/app/", "recipe/" + id, "screen", CommonUtils.isTablet() ? "tablet" : "smartphone", "save", "1"};
        return addresses;
    }
}
