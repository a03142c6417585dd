/*
 * Shows a countdown as two number fields split by a colon, driven by the timer end time held in
 * Data. The host must call onResume and onPause. onResume registers a listener for the timerTime
 * key in default shared preferences and runs checkStatus. checkStatus either shows the view and
 * starts a CountDownTimer for the remaining time, or hides the view and resets the stored time to
 * zero. Each tick goes to displayTime, and tapping the view opens the timer dialog.
 */
package com.veldavo.povarenok.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.TimeUtils;

public class ATimerView extends LinearLayout {

    private TextView tvFirst;
    private TextView tvColon;
    private TextView tvSecond;
    /**
     * The running countdown. timerOn replaces it and stop cancels it.
     */
    private CountDownTimer timer;

    public ATimerView(Context context) {
        super(context);
        init();
    }

    public ATimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_timer, this);
        // The fields are looked up and the click listener set only outside the layout editor. In
        // edit mode the text fields stay null.
        if (!isInEditMode()) {            
            if (Build.VERSION.SDK_INT >= 21) {
                setElevation(getResources().getDimension(R.dimen.default_elevation));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                LayoutTransition layoutTransition = new LayoutTransition();
                setLayoutTransition(layoutTransition);
            }
            tvFirst = (TextView) findViewById(R.id.tvFirst);
            tvColon = (TextView) findViewById(R.id.tvColon);
            tvSecond = (TextView) findViewById(R.id.tvSecond);            
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the view's context to be an AppCompatActivity. Any other
                    // context throws ClassCastException on the first click.
                    DialogUtils.showTimerDialog((AppCompatActivity) getContext());
                }
            });
        }
    }

    public void timerOn(long time) {
        // Cancelling the old timer first stops two timers from writing to the same fields.
        if (timer != null) {
            timer.cancel();
        }
        // Ticks every 500 ms. In the under-an-hour mode the colon therefore switches twice a
        // second and blinks once per second. onFinish does nothing, so the last shown value stays
        // on screen.
        timer = new CountDownTimer(time, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                displayTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    public void displayTime(long milliseconds) {
        // Under one hour, the fields show minutes and seconds and the colon blinks. From one hour
        // up, they show hours and minutes and the colon is held visible.
        if (TimeUtils.getHoursInt(milliseconds) == 0) {
            tvFirst.setText(TimeUtils.getMinutes(milliseconds));
            tvSecond.setText(TimeUtils.getSeconds(milliseconds));
            tvColon.setVisibility(tvColon.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        } else {
            tvFirst.setText(TimeUtils.getHours(milliseconds));
            tvSecond.setText(TimeUtils.getMinutes(milliseconds));
            if (tvColon.getVisibility() == View.INVISIBLE) {
                tvColon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stop() {
        // A failure while cancelling is only logged, so onPause still goes on to unregister the
        // listener.
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }
    
    /**
     * Kept as a field so that onPause unregisters the same instance that onResume registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("timerTime")) {
                long time = sharedPreferences.getLong("timerTime", 0);
                // A zero time means the timer was cleared, so the running countdown is cancelled
                // before checkStatus hides the view. Any other value goes straight to checkStatus,
                // which restarts the countdown if the end time is still ahead.
                if (time == 0) {
                    stop();
                    checkStatus();
                } else {
                    checkStatus();
                }
            }
        }
    };

    public void onResume() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        checkStatus();
    }

    public void onPause() {
        stop();
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }
    
    private void checkStatus() {
        // The stored time is an absolute end instant in wall-clock milliseconds. Only the
        // difference from now is passed to timerOn. An end time that has already passed, or an
        // unset timer, hides the view and resets the stored time.
        if (Data.isTimerSet() && Data.getTimerTime() > System.currentTimeMillis()) {
            setVisibility(View.VISIBLE);
            timerOn(Data.getTimerTime() - System.currentTimeMillis());
        } else {
            setVisibility(View.GONE);
            Data.setTimerTime(0);
        }
    }

}
