/*
 * Renders a Note as one of two layouts: a single-line checklist row for types 1 and 3, or a titled
 * card for other types listing its SimpleNotes and an optional recipe photo. The layout is
 * inflated lazily on the first setNoteData and is chosen by that note's type. Later notes reuse
 * the same layout even if their type differs. The row's menu button opens a dialog whose search,
 * edit and delete actions act on the current note. setChecked and toggle strike through the text
 * and save the checked state on the note.
 */
package com.veldavo.povarenok.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnNoteMenuItemClickListener;
import com.veldavo.povarenok.util.DialogUtils;

import java.util.List;

public class AIngredientView extends RelativeLayout {

	/**
	 * Present only in the card layout; tvTitle, ivImage and rlPhotoContainer are likewise
	 * card-only, while tvText and ivStatus exist only in the row layout.
	 */
	private LinearLayout llIngredientsConatiner;
	private TextView tvTitle;
	private TextView tvText;
	private ImageView ivImage;
	private View rlPhotoContainer;
	private Note noteData;
	private ImageView ivStatus;
	/**
	 * Prevents a second inflation, which would add another copy of the layout as children.
	 */
	private boolean isInited = false;
	private LinearLayout vBody;
	private View vLine;
	
	public AIngredientView(Context context) {
		super(context);		
	}

