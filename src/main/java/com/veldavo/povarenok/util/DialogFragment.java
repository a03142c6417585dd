/*
 * A confirmation dialog set up through chained setters for title, message and the two button
 * labels, which reports the button pressed to an OnDialogFragmentListener. The listener comes from
 * a host activity that implements the interface, or from setListener, which also retains the
 * fragment across configuration changes. The four strings are saved to the Bundle and restored in
 * onCreateDialog, so setters must be called before the dialog is shown.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class DialogFragment extends android.support.v4.app.DialogFragment{

    public static final String TAG = DialogFragment.class.getSimpleName();
    private OnDialogFragmentListener listener;

    private String title = "";
    private String message = "";
    private String positiveButton = "";
    private String negativeButton = "";

    /**
     * A host activity that implements the interface takes priority; otherwise a listener passed
     * through setListener must already be set, or attaching fails with IllegalArgumentException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDialogFragmentListener) {
            listener = (OnDialogFragmentListener) activity;
        } else{
            if (listener == null){
                throw new IllegalArgumentException("Activity must implement OnDialogFragmentListener");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positiveButton", positiveButton);
        outState.putString("negativeButton", negativeButton);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The texts are restored only when a saved state exists; on a first show, the values from
        // the setters are used.
        if (savedInstanceState != null){
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveButton = savedInstanceState.getString("positiveButton");
            negativeButton = savedInstanceState.getString("negativeButton");
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    // Pressing either button closes the AlertDialog; the callback runs only when a
                    // listener is present.
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onApproved();
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    }
                });

        // Create the AlertDialog object and return it

        return builder.create();
    }

    /**
     * Returns this for chaining, and must be called before the fragment attaches to an activity
     * that does not implement the interface.
     */
    public DialogFragment setListener(OnDialogFragmentListener listener){
        this.listener = listener;
        // слушателя нельзя сохранить в Bundle: фрагмент не создается заново при повороте экрана
        setRetainInstance(true);
        return this;
    }
    /**
     * Like the other setters it returns this for chaining, and its value is read only when
     * onCreateDialog builds the dialog.
     */
    public DialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogFragment setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public DialogFragment setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    /**
     * onApproved fires for the positive button and onCanceled for the negative one; closing the
     * dialog without a button, for example with Back, calls neither.
     */
    public interface OnDialogFragmentListener {
        void onApproved();

        void onCanceled();
    }
}
