/*
 * Builds a list of News from a JSON array string, parsing each element with News.parse; a
 * malformed string throws JSONException to the caller.
 */
package com.veldavo.povarenok.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsList {
    public ArrayList<News> newsArrayList = new ArrayList<>();
    /**
     * error and errorDesc keep these defaults unless a caller sets them.
     */
    public int error = -1;
    public String errorDesc = "";
    public NewsList() {
    }
    public NewsList(String s) throws JSONException {
        JSONArray jsonArray = new JSONArray(s);
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                News n = News.parse(jsonArray.optJSONObject(i));
                if(n != null)
                newsArrayList.add(n);
            }
        }
    }

    public void add(News news) {
        newsArrayList.add(news);
    }
}
