/*
 * Shows a prompt asking the user to rate the app, at most on every N-th call to show and no more
 * often than a set period, with its state kept in private shared preferences. A counter steps
 * upward and wraps to 0 at showOnTime - 1. Only at 0 is the time since the last prompt checked,
 * and the dialog appears if enough time has passed. Accepting or refusing stores -1, which stops
 * all later prompts. Choosing "later" or closing the dialog without a button advances the counter
 * instead. initParams can replace the static thresholds before show is called.
 */
package com.veldavo.povarenok.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.veldavo.povarenok.R;

import java.util.Date;

public class RateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    public static final String TAG = "RecommendDialogFragment";
    private static final String PREFERENCES_NAME = "recommend";
    private static final String PREFERENCES_COUNT = "recommend_counts";
    private static final String PREFERENCES_LAST_DATE = "recommend_date";
    /**
     * These values select the unit in getMinTime; FREQUENCY_HOUR, or any value other than day and
     * week, leaves the period in hours.
     */
    public static final int FREQUENCY_HOUR = 0;
    public static final int FREQUENCY_DAY = 1;
    public static final int FREQUENCY_WEEK = 2;

    public static final int DEFAULT_SHOW_ON_TIME = 6;
    public static final int DEFAULT_FREQUENCY = FREQUENCY_DAY;
    public static final int DEFAULT_FREQUENCY_COUNT = 1;

    /**
     * Static, so values set by initParams apply to every instance in the process.
     */
    private static int showOnTime = DEFAULT_SHOW_ON_TIME;
    private static int frequencyPeriod = DEFAULT_FREQUENCY;
    private static int frequencyPeriodCount = DEFAULT_FREQUENCY_COUNT;

    /**
     * Set in onClick so that onDismiss, which also runs when a button closes the dialog, does not
     * advance the counter a second time.
     */
    boolean isButtonPressed = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, this)
                .setNeutralButton(R.string.rate_later, this)
                .setNegativeButton(R.string.rate_no, this)
        ;
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(getActivity() != null)
        {
            SharedPreferences sp = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            isButtonPressed = true;
            switch(which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    String url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    // -1 is the stop value that show checks before doing anything else.
                    sp.edit().putInt(PREFERENCES_COUNT, -1).apply();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    sp.edit().putInt(PREFERENCES_COUNT, -1).apply();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    int count = sp.getInt(PREFERENCES_COUNT, 1);
                    // Same advance rule as in show: with showOnTime 6, a count of 4 becomes 5 and
                    // a count of 5 wraps to 0, so the next show call goes to the time check.
                    sp.edit().putInt(PREFERENCES_COUNT, count < showOnTime - 1 ? count + 1 : 0).apply();
                    break;
            }
            dialog.dismiss();
        }
        else
        {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Reached only when the dialog was closed without a button, for example by cancelling it;
        // this is counted like "later".
        if(!isButtonPressed)
        {
            if(getActivity() != null)
            {
                SharedPreferences sp = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                int count = sp.getInt(PREFERENCES_COUNT, 1);
                sp.edit().putInt(PREFERENCES_COUNT, count < showOnTime - 1 ? count + 1 : 0).apply();
            }
        }
    }

    /**
     * Index 0 sets showOnTime, index 1 the period unit and index 2 the number of periods. A
     * shorter array leaves the later settings unchanged, and a null element throws on unboxing.
     */
    public static void initParams(Integer[] params)
    {
        if(params != null)
        {
            if(params.length > 0)
            {
                showOnTime = params[0];
            }
            if(params.length > 1)
            {
                frequencyPeriod = params[1];

            }
            if(params.length > 2)
            {
                frequencyPeriodCount = params[2];
            }
            log(String.format("Params: %d, %d, %d", showOnTime, frequencyPeriod, frequencyPeriodCount));
        }
    }

    public static void show(Context context, FragmentManager fm)
    {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 1. With the defaults, calls move the count 1→2→3→4→5→0, so the
        // sixth call on a fresh install is the first that can show the dialog.
        int count = sp.getInt(PREFERENCES_COUNT, 1);

        log("count = "+count);
        if(count != -1) //-1: user already rated or refused
        {
            if(count == 0)
            {
                Date date = new Date();
                long time = date.getTime();
                long lastTime = sp.getLong(PREFERENCES_LAST_DATE, 0);
                // lastTime defaults to 0, so the first time the count reaches 0 the check passes.
                if(time - lastTime >= getMinTime())
                {
                    // The time is stored before the dialog is shown, so the next interval is
                    // measured from when this prompt appeared.
                    sp.edit().putLong(PREFERENCES_LAST_DATE, time).apply();
                    RateDialogFragment dialog = new RateDialogFragment();
                    dialog.show(fm, TAG);
                }
                else
                {
                    // The count stays at 0, so every later call checks the time again until the
                    // period has passed.
                    sp.edit().putInt(PREFERENCES_COUNT, 0).apply();
                }
            }
            else
            {
                sp.edit().putInt(PREFERENCES_COUNT, count < showOnTime - 1 ? count + 1 : 0).apply();
            }
        }
    }

    private static long getMinTime()
    {
        // One hour is 3,600,000 ms, which fits in int arithmetic. A day gives 86,400,000 and a
        // week 604,800,000; the product is then multiplied by frequencyPeriodCount as a long. With
        // the defaults the result is 86,400,000.
        long result = 1000*60*60;
        switch (frequencyPeriod)
        {
            case FREQUENCY_DAY:
                result *= 24;
                break;
            case FREQUENCY_WEEK:
                result *= 24*7;
                break;
        }
        return result * frequencyPeriodCount;
    }

    /**
     * Messages passed here are discarded.
     */
    private static void log(String message){}
}
