/*
 * Query answered by the implementer: whether the shown recipe is saved.
 */
package com.veldavo.povarenok.listener;

public interface OnRecipeViewEventsListener {
    public boolean isSavedRecipe();
}
