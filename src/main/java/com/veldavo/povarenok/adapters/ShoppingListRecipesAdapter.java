/*
 * Lists the notes from NoteDB.getNotes() as ingredient rows without expanding them. In edit mode
 * it adds the same top and bottom add-button rows as the shopping ingredient adapter. Every item
 * row is a newly created AIngredientView, and convertView is not reused.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.listener.OnEndListener;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.util.ViewUtils;
import com.veldavo.povarenok.widgets.AIngredientView;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListRecipesAdapter extends BaseAdapter {	
	private Context context;
	private List<Note> data;
	private boolean isEdit = false;
	private OnEndListener onEndListener;
	
	public ShoppingListRecipesAdapter(Context context, boolean isEdit,OnEndListener onEndListener) {
		super();		
		this.context = context;
		this.isEdit = isEdit;
		this.onEndListener = onEndListener;
		data = NoteDB.getNotes();
	}
	
	
	
	public void update(){
		data = NoteDB.getNotes();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(data == null)
			data = new ArrayList<Note>();
		// In edit mode 2 notes give 4 rows and 0 notes give 1 row holding only the top button.
		if(isEdit)
			return (data.size() != 0) ? data.size() + 2 : 1;
		else
			return data.size();
	}

	@Override
	public Note getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEdit){
			return (position == 0) ? 
					ViewUtils.getBtnAddView(context, true, onEndListener)
					: (position == (getCount()-1)) ? 
							ViewUtils.getBtnAddView(context, false, onEndListener)
							: getItemView(position);
		}else{
			return getItemView(position);
		}
	}
	
	/**
	 * In edit mode the index is shifted back by one past the top button; a lookup error is logged
	 * and an empty view is returned.
	 */
	public AIngredientView getItemView(int position) {
		AIngredientView iv = new AIngredientView(context);
		if(isEdit){
			try{
				iv.setNoteData(getItem(position -1));
			}catch(Exception e){
				AppLog.error(e);
			}			
		}else{
			iv.setNoteData(getItem(position));
		}
		return iv;
	}

	/**
	 * This does not notify; the caller has to refresh the list.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;		
	}
}
