/*
 * Refreshes the level bar from the monitor and reposts itself every 100 ms while the test listener
 * stays in state 1.
 */
package app.recorder.ui;

class CalibrationTestPoll implements Runnable {

	final CalibrationTestListener listener;


	CalibrationTestPoll (CalibrationTestListener parent) {
		this.listener = parent;
	}


	@Override
	public void run () {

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
