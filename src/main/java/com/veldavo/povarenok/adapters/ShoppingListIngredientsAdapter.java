/*
 * Flattens every note from NoteDB.getAll() into one list of ingredient rows, expanding each type-2
 * note into the entries that Note.generateList returns. In edit mode the list is framed by two
 * add-button rows from ViewUtils.getBtnAddView, so item rows sit one position after their data
 * index. update reloads the data and notifies the list view.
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

public class ShoppingListIngredientsAdapter extends BaseAdapter {	
	private Context context;
	private List<Note> data;
	private boolean isEdit = false;
	private OnEndListener onEndListener;
	
	public ShoppingListIngredientsAdapter(Context context, boolean isEdit,OnEndListener onEndListener) {
		super();		
		this.context = context;
		this.isEdit = isEdit;
		this.onEndListener = onEndListener;
		loadData();
	}
	
	private void loadData(){
		data = new ArrayList<Note>();	
		List<Note> noteDB = NoteDB.getAll();
		for(Note n : noteDB){
			if(n.getType() == 2){
				data.addAll(Note.generateList(n));
			}else{
				data.add(n);
			}
		}
		
	}
	
	public void update(){
		loadData();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(data == null)
			data = new ArrayList<Note>();
		// In edit mode 3 notes give 5 rows (top button, 3 items, bottom button), while 0 notes
		// give 1 row holding only the top button.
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
			// Position 0 gets the top button (true) and the last position gets the bottom button
			// (false); with an empty list the single row is position 0, so only the top button is
			// shown.
			return (position == 0) ? 
					ViewUtils.getBtnAddView(context, true, onEndListener)
					: (position == (getCount()-1)) ? 
							ViewUtils.getBtnAddView(context, false, onEndListener)
							: getItemView(convertView, position);
		}else{
			return getItemView(convertView, position);
		}
	}
	
	private View getItemView(View convertView, int position) {
		AIngredientView iv;
		if(convertView == null){
			iv = new AIngredientView(context);
		}else{
			// A recycled view may be a button row, so a failed cast falls back to a new ingredient
			// view.
			try{
				iv = (AIngredientView)convertView;
			}catch(Exception e){
				iv = new AIngredientView(context);
			}
		}
		try{
			// In edit mode the index is reduced by one to skip the top button row.
			if(isEdit)
				iv.setNoteData(getItem(position -1));
			else
				iv.setNoteData(getItem(position));
		}catch(Exception e){
			AppLog.error(e);
		}
		return iv;
	}

	/**
	 * This does not notify, so the caller must refresh the list for the row layout to change.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;		
	}
}
