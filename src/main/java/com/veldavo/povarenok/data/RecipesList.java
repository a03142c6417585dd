/*
 * Parses a JSON response into a list of recipe items along with a count, an error code and an
 * error description, and lets more items be appended and the list sorted by the items' natural
 * order.
 */
package com.veldavo.povarenok.data;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipesList {
	public ArrayList<ItemRecipes> recipes = new ArrayList<ItemRecipes>();
	/**
	 * Starts from the server's count and drops by one for each entry that fails to parse, so it
	 * need not equal recipes.size().
	 */
	public int count = 0;
	public int error = -1;
	public String errorDesc = "";
    public RecipesList(){}

    public RecipesList(String result) throws JSONException {
        JSONObject root = new JSONObject(result);

		count = root.optInt("count");
		JSONArray jsonArray = root.optJSONArray("recipes");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemRecipes currItem = ItemRecipes.parse(jsonArray.optJSONObject(i));
				if (currItem != null){
					recipes.add(currItem);
				}
				else {
					this.count--;
				}
			}
		}
		this.error = root.optInt("error", -1);
		this.errorDesc = root.optString("description");
	}
	
	public void add(ItemRecipes item){
		recipes.add(item);
		this.count++;
	}
	public void sort(){
		Collections.sort(recipes);
	}

	public void add(ArrayList<ItemRecipes> recipesIn) {
		for (ItemRecipes recipe : recipesIn) {
			recipes.add(recipe);
		}
		count += recipesIn.size();
	}
}
