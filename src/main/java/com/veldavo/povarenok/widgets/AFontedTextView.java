/*
 * A TextView that applies the typeface returned by Typefaces.get for index 0 in every constructor.
 * When that call returns null, it keeps the default typeface.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldavo.povarenok.util.Typefaces;

public class AFontedTextView extends TextView {

	public AFontedTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public AFontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public AFontedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Only attrs is passed on, and the inner init does not read it either.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		 
		Typeface tf = Typefaces.get(getContext(), 0);
		if (tf != null) { setTypeface(tf); }

	}
}
