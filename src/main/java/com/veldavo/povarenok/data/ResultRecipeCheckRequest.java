package com.veldavo.povarenok.data;

/**
 * Ответ сервера на проверку рецепта в кулинарной книге: {"exists":1}.
 */
public class ResultRecipeCheckRequest {

    /**
     * 0 by default. The class has no setter.
     */
    private int exists;

    public int getExists() {
        return exists;
    }
}
