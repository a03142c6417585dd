package com.veldavo.povarenok.data;

/**
 * Пара "имя - значение" (тип и id текущего списка на главном экране).
 */
public class BasicNameValuePair {

    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
