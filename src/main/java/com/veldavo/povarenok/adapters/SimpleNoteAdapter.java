/*
 * Adapter over a caller-supplied list of SimpleNote. In edit mode it adds a top and a bottom
 * add-button row whose creation callbacks insert a new note at the start or end of that list. Item
 * rows are ASimpleNoteView instances sharing one listener that redraws the list after an edit or
 * delete. Finishing edit through a button's end callback leaves edit mode and reports false to the
 * OnEditListener, so setOnEditListener must be called before any edit or end event.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnEditListener;
import com.veldavo.povarenok.listener.OnEndListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnItemEventListener;
import com.veldavo.povarenok.util.ViewUtils;
import com.veldavo.povarenok.widgets.ASimpleNoteView;

import java.util.ArrayList;
import java.util.List;

public class SimpleNoteAdapter extends BaseAdapter {	
	private Context context;
	private List<SimpleNote> data;	
	private OnEditListener onEditListener;
	private boolean isEdit = false;
	
	public SimpleNoteAdapter(Context context, List<SimpleNote> ar) {
		super();		
		this.context = context;
		// The list is kept by reference, so putToStart and putToEnd change the caller's list too.
		this.data = ar;
		if(data == null)
			data = new ArrayList<SimpleNote>();
	}
	
	private OnItemEventListener onItemEventListener = new OnItemEventListener() {
		@Override
		public void onEdit(SimpleNote text, int position) {
			// An edit on any row reports true to the OnEditListener before redrawing.
			onEditListener.onEdit(true);
			notifyDataSetChanged();			
		}
		
		@Override
		public void onDeleted(SimpleNote text) {
			notifyDataSetChanged();
		}
	};
	
	@Override
	public int getCount() {
		if(data == null)
			data = new ArrayList<SimpleNote>();
		// In edit mode there are always two extra rows, even when the list is empty: 0 notes give
		// 2 rows, position 0 the top button and position 1, the last, the bottom button.
		if(isEdit)
			return data.size() + 2;
		else
			return data.size();
	}
	
	

	@Override
	public boolean isEmpty() {
		// Button rows are ignored, so the adapter reports empty in edit mode while it still shows
		// two buttons.
		return (data == null) ? true : data.size() == 0;
	}

	@Override
	public SimpleNote getItem(int position) {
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
					ViewUtils.getBtnAddView(context, new OnEventCreateListener() {						
						@Override
						public void onCreate(Ingredient text) {
							// A note created from the top button is inserted at index 0; one from
							// the bottom button is appended.
							putToStart(text);
						}
					}, onEndListener)
					: (position == (getCount()-1)) ? 
							ViewUtils.getBtnAddView(context, new OnEventCreateListener() {								
								@Override
								public void onCreate(Ingredient text) {
									putToEnd(text);
								}
							}, onEndListener)
							: getItemView(position, convertView);
		}else{
			return getItemView(position, convertView);
		}
	}
	
	OnEndListener onEndListener = new OnEndListener() {		
		@Override
		public void onEnd() {
			setEdit(false);
			onEditListener.onEdit(false);
		}
	};
	
	public View getItemView(int position, View convertView) {
		ASimpleNoteView iv;
		if(convertView == null){
			iv = new ASimpleNoteView(context);
		}else{
			try{
				// A recycled view may be a button row, so a failed cast falls back to a new note
				// view.
				iv = (ASimpleNoteView)convertView;
			}catch(Exception e){
				iv = new ASimpleNoteView(context);
			}
		}
		// In edit mode the data index is the list position minus one because of the top button
		// row.
		if(isEdit)
			iv.setNoteData(getItem(position -1), isEdit);
		else
			iv.setNoteData(getItem(position), isEdit);
		
		iv.setOnItemEventListener(onItemEventListener);
		// The stored position is the list position, which in edit mode is one more than the note's
		// data index.
		iv.setPosition(position);
		return iv;
	}

	
	public void putToEnd(Ingredient text){
		data.add(new SimpleNote(text, false));
		notifyDataSetChanged();
	}
	
	public void putToStart(Ingredient text){
		data.add(0, new SimpleNote(text, false));
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * Returns a new list holding the same note objects; setPosition changes the shared notes, so
	 * [a, b] leaves a at 0 and b at 1 in data as well.
	 */
	public List<SimpleNote> getData(){
		List<SimpleNote> array = new ArrayList<SimpleNote>();
		for(int i=0; i<data.size(); i++){
			SimpleNote simpleNote =  data.get(i);			
			simpleNote.setPosition(i);
			array.add(simpleNote);
		}		
		return array;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;		
		// Unlike the shopping adapters, this redraws the rows immediately.
		notifyDataSetChanged();
	}
	
	public void setOnEditListener(OnEditListener onEditListener){
		this.onEditListener = onEditListener;
	}
}
