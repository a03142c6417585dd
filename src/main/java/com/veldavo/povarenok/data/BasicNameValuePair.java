package com.veldavo.povarenok.data;

/**
 * Пара "имя - значение" (тип и id текущего списка на главном экране).
 */
public class BasicNameValuePair extends NameValuePair {

    /**
     * Adds nothing to NameValuePair: name and value are passed through as given.
     */
    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
