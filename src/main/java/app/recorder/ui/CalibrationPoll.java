/*
 * Repeating task for a calibration run. It copies the monitor's gain scale into the shared gain
 * array, shows it as text, updates the level bar and reposts itself every 100 ms while the start
 * listener stays in state 1.
 */
package app.recorder.ui;

import android.widget.TextView;

class CalibrationPoll implements Runnable {

	final CalibrationStartListener listener;


	CalibrationPoll (CalibrationStartListener parent) {
		this.listener = parent;
	}


	@Override
	public void run () {

		listener.gainValue[0] = listener.fragment.calibrator.getGainScale();
		TextView gainText = listener.fragment.gainText;
		gainText.setText(
				listener.format.format( listener.gainValue[0] ) + "x"
		);
		listener.fragment.progressBar.setProgress(
				listener.fragment.calibrator.getLevelPercent()
		);

		if ( listener.state == 1 ) {
			listener.fragment.handler.postDelayed( listener.pollTask,
					100
			);
		}
	}

}
