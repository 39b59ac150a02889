/*
 * Drives the calibration button, keeping its own state and poll task and reaching the dialog's
 * views and monitor through the fragment's fields.
 */
package app.recorder.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.prilano.voicerecorder.R;

import java.text.NumberFormat;

// Cycles through three states: 0 = idle, 1 = calibrating, 2 = calibrated (next click resets).
class CalibrationStartListener implements View.OnClickListener {

	final CalibrationFragment fragment;
	final float[] gainValue;
	final NumberFormat format;
	final SharedPreferences prefs;

	final Runnable pollTask;
	
	byte state;


	CalibrationStartListener (
			CalibrationFragment fragment,
			float[] initGain,
			NumberFormat format,
			SharedPreferences prefs
	) {
		this.fragment = fragment;
		this.gainValue = initGain;
		this.format = format;
		this.prefs = prefs;
		this.state = 0;
		this.pollTask = new CalibrationPoll( this );
	}


	@Override
	public void onClick (View view) {

		// Starting turns gain off on the monitor, runs it on a new thread, and disables the
		// auto-gain box and the test button so no test can start meanwhile; the first poll comes
		// after 250 ms.
		if ( state == 0 ) {

			fragment.calibrator.disableGain();
			new Thread( fragment.calibrator ).start();
			fragment.autoGainCheck.setEnabled( false );
			fragment.testMicButton.setEnabled( false );
			fragment.startButton.setText(
					fragment.getString( R.string.button_calibration_done )
			);
			state = 1;
			fragment.handler.postDelayed( pollTask, 250 );

		} else if ( state == 1 ) {

			// The poll is removed before the monitor stops, so gainValue keeps the last polled
			// scale, and that value is saved as the manual gain.
			fragment.handler.removeCallbacks( pollTask );
			fragment.calibrator.stop();
			fragment.autoGainCheck.setEnabled( true );
			fragment.testMicButton.setEnabled( true );
			fragment.startButton.setText(
					fragment.getString( R.string.button_calibration_reset )
			);
			state = 2;
			prefs.edit().putFloat( "manualAdjustValue", gainValue[0] ).apply();

		} else {

			fragment.handler.removeCallbacks( pollTask );
			// Resetting writes 1f back, shows it as "1.0x" and saves it, so the next test uses a
			// gain of 1.
			gainValue[0] = 1f;
			fragment.gainText.setText(
					format.format( gainValue[0] ) + "x"
			);
			fragment.startButton.setText(
					fragment.getString( R.string.button_calibration_begin )
			);
			state = 0;
			prefs.edit().putFloat( "manualAdjustValue", gainValue[0] ).apply();

		}

	}

}
