/*
 * Login screen that loads the login page in a WebView, with the app's parameters added, and
 * watches each navigation for the token address. When the last path segment of that address is
 * non-empty, it is stored as the token, the invite token is cleared, and the activity finishes
 * with RESULT_OK, passing back the caller's "why" extra.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.UrlUtils;

/** Экран входа в профиль (для кулинарной книги). */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Preferences.init(this);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // сайт отдаёт токен адресом .../app/token/<token>, как в RecipeWebViewClient
                if (url.startsWith("http://login.mediafort.ru/app/token/")) {
                    // Takes the last path segment of the address: an address ending in
                    // /app/token/abc gives abc.
                    String token = Uri.parse(url).getLastPathSegment();
                    if (!token.isEmpty()) {
                        Preferences.putString("TOKEN", token);
                        Preferences.putString("invite_token", "");
                        setResult(RESULT_OK, new Intent().putExtra("why", getIntent().getStringExtra("why")));
                        finish();
                        return true;
                    }
                }
                // Returning false lets the WebView load every other address itself.
                return false;
            }
        });
        webView.loadUrl(UrlUtils.addAllParamsToUrl("http://login.mediafort.ru/app/login/povarenok/", this));
    }
}
