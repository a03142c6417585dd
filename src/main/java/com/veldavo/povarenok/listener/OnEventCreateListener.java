/*
 * Callback that hands over a newly created Ingredient.
 */
package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.Ingredient;

public interface OnEventCreateListener {
    public void onCreate(Ingredient ingredient);
}
