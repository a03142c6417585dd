/*
 * Models one node of a dish category tree and fills it, children included, from a JSON object
 * string by recursive parsing. The result can be printed with toString or serialized whole with
 * Gson by getAttachesString.
 */
package com.veldavo.povarenok.data;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDish implements Serializable {
    public int id = -1;
    public String idName = "";
    public String title = "";
    public int parentid = -1;
    public String root = "";
    public int level = 1;
    public ArrayList<ItemDish> children = new ArrayList<>();

    /**
     * Each child is parsed by a new ItemDish and appended, so parsing into the same instance twice
     * repeats the children. If the string is not a JSON object the exception is printed and no
     * field changes, since the opt calls after it do not throw.
     */
    public void parseFromJSON(String itemDishString, boolean isFirst) {
        try {
            JSONObject query = new JSONObject(itemDishString);
            id = query.optInt("id", -1);
            title = query.optString("title", "");
            if (!title.isEmpty()) {
                // Upper-cases only the first character, e.g. "soups" becomes "Soups"; the empty
                // check keeps substring from failing.
                title = title.substring(0, 1).toUpperCase() + title.substring(1);
            }
            parentid = query.optInt("parentid", -1);
            root = query.optString("root", "");
            level = query.optInt("level", 1);
            // isFirst is passed unchanged to every child, so when true each node in the tree ends
            // one level above its JSON value, e.g. 2 becomes 3.
            if (isFirst) level++;
            final JSONArray childrenArray = query.optJSONArray("children");
            if (childrenArray != null && childrenArray.length() != 0) {
                for (int i = 0; i < childrenArray.length(); i++) {
                    ItemDish tmpObject = new ItemDish();
                    // Each element is re-read as a string; an element that is not an object yields
                    // a child with default values that is still added.
                    tmpObject.parseFromJSON(childrenArray.optString(i, ""),isFirst);
                    children.add(tmpObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<ItemDish> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ItemDish> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "ItemDish{" +
                "id=" + id +
                ", idName='" + idName + '\'' +
                ", title='" + title + '\'' +
                ", parentid=" + parentid +
                ", root='" + root + '\'' +
                ", level=" + level +
                ", children=" + children +
                '}';
    }

    public String getAttachesString() {
        return new Gson().toJson(this);
    }
}
