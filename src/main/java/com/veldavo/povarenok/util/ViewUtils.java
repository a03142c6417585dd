/*
 * Inflates the add/finish button bar used while editing lists. In both overloads btnEditEnd calls
 * the end listener; they differ in btnAddNew. The first shows the input dialog and saves the
 * entered ingredient through NoteDB, using saveInStart or save by isInStart. The second hands the
 * dialog result to the caller's listener. The context must be an Activity, because it is cast for
 * the dialog.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.listener.OnEndListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;

public class ViewUtils {
    public static View getBtnAddView(Context context, final boolean isInStart, final OnEndListener onEndListener) {
        View inflate = View.inflate(context, R.layout.view_add_btn, null);
        inflate.findViewById(R.id.btnAddNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the view was inflated with a non-Activity
                // context.
                DialogUtils.showInputTextDialog(((Activity) context), new OnEventCreateListener() {
                    @Override
                    public void onCreate(Ingredient text) {
                        if (isInStart) {
                            NoteDB.saveInStart(text);
                        } else {
                            NoteDB.save(text);
                        }
                    }
                });
            }
        });
        inflate.findViewById(R.id.btnEditEnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndListener.onEnd();
            }
        });

        return inflate;
    }

    public static View getBtnAddView(Context context, final OnEventCreateListener onEventCreateListener, final OnEndListener onEndListener) {
        View inflate = View.inflate(context, R.layout.view_add_btn, null);
        inflate.findViewById(R.id.btnAddNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showInputTextDialog(((Activity) context), onEventCreateListener);
            }
        });
        inflate.findViewById(R.id.btnEditEnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndListener.onEnd();
            }
        });

        return inflate;
    }

}
