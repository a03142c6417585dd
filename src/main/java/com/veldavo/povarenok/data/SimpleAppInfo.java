/*
 * Value holder for a listed app's title, id, short text and launcher icon string. package_name and
 * priority have no setters, so they keep their defaults of "" and 1 unless something outside this
 * class fills the fields.
 */
package com.veldavo.povarenok.data;

public class SimpleAppInfo {

    private String title;
    private String appId;
    private String short_text;
    private String ic_launcher;
    private String package_name = "";
    private int priority = 1;

    public SimpleAppInfo(String title, String appId, String short_text, String ic_launcher) {
        this.title = title;
        this.appId = appId;
        this.short_text = short_text;
        this.ic_launcher = ic_launcher;
    }

    public int getPriority() {
        return priority;
    }

    public String getPackageName() {
        return package_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIc_launcher() {
        return ic_launcher;
    }
}
