/*
 * Click callbacks for the right-hand menu: the saved, fresh recipes and shopping list buttons, a
 * cook book item with its full item list, and a cook book entry by title and url.
 */
package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.ItemDish;

import java.util.ArrayList;

public interface OnRightMenuClickListener {
    public void onSavedBtnClick();

    public void onFreshRecipesBtnClick();

    public void onCookBookItemClick(ItemDish item, ArrayList<ItemDish> items);

    public void onCookBookClick(String title, String url);

    public void onShoppingListBtnClick();
}
