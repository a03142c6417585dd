/*
 * Carries a token, a mail address and a name. The fields may be null, but each getter turns null
 * into "".
 */
package com.veldavo.povarenok.data;

/**
 * Данные пользователя, которыми обмениваются приложения издателя (JSON через Gson).
 */
public class UserData {

    private String token;
    private String mail;
    private String name;

    /**
     * Stores the values exactly as given; null is allowed.
     */
    public UserData(String token, String mail, String name) {
        this.token = token;
        this.mail = mail;
        this.name = name;
    }

    public String getToken() {
        return token != null ? token : "";
    }

    public String getMail() {
        return mail != null ? mail : "";
    }

    public String getName() {
        return name != null ? name : "";
    }
}
