/*
 * Holds one news item, read from and written to JSON by parse and serialize.
 */
package com.veldavo.povarenok.data;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Serializable {
    public int id;
    public String title = "";
    public String preview = "";
    public String author = "";
    public String url = "";
    public Date date;
    public NewsType type;

    /**
     * Only id, title and type are read, so preview, author, url and date keep their defaults; a
     * missing id becomes 0 and an unknown type OTHER.
     */
    public static News parse(JSONObject news) {
        News n = new News();
        n.id = news.optInt("id");
        n.title = news.optString("title");
        n.type = NewsType.fromValue(news.optString("type"));
        return n;
    }

    public JSONObject serialize() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("id", id);
        j.put("title", title);
        j.put("type", type.getValue());
        return j;
    }
}
