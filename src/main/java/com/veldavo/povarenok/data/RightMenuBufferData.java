/*
 * Carries a right-menu selection (its kind, an id and title, or a category with breadcrumbs)
 * across screens by storing it as Gson JSON in Preferences under one key. save writes the current
 * object, get reads it back or returns a default, and clear overwrites the stored value with a
 * default object.
 */
package com.veldavo.povarenok.data;

import com.veldavo.povarenok.util.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RightMenuBufferData{

    private static final String KEY = "RightMenuBufferData";

    public enum ItemType{
        CookBookClick,
        Saved,
        CookBookItem
    }

    /**
     * Only the no-argument constructor leaves this false; each typed constructor sets it true, and
     * a stored default therefore reads back as not coming from another menu.
     */
    private boolean fromOtherMenu = false;
    private ItemType type = ItemType.CookBookClick;
    private String id = "";
    private String titleStr = "";
    private ItemDish category = new ItemDish();
    private ArrayList<ItemDish> breadcrumbs = new ArrayList<>();

    public RightMenuBufferData(){
    }

    public RightMenuBufferData(ItemType type) {
        this.fromOtherMenu = true;
        this.type = type;
    }

    public RightMenuBufferData(ItemType type, ItemDish category, ArrayList<ItemDish> breadcrumbs) {
        this.fromOtherMenu = true;
        this.type = type;
        this.category = category;
        this.breadcrumbs = breadcrumbs;
    }

    public RightMenuBufferData(ItemType type, String id, String titleStr) {
        this.fromOtherMenu = true;
        this.type = type;
        this.id = id;
        this.titleStr = titleStr;
    }

    public void save() {
        Gson gson = new Gson();
        String value = gson.toJson(this);
        Preferences.putString(KEY, value);
    }

    /**
     * Overwrites rather than removes the key, so a later get parses a default object instead of
     * taking the empty-string branch.
     */
    public static void clear() {
        new RightMenuBufferData().save();
    }

    public static RightMenuBufferData get() {
        String value = Preferences.getString(KEY);
        if (value.equals("")) {
            return new RightMenuBufferData();
        } else {
            Gson gson = new Gson();
            // Gson uses the no-argument constructor here, so fields missing from the stored JSON
            // keep their defaults.
            return gson.fromJson(value, RightMenuBufferData.class);
        }
    }

    public boolean isFromOtherMenu() {
        return fromOtherMenu;
    }

    public void setFromOtherMenu(boolean fromOtherMenu) {
        this.fromOtherMenu = fromOtherMenu;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public ItemDish getCategory() {
        return category;
    }

    public void setCategory(ItemDish category) {
        this.category = category;
    }

    public ArrayList<ItemDish> getBreadcrumbs() {
        return breadcrumbs;
    }

    public void setBreadcrumbs(ArrayList<ItemDish> breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }
}
