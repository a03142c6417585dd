/*
 * Receives ACircularSeekBar events: each progress change with its value and a fromUser flag, and
 * the start and stop of touch tracking.
 */
package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.widgets.ACircularSeekBar;

public interface OnCircularSeekBarChangeListener {

	public void onProgressChanged(ACircularSeekBar seekBar, int progress,
			boolean fromUser);

	public void onStopTrackingTouch(ACircularSeekBar seekBar);

	public void onStartTrackingTouch(ACircularSeekBar seekBar);

}
