/*
 * Static helpers that build and show the app's dialogs: AlertDialogs, plain Dialogs with custom
 * layouts, and DialogFragment/AlertDialogFragment instances added through the support fragment
 * manager. The recipe-save, alarm and old-menu dialogs are kept in one shared static field, which
 * dismiss() closes; the other dialogs live only in local variables. The timer and alarm dialogs
 * share state through the timer end time kept in Data. Adding a recipe to a cookbook either starts
 * LoginActivity when no token is stored, or fills a rubric spinner and calls Api.KK, with an extra
 * dialog for creating a new rubric first.
 */
package com.veldavo.povarenok.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnCheckRecipeListener;
import com.veldavo.povarenok.listener.OnColorSelectListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnMenuItemClickListener;
import com.veldavo.povarenok.listener.OnNoteMenuItemClickListener;
import com.veldavo.povarenok.listener.OnRubricCreateListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.listener.OnSimpleDialogFragmentListener;
import com.veldavo.povarenok.listener.OnTimerDialogListener;
import com.veldavo.povarenok.screens.LoginActivity;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.util.DialogFragment.OnDialogFragmentListener;
import com.veldavo.povarenok.widgets.ADialogTimerView;
import com.veldavo.povarenok.widgets.ARippleBackground;

import java.util.ArrayList;

public class DialogUtils {
    /**
     * Shared dialog slot used by showRecipeSaveDialog, showAlarmDialog and
     * showRequestEnterWithOldMenu; the save and old-menu dialogs reset it to null on dismiss, so
     * dismiss() skips a dialog that is already closed.
     */
    static Dialog dialog;

