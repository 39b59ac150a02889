/*
 * Toggles a microphone test between two states, running the monitor with the current auto flag and
 * gain while a poll task refreshes the level bar.
 */
package app.recorder.ui;

import android.view.View;

import com.prilano.voicerecorder.R;

class CalibrationTestListener implements View.OnClickListener {

	final CalibrationFragment fragment;
	final Runnable pollTask;
	final boolean[] autoFlag;
	final float[] gainValue;

	byte state;


	CalibrationTestListener (
			CalibrationFragment fragment,
			boolean[] autoGain,
			float[] initGain
	) {
		this.fragment = fragment;
		this.autoFlag = autoGain;
		this.gainValue = initGain;
		this.state = 0;
		this.pollTask = new CalibrationTestPoll( this );
	}


	@Override
	public void onClick (View view) {

		if ( state == 0 ) {

			// The shared arrays are read at click time, so a checkbox change or a calibration made
			// since onStart is used.
			fragment.calibrator.setGain( autoFlag[0], gainValue[0] );
			new Thread( fragment.calibrator ).start();
			fragment.autoGainCheck.setEnabled( false );
			fragment.startButton.setEnabled( false );
			fragment.testMicButton.setText(
					fragment.getString( R.string.button_calibration_complete_test )
			);
			state = 1;
			fragment.handler.postDelayed( pollTask, 250 );

		} else {

			fragment.calibrator.stop();
			fragment.autoGainCheck.setEnabled( true );
			// The start button is re-enabled only when auto gain is off; with auto gain on it
			// stays disabled.
			if ( !autoFlag[0] ) {
				fragment.startButton.setEnabled( true );
			}
			fragment.testMicButton.setText(
					fragment.getString( R.string.button_calibration_begin_test )
			);
			state = 0;
		}

	}

}
