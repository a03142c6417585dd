/*
 * Steers navigation inside the recipe WebView. It captures login tokens from the auth service's
 * redirect, extracts recipe ids from site links for sharing, and passes other links to external
 * apps. shouldOverrideUrlLoading remembers the page that needed a login, stores a token from a
 * token URL in Preferences and loads the back URL. onLoadResource reloads that remembered page
 * when UrlUtils reports a login, and flags cookbook changes. Subclasses receive the recipe id, the
 * page-finished event and menu refresh requests through the abstract methods.
 */
package com.veldavo.povarenok.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.listener.OnTokenSetListener;
import com.veldavo.povarenok.server.ApiClient;

import java.util.List;

public abstract class RecipeWebViewClient extends WebViewClient
{
    private FragmentActivity context;
    /**
     * Stays null until a login URL is seen; after onTokenSet it is reloaded with the extra
     * parameters from UrlUtils.
     */
    private String savedUrl;

    public RecipeWebViewClient(FragmentActivity context)
    {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean overrideUrlLoading = false;
        if(url.contains("login.mediafort.ru/app/login/povarenok/")) // is need authorization
        {
            // Saves view.getUrl(), which is the page shown before the login navigation, not the
            // login URL itself.
            savedUrl = UrlUtils.getCleanedUrl(view.getUrl());
        }

        // This branch returns false, so the WebView still loads the token URL; the back URL is
        // loaded separately when one is present.
        if(url.startsWith("http://login.mediafort.ru/app/token/"))
        {
            Uri uri = Uri.parse(url);
            String token = uri.getLastPathSegment();
            // An empty last segment stores nothing, but the back URL is still handled and the
            // empty token is appended to it.
            if (!token.isEmpty())
            {
                Preferences.init(Application.getContext());
                Preferences.putString("TOKEN", token);
                Preferences.putString("invite_token", "");
            }

            String backUrl = uri.getQueryParameter("backurl");
            // A missing backurl becomes an empty string, which skips the user-info request and the
            // reload.
            backUrl = backUrl == null ? "" : UrlUtils.addAllParamsToUrl(backUrl, context);
            if(!backUrl.isEmpty())
            {
                if (!backUrl.contains("token"))
                {
                    // The token is added only when the back URL does not already contain "token"
                    // anywhere.
                    backUrl += "&token=" + token;
                }
                ApiClient.getUserInfo(context);
                view.loadUrl(backUrl);
            }
            return overrideUrlLoading;
        }
        if(url.contains("povarenok.ru") && !url.contains("show")) // coockbook recipe
        {
            // Strips the query and fragment, then scans the path segments. For ".../recipe/12345",
            // the segment after "recipe" is 12345, which goes to setShareId. The 1-to-9-digit
            // pattern keeps Integer.valueOf within int range. The method then returns false, so
            // the WebView loads the page.
            String [] segments = url.split("[?#]")[0].split("/");
            for(int i = 0; i < segments.length; i++)
            {
                if(segments[i].contentEquals("recipe") && i < segments.length - 1 && segments[i + 1].matches("\\d{1,9}"))
                {
                    setShareId(Integer.valueOf(segments[i + 1]));
                    onSupportInvalidateOptionsMenu();
                }
            }
        }
        else if (url.contains("tidycdn.com/"))
        {
            // tidycdn.com links are left to the WebView
        }
        else
        {
            if (url.contains("http://login.mediafort.ru"))
            {
                if (url.startsWith("http://login.mediafort.ru/app/token/"))
                {
                    Uri uri = Uri.parse(url);
                    String backUrl = uri.getQueryParameter("backurl");
                    String token = uri.getLastPathSegment();
                    if (!token.isEmpty())
                    {
                        Preferences.init(context.getApplicationContext());
                        Preferences.putString("TOKEN", token);
                        Preferences.putString("invite_token", "");
                    }

                    AppLog.debug("BackUrl " + backUrl);
                    if (!backUrl.isEmpty())
                    {
                        if (!backUrl.contains("token"))
                        {
                            backUrl += "&token=" + token;
                        }
                        ApiClient.getUserInfo(context);
                        view.loadUrl(backUrl);
                    }
                }
            }
            else
            {
                // Links to other hosts are opened in an external app when one can handle the
                // intent. The method returns true either way, so the WebView never loads them,
                // even when no app matches.
                Intent mapCall = new Intent(Intent.ACTION_VIEW, UrlUtils.prepareUrl(url));
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(mapCall, 0);
                if (activities.size() > 0)
                {
                    try
                    {
                        context.startActivity(mapCall);
                    }
                    catch (Exception e)
                    {
                        AppLog.error(e);
                    }
                }
                overrideUrlLoading = true;
            }
        }
        return overrideUrlLoading;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Subclasses are notified without the URL.
        onPageFinished();
    }

    @Override
    public void onLoadResource(final WebView view, String url)
    {
        super.onLoadResource(view, url);
        if (url.contains("povarenok.ru/ajax/app/add2fav/"))
        {
            //Добавили рецепт в кулинарную книгу, обновляем
            ApiClient.updateCookbookRubricks(context);
            Preferences.putBoolean("isCookBookUpdated", true);
        }

        // Runs for every resource. When UrlUtils calls onTokenSet, user info is refreshed, the
        // remembered page is reloaded and the history is cleared, so going back does not lead to
        // the login pages.
        UrlUtils.checkLogin(url, new OnTokenSetListener() {
            @Override
            public void onTokenSet() {
                ApiClient.getUserInfo(context);
                view.loadUrl(UrlUtils.addAllParamsToUrl(savedUrl, context));
                view.clearHistory();
            }
        });
    }

    /**
     * setShareId can be called more than once per URL if "recipe" followed by digits appears
     * several times in the path.
     */
    public abstract void setShareId(int id);
    public abstract void onPageFinished();
    public abstract void onSupportInvalidateOptionsMenu();
}
