/*
 * List adapter that shows, one AIngredientView per row, only those notes from NoteDB.getNotes()
 * whose recipe id equals the group id given at construction. update rebuilds the filtered list and
 * then tells the attached list view to redraw.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.widgets.AIngredientView;

import java.util.ArrayList;
import java.util.List;

public class ListIngredientsAdapter extends BaseAdapter {	
	private Context context;
	private List<Note> data;
	private int groupId;
	
	public ListIngredientsAdapter(Context context, int groupId) {
		super();		
		this.context = context;
		this.groupId = groupId;
		loadData();
	}
	
	private void loadData(){
		data = new ArrayList<Note>();
		
		List<Note> notes = NoteDB.getNotes();
		
		for(Note note : notes){			
			// The recipe id is compared as an int against groupId.
			if(note.getRecipe_id().intValue() == groupId) 
				data.add(note);			
		}
		
		
	}
	
	public void update(){
		loadData();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Note getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AIngredientView iv;
		// Every row is an AIngredientView, so a recycled view can be cast and refilled directly.
		if(convertView == null){
			iv = new AIngredientView(context);
		}else{
			iv = (AIngredientView)convertView;
		}
		iv.setNoteData(getItem(position));
		return iv;
	}	
}
