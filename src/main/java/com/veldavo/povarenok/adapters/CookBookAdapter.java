/*
 * Builds a three-level collapsible menu by hand inside the given LinearLayout from the rubric list
 * returned by Data.getRubrics(). Item 0 becomes a top header, item 1 becomes a sub-header nested
 * in the header's expandable area, and every later item becomes a leaf row in the sub-header's
 * expandable area. Clicking a header toggles the area below it, swaps its expand or collapse icon
 * and then forwards the click to the optional listener. notifyDataSetChanged clears the container
 * and refills it, and update and onUpdated schedule that rebuild on the UI thread before calling
 * the subclass hook populateRightMenu.
 */
package com.veldavo.povarenok.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnRubricsChanged;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DrawableUtils;

import java.util.ArrayList;

public abstract class CookBookAdapter implements OnRubricsChanged {
	private Activity context;
	private LinearLayout groupLayout;
	/**
	 * Holds the leaf rows, each followed by a divider; it stays null until a list with at least
	 * two rubrics has been built.
	 */
	private LinearLayout childLayout;
	/**
	 * Area shown under the header; holds the sub-header row, a divider and childLayout, so its
	 * child 0 is always the sub-header view.
	 */
	private LinearLayout commonChildLayout;
	private LayoutInflater inflater;
	/**
	 * Last row produced by getGroupView; closeCommonGroup resets the header icon through it.
	 */
	private View groupView;
	private ArrayList<Rubrick> items;
	private View.OnClickListener listener;

