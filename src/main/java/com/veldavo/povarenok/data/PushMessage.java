/*
 * Reads title, message, url and type from a push payload map. Any missing key, or a null map,
 * leaves that field as "", so no getter returns null.
 */
package com.veldavo.povarenok.data;

import java.util.Map;

/**
 * Push-сообщение: заголовок, текст, адрес и тип из extras GCM.
 */
public class PushMessage {

    private String title = "";
    private String message = "";
    private String url = "";
    private String type = "";

    public PushMessage(Map<String, String> data) {
        if (data != null) {
            title = get(data, "title");
            message = get(data, "message");
            url = get(data, "url");
            type = get(data, "type");
        }
    }

    private static String get(Map<String, String> data, String key) {
        // A key that is absent from the map yields null here, and it is replaced with "".
        String value = data.get(key);
        return value != null ? value : "";
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
