/*
 * ArrayAdapter for news that inserts each new item at the top and skips any whose id has already
 * been added since the last clear. Rows reuse a ViewHolder kept in the view's tag. An item with id
 * -1 is drawn as a progress bar instead of content.
 */
package com.veldavo.povarenok.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.News;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class NewsAdapter extends ArrayAdapter<News> {
	Context context;
	/**
	 * Ids added through addAll since the last clear; TreeSet.add returns false for a repeat, which
	 * is what filters duplicates.
	 */
	Set<Integer> ids = new TreeSet<Integer>();
	HashMap<Integer, Integer> itemsLinesCount = new HashMap<Integer, Integer>();

	public class ViewHolder {
		public TextView preview;
		public RelativeLayout mainContent;
		public ProgressBar progressBar;
	}

	public NewsAdapter(Context context, ArrayList<News> recipesList) {
		super(context, R.layout.news_item, recipesList);
		this.context = context;

	}

	public ArrayList<News> getItems() {
		ArrayList<News> news = new ArrayList<News>();
		for (int i = 0; i < this.getCount(); i++) {
			news.add(this.getItem(i));
		}
		return news;
	}

	/**
	 * Position 0 holds the most recently inserted item because addAll inserts at the front; the
	 * adapter must not be empty.
	 */
	public int getLastId() {
		News news = this.getItem(0);
		return news.id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View itemView;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.news_item, parent, false);

			holder = new ViewHolder();
			holder.preview = (TextView) itemView.findViewById(R.id.item_news_preview_text);
			holder.mainContent = (RelativeLayout) itemView.findViewById(R.id.item_news_content_text_area);
			holder.progressBar = (ProgressBar) itemView.findViewById(R.id.item_news_progressbar);

			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) itemView.getTag();
		}

		News news = getItem(position);

		// An id of -1 marks a loading placeholder row.
		if (news.id == -1) {
			holder.mainContent.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.mainContent.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			// Upper-cases the first character, so "soup" becomes "Soup"; the title must be at
			// least one character long.
			String title = news.title.substring(0, 1).toUpperCase() + news.title.substring(1);
			holder.preview.setText(title);

		}
		return itemView;
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends News> collection) {
		for (News news : collection) {
			// Each new item goes to index 0, so a batch A, B, C is shown as C, B, A above the
			// older items.
			if (ids.add(news.id)) {
				insert(news, 0);
			}
		}
	}

	@Override
	public void clear() {
		// Clearing ids as well lets the same news be added again after a reset.
		super.clear();
		itemsLinesCount.clear();
		ids.clear();
	}
}
