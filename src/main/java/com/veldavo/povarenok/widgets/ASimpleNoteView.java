/*
 * A note row with one ingredient text, a status icon and either a remove button (edit mode) or a
 * menu button (view mode). setNoteData binds a SimpleNote and must come before menu clicks, toggle
 * or edit, which read the note directly. Delete and edit actions change the note in place and
 * report through an OnItemEventListener, and the hosting context must be an Activity for the
 * dialogs. updateTextView derives colour, strike-through and icon from the note's checked, deleted
 * and edited flags.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnItemEventListener;
import com.veldavo.povarenok.listener.OnNoteMenuItemClickListener;
import com.veldavo.povarenok.util.DialogUtils;

public class ASimpleNoteView extends RelativeLayout {

    private TextView tvText;
    private View btnRemove, btnMenu;
    /**
     * Set by the owner through setPosition and passed back in onEdit so the listener knows which
     * row changed.
     */
    private int position;
    private boolean isEdit;
    private SimpleNote data;
    private OnItemEventListener onItemEventListener;
    private ImageView ivStatus;

    public ASimpleNoteView(Context context) {
        super(context);
        init();
    }

    public ASimpleNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_note_simple, this);
        this.tvText = (TextView) findViewById(R.id.tvText);
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        this.btnRemove = findViewById(R.id.btnRemove);
        this.btnMenu = findViewById(R.id.btnMenu);

        // Marks the note deleted before notifying, so the listener receives the note already
        // flagged; nothing happens without both a listener and data.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemEventListener != null && data != null) {
                    data.setDeleted(true);
                    onItemEventListener.onDeleted(data);
                }
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is titled with the ingredient name, and its callbacks act on whatever
                // note is bound when they fire.
                AlertDialog alertDialog = DialogUtils.showNoteMenu((Activity) getContext(), data.getIngredient().getName(), new OnNoteMenuItemClickListener() {
                    @Override
                    public void onDelete() {
                        if (onItemEventListener != null && data != null) {
                            data.setDeleted(true);
                            onItemEventListener.onDeleted(data);
                        }
                    }

                    @Override
                    public void onEdit() {
                        edit();
                    }

                    @Override
                    public void onSearch() {
                        if (data != null) {
                            // Appends the ingredient's string form to a Google search address and
                            // opens it in whichever app handles ACTION_VIEW.
                            Uri uri = Uri.parse("http://www.google.com/#q=" + data.getIngredient());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(intent);
                        }
                    }
                });
                // For a note already deleted, the delete entry is hidden in the dialog that was
                // just shown.
                if (data.isDeleted()) {
                    alertDialog.findViewById(R.id.btnDelete).setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Opens a text dialog prefilled with the current ingredient; on confirm the ingredient is
     * replaced, the text redrawn and the listener, if any, told with the stored position.
     */
    public void edit() {
        DialogUtils.showInputTextDialog((Activity) getContext(), data.getIngredient(), new OnEventCreateListener() {
            @Override
            public void onCreate(Ingredient text) {
                data.setIngredient(text);
                tvText.setText(text.getFullText());
                if (onItemEventListener != null)
                    onItemEventListener.onEdit(data, position);
            }
        });
    }

    /**
     * Returns this so binding can be chained with setOnItemEventListener.
     */
    public ASimpleNoteView setNoteData(SimpleNote data, boolean isEdit) {
        this.data = data;
        this.isEdit = isEdit;
        showData();
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public SimpleNote getData() {
        return data;
    }

    /**
     * In edit mode only the remove button is shown, otherwise only the menu button.
     */
    private void showData() {
        if (isEdit) {
            btnRemove.setVisibility(VISIBLE);
            btnMenu.setVisibility(GONE);
        } else {
            btnRemove.setVisibility(GONE);
            btnMenu.setVisibility(VISIBLE);

        }
        tvText.setText(data.getIngredient().getFullText());
        updateTextView();
    }


    public ASimpleNoteView setOnItemEventListener(OnItemEventListener onItemEventListener) {
        this.onItemEventListener = onItemEventListener;
        return ASimpleNoteView.this;
    }

    /**
     * Flips the checked flag and restyles the text; the change is kept in the SimpleNote itself.
     */
    public void toggle() {
        data.setChecked(!data.isChecked());
        updateTextView();

    }

    /**
     * The checked flag gives strike-through and grey, otherwise plain text in black_90; a deleted
     * note then overrides this with strike-through, grey and the deleted icon, while an edited
     * note only adds its own icon.
     */
    private void updateTextView() {
        if (data.isChecked()) {
            tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvText.setTextColor(getContext().getResources().getColor(R.color.grey));
        } else {
            tvText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            tvText.setTextColor(getContext().getResources().getColor(R.color.black_90));
        }
        if (data.isDeleted()) {
            ivStatus.setVisibility(VISIBLE);
            ivStatus.setImageResource(R.drawable.ic_item_deleted);
            tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvText.setTextColor(getContext().getResources().getColor(R.color.grey));
        } else if (data.isEdited()) {
            ivStatus.setVisibility(VISIBLE);
            ivStatus.setImageResource(R.drawable.ic_item_edited);
        } else {
            ivStatus.setVisibility(GONE);
        }
    }

}
