/*
 * Asks the user to confirm logging out. On confirmation it clears the stored account values, marks
 * the user as logged out, tells the hosting activity and opens EmailActivity so the user can sign
 * in again. The host activity must implement OnLoggedOutListener.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.screens.EmailActivity;

public class LogoutDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = LogoutDialogFragment.class.getName();

    OnLoggedOutListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here, at attach time, ensures listener is set before any button can be clicked.
        if (!(activity instanceof OnLoggedOutListener))
            throw new IllegalArgumentException("Activity must implement OnLoggedOutListener");

        listener = (OnLoggedOutListener) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_logout)
                .setMessage(R.string.dialog_logout_text)
                .setPositiveButton(R.string.logout_yes, this)
                .setNegativeButton(R.string.logout_cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button does any work; the negative button goes straight to the dismiss
        // below.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // Each field is set to an empty string rather than removed, and
                // Preferences.isUserDateExist treats an empty string as absent.
                Preferences.putString(Preferences.EMAIL, "");
                Preferences.putString(Preferences.TOKEN, "");
                Preferences.putString(Preferences.INVITE_TOKEN, "");
                Preferences.putString(Preferences.TITLE, "");
                Preferences.putString(Preferences.EMAIL_ID, "");
                Data.setIsLogin(getActivity().getApplicationContext(), false);
                if (listener != null)
                    listener.onLoggedOut();

                // The result returns to the host activity under Constants.EMAIL_REQUEST_CODE, not
                // to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), EmailActivity.class), Constants.EMAIL_REQUEST_CODE);
                break;
        }
        dialogInterface.dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public interface OnLoggedOutListener {
        void onLoggedOut();
    }
}
