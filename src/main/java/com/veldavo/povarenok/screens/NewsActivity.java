/*
 * Shows one news page in a WebView, using the url from the intent with the app's parameters
 * appended, and titles it by the news type extra. When the screen was opened from a push, back and
 * the toolbar home button start ActivityMain instead of returning to a previous screen.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.NewsType;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.UIUtils;
import com.veldavo.povarenok.util.UrlUtils;

/** Экран новости (в том числе открытой из push-уведомления). */
public class NewsActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; decides what back does.
     */
    private boolean isFromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_news);
        setSupportActionBar(UIUtils.initNewsToolBar(this));

        Intent intent = getIntent();
        isFromPush = intent.getBooleanExtra("isFromPush", false);

        // заголовок по типу новости
        TextView tvTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        // Any type other than BEST gets the general news title.
        if (NewsType.fromValue(intent.getStringExtra("type")) == NewsType.BEST) {
            tvTitle.setText(R.string.news_type_best);
        } else {
            tvTitle.setText(R.string.news_type_news);
        }

        WebView wvNews = (WebView) findViewById(R.id.wvNews);
        wvNews.loadUrl(UrlUtils.addAllParamsToUrl(intent.getStringExtra("url"), this));
    }

    @Override
    public void onBackPressed() {
        // из уведомления возвращаемся на главный экран: стека нет
        if (isFromPush) {
            startActivity(new Intent(this, ActivityMain.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so the push case is handled the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