	public CookBookAdapter(Activity context, LinearLayout layout) {
		super();
		this.context = context;
		groupLayout = layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Waits 200 ms on a Handler bound to the calling thread's Looper, then collapses the leaf
	 * area, rebuilds the menu and calls populateRightMenu on the UI thread.
	 */
	public void update(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						closeGroup();
						notifyDataSetChanged();
						populateRightMenu();
					}
				});
			}
		}, 200);
		
	}

	/**
	 * The index alone picks each rubric's role. Branch 0 creates commonChildLayout and branch 1
	 * creates childLayout, so later branches depend on the earlier ones having run. With 5
	 * rubrics, groupLayout gets header, divider and commonChildLayout; commonChildLayout gets
	 * sub-header, divider and childLayout; childLayout gets 3 rows plus 3 dividers.
	 */
	private void fillItems() {
		items = Data.getRubrics();
		for (int i = 0; i < items.size(); i++) {
			if (i == 0) {
				View view = getGroupView(items.get(i));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// groupLayout.findViewById returns the first matching view in the tree,
						// which is the header's own icon because the header is added first.
						if (commonChildLayout.getVisibility() == View.VISIBLE) {
							closeCommonGroup();
						} else {
							commonChildLayout.setVisibility(View.VISIBLE);
							Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
							((ImageView) groupLayout.findViewById(R.id.item_menu_image)).setImageDrawable(d);
						}
						if (listener != null)
							listener.onClick(v);
					}
				});
				commonChildLayout = new LinearLayout(context);
				commonChildLayout.setOrientation(LinearLayout.VERTICAL);
				groupLayout.addView(view);
				View div = inflater.inflate(R.layout.divider, null, false);
				groupLayout.addView(div);
				groupLayout.addView(commonChildLayout);
				// The common area starts hidden, which matches the collapse icon that getGroupView
				// sets on the header.
				commonChildLayout.setVisibility(View.GONE);
			} else if (i == 1) {
				View view = getCommonGroupView(items.get(i));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (childLayout.getVisibility() == View.VISIBLE) {
							closeGroup();
						} else {
							childLayout.setVisibility(View.VISIBLE);
							// Child 0 of the common area is this sub-header row, so its icon is
							// the one switched to the expand drawable.
							View v1 = commonChildLayout.getChildAt(0);
							Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
							((ImageView) v1.findViewById(R.id.item_menu_image)).setImageDrawable(d);
						}
						if (listener != null)
							listener.onClick(v);
					}
				});
				// A new LinearLayout is visible by default, so the leaves show as soon as the
				// common area opens; the expand icon set below matches that open state.
				childLayout = new LinearLayout(context);
				childLayout.setOrientation(LinearLayout.VERTICAL);
				commonChildLayout.addView(view);
				View div = inflater.inflate(R.layout.divider, null, false);
				commonChildLayout.addView(div);
				commonChildLayout.addView(childLayout);
				try {
					Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.ic_menu_expand);
					((ImageView) view.findViewById(R.id.item_menu_image)).setImageDrawable(d);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				View view = getChildView(items.get(i));
				childLayout.addView(view);
				// The tag is the rubric's index in items (2 or more), so a shared listener can
				// look it up through getItems().
				view.setTag(i);
				// The listener is attached only while rows are built, so setListener must be
				// called before a rebuild to take effect.
				if (listener != null)
					view.setOnClickListener(listener);
				View div = inflater.inflate(R.layout.divider, null, false);
				childLayout.addView(div);
			}
		}
	}

	private View getCommonGroupView(Rubrick child) {
		View view = inflater.inflate(R.layout.item_menu_list, null, false);
		TextView tv = (TextView) view.findViewById(R.id.item_menu_text);
		ImageView img = (ImageView) view.findViewById(R.id.item_menu_image);
		View arrowButton = view.findViewById(R.id.item_menu_arrow_button);
		
		Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_show_item);				
		((ImageView)arrowButton.findViewById(R.id.item_menu_arrow_button_image)).setImageDrawable(d);
		float padding = context.getResources().getDimension(R.dimen.left_menu_child_padding);
		// If the text view, rubric or arrow button is missing, the bare inflated row is returned
		// without text or tag.
		if (tv == null || child == null || arrowButton == null)
			return view;

		tv.setText(child.name);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextColor(context.getResources().getColor(R.color.text_color));

		// The arrow button is tagged with the rubric id, unlike leaf rows, which are tagged with
		// their list index.
		arrowButton.setTag(child.id);
		img.setVisibility(View.VISIBLE);
		arrowButton.setVisibility(View.VISIBLE);

		if (listener != null)
			arrowButton.setOnClickListener(listener);

		// The arrow button was made visible just above, so the first branch runs and the indent
		// goes on the button instead of the row.
		if (arrowButton.getVisibility() == View.VISIBLE) {
			arrowButton.setPadding((int) padding, 0, 0, 0);
			view.setPadding(0, 0, 0, 0);
		} else {
			view.setPadding((int) padding, 0, 0, 0);
			arrowButton.setPadding(0, 0, 0, 0);
		}

		return view;
	}

	/**
	 * Hides the common area and resets the header icon; it does nothing before the first build.
	 */
	private void closeCommonGroup() {
		if (commonChildLayout != null) {
			commonChildLayout.setVisibility(View.GONE);
			Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);			
			((ImageView) groupView.findViewById(R.id.item_menu_image)).setImageDrawable(d);
		}
	}

	/**
	 * Hides the leaf area and resets the sub-header icon; errors are logged instead of thrown.
	 */
	private void closeGroup() {
		try {
			if (childLayout != null) {
				childLayout.setVisibility(View.GONE);
				View v1 = commonChildLayout.getChildAt(0);
				Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);				
				((ImageView) v1.findViewById(R.id.item_menu_image)).setImageDrawable(d);
			}
		} catch (Exception e) {
			AppLog.error(e);
		}
	}

	/**
	 * Besides returning the row, this stores it in groupView for closeCommonGroup.
	 */
	public View getGroupView(Rubrick group) {
		groupView = inflater.inflate(R.layout.item_menu_list, null, false);
		TextView tv = (TextView) groupView.findViewById(R.id.item_menu_text);
		ImageView img = (ImageView) groupView.findViewById(R.id.item_menu_image);
		View arrowButton = groupView.findViewById(R.id.item_menu_arrow_button);
		
		Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_show_item);				
		((ImageView)arrowButton.findViewById(R.id.item_menu_arrow_button_image)).setImageDrawable(d);
				
		tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextColor(context.getResources().getColor(R.color.text_color));
		tv.setText(group.name);
		// The collapse icon appears only when there is a second rubric to expand; this reads
		// items, which fillItems assigns before calling here.
		if (items.size() > 1) {
			img.setVisibility(View.VISIBLE);
			Drawable d2 = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_collapse_icon);	
			img.setImageDrawable(d2);
		} else {
			img.setVisibility(View.GONE);
		}
		arrowButton.setVisibility(View.GONE);
		return groupView;
	}

	public View getChildView(Rubrick child) {
		View view = inflater.inflate(R.layout.item_menu_list, null, false);
		TextView tv = (TextView) view.findViewById(R.id.item_menu_text);
		ImageView img = (ImageView) view.findViewById(R.id.item_menu_image);
		View arrowButton = view.findViewById(R.id.item_menu_arrow_button);
		
		Drawable d = DrawableUtils.getColoredDrawable(R.color.text_color, R.drawable.menu_show_item);				
		((ImageView)arrowButton.findViewById(R.id.item_menu_arrow_button_image)).setImageDrawable(d);
		
		// Leaf rows are indented two padding steps, one deeper than the sub-header.
		float padding = context.getResources().getDimension(R.dimen.left_menu_child_padding) * 2;

		tv.setText(child.name);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setTextColor(context.getResources().getColor(R.color.text_color));

		img.setVisibility(View.GONE);
		arrowButton.setVisibility(View.GONE);

		// The arrow was just hidden, so the else branch runs and the whole row gets the double
		// indent.
		if (arrowButton.getVisibility() == View.VISIBLE) {
			arrowButton.setPadding((int) padding, 0, 0, 0);
			view.setPadding(0, 0, 0, 0);
		} else {
			view.setPadding((int) padding, 0, 0, 0);
			arrowButton.setPadding(0, 0, 0, 0);
		}
		return view;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void close() {
		closeGroup();
		closeCommonGroup();
	}

	abstract public void populateRightMenu();

	/**
	 * Only groupLayout's direct children are removed; the nested layouts are replaced by the new
	 * ones fillItems creates.
	 */
	public void notifyDataSetChanged() {
		groupLayout.removeAllViews();
		fillItems();
	}

	public int getItemsCount() {
		return items.size();
	}

	/**
	 * Counts leaf rows plus their dividers, so 3 leaves give 6; if the leaf area has not been
	 * built, the error is logged and 0 is returned.
	 */
	public int getChildLayoutCount() {
		try {
			return childLayout.getChildCount();
		} catch (Exception e) {
			AppLog.error(e);
		}
		return 0;
	}

	@Override
	public void onUpdated() {
		// Running update on the UI thread makes its Handler bind to the main Looper.
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				update();
			}
		});
		
	}

	/**
	 * Returns the same list object that the last build used, including the two header rubrics.
	 */
	public ArrayList<Rubrick> getItems() {
		return items;
	}
}
