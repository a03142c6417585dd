package com.veldavo.povarenok.data;

/**
 * Ответ сервера на создание рубрики: {"status":"ok","id":N}.
 */
public class ResultRubricRequest {

    /**
     * 0 by default. The class has no setter.
     */
    private int id;

    public int getId() {
        return id;
    }
}
