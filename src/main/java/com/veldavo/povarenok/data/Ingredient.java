/*
 * Holds one ingredient's name and amount as non-null strings and builds a display text from them.
 * Equality and hashing use both values, so two ingredients with the same text are equal.
 */
package com.veldavo.povarenok.data;

import android.widget.EditText;

/**
 * Ингредиент: название и количество (ключи name и amount в JSON).
 */
public class Ingredient {

    private String name = "";
    private String amount = "";

    public Ingredient() {
    }

    public Ingredient(String name, String amount) {
        // A null argument becomes "", so the getters, equals and hashCode always work on real
        // strings.
        this.name = name != null ? name : "";
        this.amount = amount != null ? amount : "";
    }

    /**
     * Копирует текст из полей ввода (сами поля не хранятся).
     */
    public Ingredient(EditText etName, EditText etAmount) {
        this(etName.getText().toString().trim(), etAmount.getText().toString().trim());
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getAmount() {
        return amount != null ? amount : "";
    }

    /**
     * @return название и количество через пробел
     */
    public String getFullText() {
        String n = getName();
        String a = getAmount();
        // An empty part is dropped so no stray space appears: ("Salt", "") gives "Salt", and
        // ("Salt", "5 g") gives "Salt 5 g".
        if (a.isEmpty()) {
            return n;
        }
        if (n.isEmpty()) {
            return a;
        }
        return n + " " + a;
    }

    @Override
    public String toString() {
        return getFullText();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Ingredient other = (Ingredient) o;
        return getName().equals(other.getName()) && getAmount().equals(other.getAmount());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal ingredients always get equal
        // hash codes.
        return 31 * getName().hashCode() + getAmount().hashCode();
    }
}