	public AIngredientView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	private void init(int type) {
		
		if ( !isInited ) {
	
			// Types 1 and 3 use the simple single-line layout
			if ( type == 1 || type == 3 ) {
		
				inflate(getContext(), R.layout.view_ingredient_simple, this);
				tvText = (TextView)findViewById(R.id.tvText);
				vLine = findViewById(R.id.vLine);
				vBody = (LinearLayout)findViewById(R.id.llBody);
				ivStatus = (ImageView)findViewById(R.id.ivStatus);
				ImageView btnMenu = (ImageView)findViewById(R.id.btnMenu);
				btnMenu.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						showMenu();
					}
				});
				
			}else  {
		
				inflate(getContext(), R.layout.view_ingredient, this);	
				llIngredientsConatiner = (LinearLayout)findViewById(R.id.llIngredientsConatiner);
				tvTitle = (TextView)findViewById(R.id.tvTitle);	
				ivImage = (ImageView)findViewById(R.id.ivImage);
				rlPhotoContainer = findViewById(R.id.rlPhotoContainer);
				vBody = (LinearLayout)findViewById(R.id.llBody);
				vLine = findViewById(R.id.vLine);
			}	
			
			isInited = true;
		}
	}	
		
	/**
	 * Dereferences noteData before any null check, so it needs a note set first. The dialog title
	 * is the note title for types 2 and 3 and the ingredient name otherwise.
	 */
	private void showMenu() {
		
		String title = noteData.getType() == 2 || noteData.getType() == 3 ?  noteData.getTitle() :  noteData.getIngredient().getName();		
		
		AlertDialog alertDialog = DialogUtils.showNoteMenu((Activity)getContext(),title, new OnNoteMenuItemClickListener() {
			
			@Override
			public void onSearch() {
				
				if ( noteData != null ) {
				
					// The query is the string form of the note's ingredient appended to a web
					// search URL.
					Uri uri = Uri.parse("http://www.google.com/#q="+noteData.getIngredient());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);	    	
				}
			}
			
			@Override
			public void onEdit() {				
				if ( noteData != null ) {
				
					noteData.edit((Activity)getContext());
				}
			}
			
			@Override
			public void onDelete() {
				if ( noteData != null ) {
				
					noteData.delete();
				}
			}
		});
		
		// For notes already marked deleted, the delete button is hidden in the returned dialog.
		if ( noteData.isDeleted() ) {

			alertDialog.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		}
	}
	
	public Note getNoteData() {
		return noteData;
	}
	
	/**
	 * init must run before showData, which uses the views init finds.
	 */
	public void setNoteData(Note note) {
		
		init(note.getType());
		this.noteData = note;
		showData();		
	}	

	private void showData() {

		// vLine and vBody exist in both layouts, so the colours apply to either.
		vLine.setBackgroundColor(noteData.getColor().getColorInt());
		
		vBody.setBackgroundColor(noteData.getColor().getSubColor());
	
		if ( noteData.getType() == 1 || noteData.getType() == 3 ) {
						
			if ( noteData.getType() == 2 ) {
				tvText.setText(generateTitle(noteData));
			}else {
				tvText.setText(noteData.getIngredient().getFullText());
			}
			
			// The status icon shows only for edited notes.
			ivStatus.setVisibility( noteData.isEdited()?View.VISIBLE:View.GONE );			
			if ( noteData.isChecked() ) {
				
				// setPaintFlags replaces every flag, so switching to LINEAR_TEXT_FLAG later
				// removes the strike-through.
				tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);	
				tvText.setTextColor( getContext().getResources().getColor(R.color.grey ));
					
			}else {
				 tvText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
				 tvText.setTextColor( getContext().getResources().getColor(R.color.black_90 ));
			}

		}else  {
			
			tvTitle.setText(noteData.getTitle());		
			displayIngredients(noteData);
				
			// Without recipe data, the photo container is hidden. Otherwise, it is hidden when
			// loading fails and shown once the image is ready. Returning false lets Glide continue
			// its own handling of the result.
			if ( noteData.isRecipeDataHave() ) {
						    					       
			    Glide.with(getContext())
			    	.load(noteData.getItemRecipes().getPhotoPath())
			    	.listener(new RequestListener<String, GlideDrawable>() {
			            @Override
			            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			            	rlPhotoContainer.setVisibility(View.GONE);
			            	return false;
			            }

			            @Override
			            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {  
			            	
			        		rlPhotoContainer.setVisibility(View.VISIBLE);
			        		return false;
			        	}			          
			        })
			        .placeholder(R.drawable.ic_loading)
			        .into(ivImage);     
			}else {
				rlPhotoContainer.setVisibility(View.GONE);					
			}
		}
	}

	/**
	 * Clears existing rows first, so repeated setNoteData calls do not stack duplicates.
	 */
	private void displayIngredients(Note in) {
				
		llIngredientsConatiner.removeAllViews();
		
		for (SimpleNote simpleNote : in.getList()) {
			
			ASimpleIngredientView tv = new ASimpleIngredientView(getContext());
			tv.setSimpleNote(simpleNote);
			
			llIngredientsConatiner.addView(tv);
		}	
	}

	/**
	 * Prefixes every item with a middle dot, after the title unless the title is "" or " ". For
	 * example, title "Soup" with items a and b gives "Soup·a·b", and an empty title gives "·a·b".
	 */
	private String generateTitle(Note noteData) {

		StringBuilder sb = new StringBuilder();
		List<SimpleNote> list = noteData.getList();
		
		if ( !noteData.getTitle().equals("") && !noteData.getTitle().equals(" ") ) {
			sb.append(noteData.getTitle());
		}
		
		for (SimpleNote s : list ) {
			sb.append("·");
			sb.append(s.getIngredient());
		}
		
		return sb.toString();
	}

	/**
	 * Uses tvText, so it needs the row layout and a note. Each call saves the note.
	 */
	public void setChecked(boolean isChecked) {
		
		if ( isChecked ) {
			tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);	
			  tvText.setTextColor( getContext().getResources().getColor(R.color.grey ));
		}else {
			
			tvText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);	
			  tvText.setTextColor( getContext().getResources().getColor(R.color.black_90 ));
		}
			
		noteData.setChecked(isChecked);
		noteData.save();	
	}		

	public void toggle() {
		
		if ( noteData.isChecked() ) {
			setChecked(false);
		}else {
			setChecked(true);
		}				
	}
	
}