    /**
     * Shows a cancelable network alert whose positive button runs the caller's listener and whose
     * negative button only closes it; any dialog still held in the shared field is closed first,
     * so only one is shown through it.
     */
    public static void showRecipeSaveDialog(Context context, DialogInterface.OnClickListener ocl) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        String message = context.getString(R.string.network_alert);
        int buttonId = R.string.network_ok;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(context.getString(R.string.progress_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(buttonId, ocl)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        // Clearing the shared field on any dismissal (button, back or outside touch) keeps
        // dismiss() from acting on a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtils.dialog = null;
            }
        });
        // show() can fail, for example when the owning activity is already finishing; the error is
        // logged instead of crashing the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }


    public static void showDeleteDialog(AppCompatActivity owner, OnDialogFragmentListener listener) {
        new DialogFragment()
                .setTitle(owner.getString(R.string.delete_title))
                .setMessage(owner.getString(R.string.delete_message))
                .setPositiveButton(owner.getString(R.string.delete_ok))
                .setNegativeButton(owner.getString(R.string.delete_cancel))
                .setListener(listener)
                .show(owner.getSupportFragmentManager(), DialogFragment.TAG);
    }

    /**
     * Same confirmation as showDeleteDialog with a different message; both pass the listener
     * straight to the fragment, so it receives both approve and cancel.
     */
    public static void showKKDeleteDialog(AppCompatActivity owner, OnDialogFragmentListener listener) {
        new DialogFragment()
                .setTitle(owner.getString(R.string.delete_title))
                .setMessage(owner.getString(R.string.delete_message_kk))
                .setPositiveButton(owner.getString(R.string.delete_ok))
                .setNegativeButton(owner.getString(R.string.delete_cancel))
                .setListener(listener)
                .show(owner.getSupportFragmentManager(), DialogFragment.TAG);
    }

    public static void showClearShoppingListDialog(AppCompatActivity owner, final OnSimpleDialogFragmentListener listener) {

        // Adapts the one-method listener to the two-method fragment listener; cancelling calls
        // nothing on the caller.
        OnDialogFragmentListener customListener = new OnDialogFragmentListener() {
            @Override
            public void onApproved() {
                listener.onApproved();
            }

            @Override
            public void onCanceled() {
            }
        };

        new DialogFragment()
                .setTitle(owner.getString(R.string.delete_list_title))
                .setMessage(owner.getString(R.string.delete_list_message))
                .setPositiveButton(owner.getString(R.string.clear_list_btn))
                .setNegativeButton(owner.getString(R.string.delete_cancel))
                .setListener(customListener)
                .show(owner.getSupportFragmentManager(), DialogFragment.TAG);
    }


    public static void showRequestErrorDialog(FragmentActivity owner) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle(owner.getString(R.string.user_info_title));
        dialogFragment.setMessage(owner.getString(R.string.user_info_message_error));
        dialogFragment.setPositiveButton(owner.getString(R.string.user_info_continue));
        dialogFragment.show(owner.getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    public static void showRequestUserInfoDialog(FragmentActivity owner, String title) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle(owner.getString(R.string.user_info_title));
        // The message is the fixed text, a space, then the caller's title.
        dialogFragment.setMessage(owner.getString(R.string.user_info_message) + " " + title);
        dialogFragment.setPositiveButton(owner.getString(R.string.user_info_continue));
        dialogFragment.show(owner.getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    public static void showLimitSavedRecipes(Activity owner) {
        // Not cancelable, so back does not close it; only the OK button dismisses it.
        AlertDialog.Builder adb = new AlertDialog.Builder(owner)
                .setMessage(R.string.saved_saved_error_count)
                .setTitle(R.string.title)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.create().show();
    }

    public static void showTimerDialog(final AppCompatActivity activity) {

        final ADialogTimerView timerView = new ADialogTimerView(activity);
        // Local dialog that shadows the shared field, so dismiss() cannot close the timer dialog.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(timerView);
        timerView.setOnTimerDialogListener(new OnTimerDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onPositive() {
                // When a timer is already running, pressing positive without picking a new time
                // just closes the dialog and keeps the old end time.
                if (Data.isTimerSet()) {
                    if (timerView.isTimeSet()) {
                        CommonUtils.postTimer(activity, timerView.getTime());
                        // The stored value is the absolute end time, not the duration: a 60000 ms
                        // time chosen at now T stores T + 60000.
                        Data.setTimerTime(System.currentTimeMillis() + timerView.getTime());
                    }
                    dialog.dismiss();
                } else {
                    if (timerView.isTimeSet()) {
                        CommonUtils.postTimer(activity, timerView.getTime());
                        Data.setTimerTime(System.currentTimeMillis() + timerView.getTime());
                        dialog.dismiss();
                    } else {
                        // With no running timer and no chosen time, the dialog stays open and only
                        // shows a toast.
                        Toast.makeText(activity, "Время не выбрано", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNegative() {
                // Acts only while a timer runs; storing 0 stops it. The negative button is hidden
                // when no timer is set, so this case is otherwise unreachable.
                if (Data.isTimerSet()) {
                    Data.setTimerTime(0);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();


        // The buttons are set up after show(); a running timer switches them to stop/change labels
        // and prefills the view with the time left.
        if (Data.isTimerSet()) {
            timerView.getBtnNegative().setText(R.string.stoped);
            timerView.getBtnPositive().setText(R.string.change);
            // Remaining time is end minus now, e.g. an end of T + 60000 read at T + 20000 gives
            // 40000 ms.
            timerView.setTime(Data.getTimerTime() - System.currentTimeMillis());
        } else {
            timerView.getBtnNegative().setVisibility(View.GONE);
            timerView.getBtnPositive().setText(R.string.install);
        }
    }

    public static void showAlarmDialog(AppCompatActivity activity) {
        // Does nothing unless a timer end time is stored; the end time is cleared at the end of
        // this branch.
        if (Data.isTimerSet()) {
            // Ten pairs of 500 ms pause and 1000 ms vibration, about 15 seconds in all.
            long[] pattern = {500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000};
            final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once without looping.
            vibrator.vibrate(pattern, -1);
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Falls back from the alarm sound to the notification sound and then to the ringtone
            // when no default is set.
            if (alert == null) {

                // alert is null, using backup
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (alert == null) {
                    // alert backup is null, using 2nd backup
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }

            final MediaPlayer mediaPlayer = MediaPlayer.create(activity, alert);
            // Restarting on completion loops the sound until the dialog's dismiss listener stops
            // and releases the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null && !mp.isPlaying()) {
                        mp.start();
                    }
                }
            });
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }


            View view = View.inflate(activity, R.layout.view_dialog_alert, null);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the stop button is the only way to end the sound and vibration.
            dialog.setCancelable(false);
            dialog.setContentView(view);

            view.findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the shared field at click time rather than a local variable, then
                    // dismisses it, which triggers the cleanup listener below.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The player is stopped and released, and the vibration cancelled, on
                    // dismissal only; they are not released anywhere else.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    vibrator.cancel();
                }
            });
            ARippleBackground background = (ARippleBackground) view.findViewById(R.id.bgRipple);
            background.startRippleAnimation();
            dialog.show();
            // Clears the stored end time once the alarm is shown, so a second call does nothing
            // until a new timer is set.
            Data.setTimerTime(activity, 0);

        }

    }

    /**
     * Menu with edit, delete and search buttons; each button closes the dialog before calling its
     * listener, and the shown dialog is returned to the caller.
     */
    public static AlertDialog showNoteMenu(
            Activity owner,
            String title,
            final OnNoteMenuItemClickListener listener) {
        View v = View.inflate(owner, R.layout.view_item_menu, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(owner)
                .setTitle(title)
                .setView(v);

        final AlertDialog alertDialog = adb.create();

        v.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onEdit();
            }
        });

        v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelete();
            }
        });

        v.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onSearch();
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    public static void showInputTextDialog(
            final Activity owner,
            final OnEventCreateListener listener) {
        showInputTextDialog(owner, null, listener);
    }

    /**
     * A null ingredient opens an empty dialog with an add button; a non-null one prefills both
     * fields and labels the button as save.
     */
    public static void showInputTextDialog(
            final Activity owner,
            Ingredient data,
            final OnEventCreateListener listener) {

        View v = View.inflate(owner, R.layout.view_edittext, null);
        final Dialog dialog = new Dialog(owner);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(v);

        final EditText etName = (EditText) v.findViewById(R.id.etName);
        final EditText etAmount = (EditText) v.findViewById(R.id.etAmount);
        Button btnNegative = (Button) v.findViewById(R.id.btnNegative);
        Button btnPositive = (Button) v.findViewById(R.id.btnPositive);

        btnNegative.setText(R.string.cancel);
        btnPositive.setText(data != null ? R.string.recipe_save : R.string.add);

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new Ingredient is built from the two EditText views at click time; the
                // dialog closes after the listener returns, even if the fields are empty.
                listener.onCreate(new Ingredient(etName, etAmount));
                dialog.dismiss();
            }
        });

        if (data != null) {
            etName.setText(data.getName());
            etAmount.setText(data.getAmount());
        }
        dialog.show();
        try {
            // The keyboard is requested 500 ms after show(), once the dialog window can take
            // focus. new Handler() binds to the calling thread's looper, so this must run on a
            // looper thread such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);

            // Puts the cursor after any prefilled name.
            etName.setSelection(etName.getText().length());


        } catch (Exception e) {
            AppLog.error(e);
        }

    }

    public static void showColorDialog(
            Activity owner,
            final OnColorSelectListener listener) {
        // The layout root must be a TableLayout whose children are all TableRows, because of the
        // casts below.
        TableLayout v = (TableLayout) View.inflate(owner, R.layout.view_select_colors, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(owner)
                .setTitle(R.string.select_color)
                .setView(v)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alertDialog = adb.create();

        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String tag = (String) v.getTag();
                    // Each color cell's tag must be a numeric string; a missing or non-numeric tag
                    // is logged and no color is reported.
                    int number = Integer.parseInt(tag);
                    listener.onColorSelected(number);
                } catch (Exception e) {
                    AppLog.error(e);
                }
                // Runs after both success and failure, so any cell tap closes the dialog.
                alertDialog.dismiss();
            }
        };

        // Gives every cell of every row the same listener; the tag, not the position, decides the
        // color.
        for (int i = 0; i < v.getChildCount(); i++) {
            TableRow row = (TableRow) v.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(clicker);
            }
        }
        alertDialog.show();
    }

    /**
     * Two-button menu (return, delete); each button closes the dialog before calling the listener.
     */
    public static void showNoteListMenu(Activity owner, final OnMenuItemClickListener listener) {
        View v = View.inflate(owner, R.layout.view_note_list_menu, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(owner)
                .setView(v);
        final AlertDialog alertDialog = adb.create();

        v.findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onReturn();
            }
        });

        v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                listener.onDelete();
            }
        });
        alertDialog.show();
    }

    /**
     * Same pattern as showClearShoppingListDialog: only approval reaches the caller.
     */
    public static void showClearShoppingNoteListDialog(AppCompatActivity owner, final OnSimpleDialogFragmentListener listener) {

        OnDialogFragmentListener customListener = new OnDialogFragmentListener() {
            @Override
            public void onApproved() {
                listener.onApproved();
            }

            @Override
            public void onCanceled() {
            }
        };

        new DialogFragment()
                .setTitle(owner.getString(R.string.delete_note_list))
                .setMessage(owner.getString(R.string.delete_note_list_message))
                .setPositiveButton(owner.getString(R.string.clear_list_btn))
                .setNegativeButton(owner.getString(R.string.delete_cancel))
                .setListener(customListener)
                .show(owner.getSupportFragmentManager(), DialogFragment.TAG);
    }


    /**
     * Reached only from the add-to-cookbook dialog; creates a rubric named by the user and then
     * adds the recipe to it.
     */
    private static void showCreateKKRubric(final Activity owner, final int recipe_id, final OnCheckRecipeListener listener) {
        final Dialog dialog = new Dialog(owner);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.view_dialog_create_kk_rubric);

        LinearLayout bode = (LinearLayout) dialog.findViewById(R.id.llBody);
        // LayoutTransition exists only from API level 11, so older devices get the layout without
        // animation.
        if (Build.VERSION.SDK_INT >= 11) {
            bode.setLayoutTransition(new LayoutTransition());
        }
        final EditText etNewRubric = (EditText) dialog.findViewById(R.id.etField);


        dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network, a toast is shown and the dialog stays open so the user can
                // retry.
                if (!NetworkUtils.hasInternet()) {
                    Toast.makeText(owner, R.string.network_alert, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The two calls are chained: the recipe is added only inside the create
                        // callback, using the rubric id returned by the server, and the caller's
                        // listener receives the add result.
                        Api.KK.createRubric(owner, etNewRubric.getText().toString(), new OnRubricCreateListener() {
                            @Override
                            public void onCreated(String rubric_id) {
                                Api.KK.addToKK(owner, recipe_id, rubric_id, new OnCheckRecipeListener() {
                                    @Override
                                    public void onCheck(boolean isExist) {
                                        listener.onCheck(isExist);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    // Dismisses right after the request starts, without waiting for either
                    // callback.
                    dialog.dismiss();
                }


            }
        });


        dialog.show();
        // Focus is requested 300 ms after show(), once the dialog window is in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etNewRubric.requestFocus();
            }
        },300);
    }


    public static void showAddToKKDialog(final Activity owner, final int recipe_id, final OnCheckRecipeListener listener) {
        String token = Preferences.getString("TOKEN");
        // An empty stored token means no login: the login flag is set and LoginActivity is started
        // for a result with the reason "kk", and no dialog is shown.
        if (token.isEmpty()) {
            Data.setIsLogin(owner, true);
            Intent intent = new Intent(owner, LoginActivity.class);
            intent.putExtra("why", "kk");
            owner.startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
        } else {

            final Dialog dialog = new Dialog(owner);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);


            dialog.setContentView(R.layout.view_dialog_add_to_kk);

            final LinearLayout bode = (LinearLayout) dialog.findViewById(R.id.llBody);
            if (Build.VERSION.SDK_INT >= 11) {
                bode.setLayoutTransition(new LayoutTransition());
            }
            final View content = dialog.findViewById(R.id.llContent);
            final View progressBar = dialog.findViewById(R.id.progress_bar);
            final Spinner spRubrics = (Spinner) dialog.findViewById(R.id.spRubrics);
            // Uses the rubric list held in Data when it is not empty; otherwise it fetches the
            // rubrics first, and the spinner stays hidden behind the progress bar until a result
            // arrives.
            ArrayList<Rubrick> rubrics = Data.getRubricsClear();
            if (rubrics.size() == 0) {
                Api.KK.getCookbookRubrics(new OnRubricsRequestListener() {
                    @Override
                    public void onSuccess(String result, String url) {
                        ArrayList<Rubrick> rubrics = Data.getRubricsList(result);
                        showRubricsInSpinner(owner, rubrics, spRubrics, content, progressBar);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a failed request the spinner is shown empty instead of leaving the
                        // progress bar up.
                        showRubricsInSpinner(owner, new ArrayList<Rubrick>(), spRubrics, content, progressBar);
                    }
                });
            } else {
                showRubricsInSpinner(owner, rubrics, spRubrics, content, progressBar);
            }


            dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.hasInternet()) {
                        Toast.makeText(owner, R.string.network_alert, Toast.LENGTH_LONG).show();
                    } else {


                        try {

                            // The spinner position is used as an index into
                            // Data.getRubricsClear(), so the spinner must list rubrics in that
                            // order. With nothing selected the position is -1 and get() throws,
                            // which the catch below turns into a failure toast.
                            String rubric_id = Data.getRubricsClear().get(spRubrics.getSelectedItemPosition()).id;

                            Api.KK.addToKK(owner, recipe_id, rubric_id, new OnCheckRecipeListener() {
                                @Override
                                public void onCheck(boolean isExist) {
                                    listener.onCheck(isExist);
                                }
                            });
                        } catch (Exception e) {
                            AppLog.error(e);
                            Toast.makeText(owner, R.string.msg_add_to_kk_fail, Toast.LENGTH_SHORT).show();
                        }
                        // Closes after the request starts or fails; the result arrives later
                        // through the listener.
                        dialog.dismiss();
                    }
                }
            });

            dialog.findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the create-rubric dialog with the same recipe id and listener, then
                    // closes this one.
                    showCreateKKRubric(owner, recipe_id, listener);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reveals the content and hides the progress bar, fills the spinner with the rubrics' labels,
     * and returns the list it was given.
     */
    private static ArrayList<Rubrick> showRubricsInSpinner(Context context, ArrayList<Rubrick> result, Spinner spRubrics, View content, View progressbar) {
        content.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        ArrayList<String> list = CommonUtils.getStringLis(result);
        final ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(context, R.layout.title_spinner_layout_centered, list);
        stringArrayAdapter.setDropDownViewResource(R.layout.title_spinner_dropdown_item);
        // The adapter is posted to the main looper because this can run from a request callback;
        // the visibility changes above run on the calling thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                spRubrics.setAdapter(stringArrayAdapter);
            }
        });

        return result;
    }

    public static void showRequestEnterWithOldMenu(Activity owner, final OnDialogFragmentListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        // setCancelable is called twice and the later true wins; back or an outside touch then
        // closes the dialog without calling either listener method.
        builder
                .setTitle(owner.getString(R.string.progress_title))
                .setCancelable(false)
                .setMessage(R.string.you_wont_enter_with_old_menu)
                .setCancelable(true)
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCanceled();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onApproved();
                        dialog.dismiss();
                    }
                });
        // Stored in the shared field, replacing any dialog held there without closing it first.
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtils.dialog = null;
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Closes only the dialog held in the shared field; timer, input, cookbook and fragment dialogs
     * are not affected.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
