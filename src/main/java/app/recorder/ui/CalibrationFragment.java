/*
 * Dialog that measures microphone level and a gain multiplier with an AmplitudeMonitor built from
 * the saved recording settings. onStart reads the saved auto-gain flag and manual gain into
 * one-element arrays and hands them to two click listeners. The start listener runs a calibration
 * that writes a new gain, and the test listener runs the monitor with the current gain. Each
 * listener posts its own poll task on the shared handler to refresh the progress bar, and onStop
 * halts the monitor and clears every queued poll.
 */
package app.recorder.ui;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilano.voicerecorder.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import recorder.RecorderUtils;
import recorder2.AmplitudeMonitor;

public class CalibrationFragment extends androidx.fragment.app.DialogFragment {

	public static final String TAG = CalibrationFragment.class.getName();

	AmplitudeMonitor calibrator;

	ProgressBar progressBar;
	Button startButton;
	Button testMicButton;
	TextView gainText;
	CheckBox autoGainCheck;

	private LinearLayout infoLayout;
	Handler handler;

	/**
	 * The sample rate is stored as a string, so "44100" parses to 44100 while an unparsable value
	 * such as "abc" falls back to 8000; channel and encoding are stored as ints and read directly.
	 */
	private AmplitudeMonitor loadCalibrator() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );

		int sampleRate;

		try {
			sampleRate = Integer.parseInt( prefs.getString( "sampleRateQuality", "8000" ) );
		} catch ( NumberFormatException e ) {
			sampleRate = 8000;
		}

		return new AmplitudeMonitor( sampleRate, (short) prefs.getInt( "pickedChannel", AudioFormat.CHANNEL_CONFIGURATION_MONO ), prefs.getInt( "encoding", AudioFormat.ENCODING_PCM_16BIT ) );

	}

	public static CalibrationFragment newInstance() {
		return new CalibrationFragment();

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView( inflater, container, savedInstanceState );

		View rootView = inflater.inflate( R.layout.fragment_calibration, container, false );

		progressBar = rootView.findViewById( R.id.calibraion_progress );
		startButton = rootView.findViewById( R.id.calibration_start );
		testMicButton = rootView.findViewById( R.id.calibration_test_mic );
		infoLayout = rootView.findViewById( R.id.calibration_info );
		gainText = rootView.findViewById( R.id.calibration_manual_gain );
		autoGainCheck = rootView.findViewById( R.id.auto_gain_check );

		// The no-argument Handler binds to the thread running onCreateView, which is the main
		// thread, so the poll tasks it runs may update views directly.
		handler = new Handler();

		return rootView;
	}

	@Override
	public void onStart () {

		super.onStart();
		// A fresh monitor is made on every onStart call. Listeners read fragment.calibrator on each
		// click, so they always use the latest instance.
		calibrator = loadCalibrator();
		final NumberFormat format = new DecimalFormat( "#0.0" );
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );

		// One-element arrays let the checkbox listener and both click listeners read and write the
		// same flag and gain, so a gain found by calibration is the one a later test uses.
		final boolean[] autoFlag = { prefs.getBoolean( "autoAdjustFlag", true ) };
		final float[] gainValue = { prefs.getFloat( "manualAdjustValue", 1f ) };

		// The gain is shown with one decimal, so a stored 1f appears as "1.0x".
		gainText.setText( format.format( gainValue[0] ) + "x" );

		autoGainCheck.setChecked( autoFlag[0] );
		RecorderUtils.setViewEnabledRecursive( infoLayout, !autoFlag[0] );

		autoGainCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				RecorderUtils.setViewEnabledRecursive( infoLayout, !isChecked );
				autoFlag[0] = isChecked;
				prefs.edit().putBoolean( "autoAdjustFlag", isChecked ).apply();
			}

		} );

		// New listener objects are made on every onStart, so each one begins in state 0 with its
		// own poll task.
		startButton.setOnClickListener( new CalibrationStartListener( this, gainValue, format, prefs ) );

		testMicButton.setOnClickListener( new CalibrationTestListener( this, autoFlag, gainValue ) );
	}

	@Override
	public void onStop () {

		// calibrator is only set in onStart, so it can still be null here.
		if ( calibrator != null ) {
			calibrator.stop();
		}
		// Queued polls go too; a listener left in state 1 would repost them for ever.
		handler.removeCallbacksAndMessages( null );

		super.onStop();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
	}


}
