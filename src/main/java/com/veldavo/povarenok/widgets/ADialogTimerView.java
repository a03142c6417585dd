/*
 * Builds the body of a timer-picker dialog with hour, minute and second fields, each wired to a
 * TimerKeyWatcher whose onUpdate callback writes into the hours, min and sec fields. getTime reads
 * those fields back as milliseconds. Cancel, negative and positive clicks, plus the IME
 * done/search or Enter key in any field, are forwarded to the OnTimerDialogListener when one is
 * set. setTime fills the fields and watchers from a millisecond value, so it relies on init having
 * created them in the constructor.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.listener.OnTimerDialogListener;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.TimerKeyWatcher;

public class ADialogTimerView extends LinearLayout {

	private EditText etHours, etMinutes, etSeconds;
	
	/**
	 * One watcher per field; each overrides onUpdate to store its part and nextField to move focus
	 * along hours, minutes, seconds.
	 */
	private TimerKeyWatcher tkwHours, tkwMin, tkwSec;
	private Button btnNegative, btnPositive;

	/**
	 * Current time parts, written by the watchers and by setTime and read by getTime.
	 */
	private int min = 0;
	private int sec = 0;
	private int hours = 0;
	private OnTimerDialogListener onTimerDialogListener;
	
	
	/**
	 * Becomes true on the first onUpdate from any watcher; setTime leaves it unchanged.
	 */
	private boolean isTimeSet = false;
	
	public ADialogTimerView(Context context) {
		super(context);
		init();
	}

	public ADialogTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * The layout must be inflated and the EditTexts found before the watchers are built, because
	 * each watcher is constructed around its field.
	 */
	private void init() {
		
		inflate(getContext(), R.layout.dialog_timer_picker, this);	
		
		btnNegative = (Button)findViewById(R.id.btnNegative);
		btnPositive = (Button)findViewById(R.id.btnPositive);
		
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				

				if ( onTimerDialogListener != null ) {
					onTimerDialogListener.onCancel();
				}
			}
		});
		
		btnNegative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				if ( onTimerDialogListener != null ) {
					onTimerDialogListener.onNegative();
				}
			}
		});
		
		btnPositive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				if ( onTimerDialogListener != null ) {
					onTimerDialogListener.onPositive();
				}
			}
		});		
		
		etHours = (EditText)findViewById(R.id.etHours);
		etMinutes = (EditText)findViewById(R.id.etMinutes);
		etSeconds = (EditText)findViewById(R.id.etSeconds);
		
		etHours.setOnEditorActionListener(onEditorActionListener);
		etMinutes.setOnEditorActionListener(onEditorActionListener);
		etSeconds.setOnEditorActionListener(onEditorActionListener);
		
		tkwHours = new TimerKeyWatcher(etHours, true) {
			
			@Override
			public void onUpdate(int value) {
				hours = value;
				isTimeSet = true;
			}
			
			@Override
			public void nextField() {
				etMinutes.requestFocus();
			}
		};
		
		tkwMin= new TimerKeyWatcher(etMinutes) {
			
			@Override
			public void onUpdate(int value) {
				min = value;
				isTimeSet = true;
			}
			
			@Override
			public void nextField() {
				etSeconds.requestFocus();
			}
		};
		
		
		tkwSec= new TimerKeyWatcher(etSeconds) {
			
			@Override
			public void onUpdate(int value) {
				sec = value;
				isTimeSet = true;
			}
			
			// Seconds is the last field, so there is nowhere to move focus.
			@Override
			public void nextField() {
				
			}
		};
		
		// Focus the minutes field and show the keyboard once the dialog is laid out
		Handler handler = new Handler();
		// The Handler is bound to the looper of the thread running init, and the focus request
		// runs 500 ms later.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				etMinutes.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etMinutes, InputMethodManager.SHOW_IMPLICIT);
			}
		},500);		
	}

	public Button getBtnNegative() {
		return btnNegative;
	}
	
	public Button getBtnPositive() {
		return btnPositive;
	}
	
	/**
	 * Splits milliseconds into parts, e.g. 3,725,000 ms gives 3725 s, so sec 5, min 62 % 60 = 2
	 * and hours 1. Hours wrap modulo 24, so 25 h shows as 01. Values under 10 get a leading zero.
	 * A non-positive time leaves the fields as they are and passes 0 to Data.setTimerTime.
	 */
	public void setTime(long time) {

		if ( time > 0 ) {					
			sec = (int)(time / 1000) % 60;
			min = (int)((time / 1000 / 60) % 60);
			hours = (int) ((time / 1000 / 3600) % 24);
			
			etHours.setText( hours < 10 ? "0"+hours : hours+"");
			etMinutes.setText( min < 10 ? "0"+min : min+"");
			etSeconds.setText( sec < 10 ? "0"+sec : sec+"");
			// Each watcher is handed the same value that was just written into its field.
			tkwMin.setTrueValue(min);
			tkwSec.setTrueValue(sec);
			tkwHours.setTrueValue(hours);
		}else {
			Data.setTimerTime(0);
		}
	}
	
	/**
	 * Sums the parts in int arithmetic before widening to long, e.g. 1 h 2 min 5 s gives 3,600,000
	 * + 120,000 + 5,000 = 3,725,000.
	 */
	public long getTime() {
		
		int countHours = hours*60*60*1000;
		int countMinutes = min*60*1000;
		int countSeconds = sec*1000;
		return countHours+countMinutes+countSeconds;
	}
	
	public void setOnTimerDialogListener(OnTimerDialogListener onTimerDialogListener) {
		this.onTimerDialogListener = onTimerDialogListener;
	}
	
	/**
	 * Shared by all three fields. It treats IME search or done, or an Enter key-down, as
	 * confirmation and returns true only then, so other actions keep their default handling.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isOk = false;
			if ( (actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) ) {
				isOk = true;
				if ( onTimerDialogListener != null ) {
					onTimerDialogListener.onPositive();
				}
			}
			return isOk;
		}
	};

	public boolean isTimeSet() {
		return isTimeSet;
	}
}
