/*
 * Loads the news list from the server and shows it, with a placeholder item of id -1 acting as a
 * progress row until the answer arrives. The result callback removes the placeholder, then either
 * adds the received news or reports a server or network failure. Clicking an item opens
 * NewsActivity for it.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.NewsAdapter;
import com.veldavo.povarenok.data.News;
import com.veldavo.povarenok.data.NewsList;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.NetworkUtils;

import java.util.ArrayList;

/** Экран списка новостей. */
public class NewsListActivity extends AppCompatActivity implements
        RequestAsyncTask.OnGetRequestAsyncTaskListener, AdapterView.OnItemClickListener {

    private NewsAdapter adapter;
    /**
     * Kept so this exact object can be removed from the adapter when the answer arrives.
     */
    private News progressItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_news_list);
        CommonUtils.initToolbar(this);
        setTitle(R.string.news_type_news);

        ListView lvNews = (ListView) findViewById(R.id.lvNews);
        adapter = new NewsAdapter(this, new ArrayList<News>());
        lvNews.setAdapter(adapter);
        lvNews.setOnItemClickListener(this);

        // строка с прогрессом, пока список загружается
        progressItem = new News();
        // id -1 marks the progress row, and onItemClick ignores it.
        progressItem.id = -1;
        adapter.add(progressItem);

        // The request starts after the placeholder is in the list, so progress shows at once.
        Api.News.getNews(this, this);
    }

    @Override
    public void onGetRequestAsyncTaskResult(Object result, String url) {
        // The placeholder is removed first, whatever the result.
        adapter.remove(progressItem);
        if (result instanceof NewsList) {
            // The task is dropped by url only on success. The failure paths pass the url on
            // instead.
            RequestAsyncTask.deleteTask(url);
            adapter.addAll(((NewsList) result).newsArrayList);
        } else if (result == null && !isFinishing()) {
            // The message depends on connectivity now: a server failure when online, a network
            // failure otherwise.
            if (NetworkUtils.hasInternet()) {
                RequestAsyncTask.serverFailed(this, url);
            } else {
                RequestAsyncTask.networkFailed(this, url);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        News news = adapter.getItem(position);
        if (news.id == -1) {
            return;
        }
        // адрес новости строится по её id
        Intent intent = new Intent(this, NewsActivity.class);
        intent.putExtra("type", news.type.getValue());
        // The address comes from the id: id 42 gives a path ending in /app/news/42/.
        intent.putExtra("url", "http://www.recipe-site.example/app/news/" + news.id + "/");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen directly instead of going through onBackPressed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
