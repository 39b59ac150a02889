/*
 * Shows the advanced preference screen and guards two options that need extra access. The silence
 * option sends the user to the system's notification policy settings when that access is missing.
 * The stop-on-call option asks for READ_PHONE_STATE and ticks its own box once the grant result
 * arrives. A shared-preference listener calls updateNoMediaFile when the hide option changes, and
 * onStart disables three options while a recorder exists and reports a state below 5.
 */
package app.recorder.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.prilano.soundrecorder.recorder.RecorderService;
import com.prilano.voicerecorder.R;

import recorder.RecorderUtils;
import recorder2.ProRecorder;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat
{
	public static final String TAG = SettingsFragment.class.getName();
	
	SharedPreferences prefs;
	
	CheckBoxPreference hideFromMediaPref;
	CheckBoxPreference silenceWhileRecordingPref;
	CheckBoxPreference stopOnCallPref;
	CheckBoxPreference notifyOnRecordPref;
	
	private SectionListener listener;
	
	
	/**
	 * Returns null when no RecorderService instance exists, and otherwise whatever the service's
	 * getRecorder hands back.
	 */
	private ProRecorder getRecorder () {
		RecorderService service = RecorderService.getInstance();
		return ( service != null ) ? service.getRecorder() : null;
	}
	
	
	public static SettingsFragment newInstance () {
		return new SettingsFragment();
		
	}
	
	
	@Override
	public void onCreatePreferences (Bundle savedInstanceState, String rootKey) {
		// Keys below must match preferences_advance, including "silenWhileRecording". A missing
		// key casts to null and the setOnPreferenceChangeListener call then throws.
		setPreferencesFromResource( R.xml.preferences_advance, rootKey );
		
		prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );
		
		// The listener is a field initialised at construction, so it is non-null here; keeping it
		// in a field also matters because SharedPreferences holds registered listeners only
		// weakly.
		prefs.registerOnSharedPreferenceChangeListener(
				preferenceChangeListener
		);
		
		hideFromMediaPref = (CheckBoxPreference) findPreference( "hideFromMedia" );
		silenceWhileRecordingPref = (CheckBoxPreference) findPreference( "silenWhileRecording" );
		stopOnCallPref = (CheckBoxPreference) findPreference( "stopOnCall" );
		notifyOnRecordPref = (CheckBoxPreference) findPreference( "notifyOnRecord" );
		
		// Returning false keeps the box unchanged, so the user toggles again after granting
		// access. Changes are rejected while getActivity() is null or isAdded() is false.
		silenceWhileRecordingPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange (Preference preference, Object newValue) {
				
				if ( getActivity() != null && isAdded() ) {
					NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
							Context.NOTIFICATION_SERVICE
					);
					// Only turning the option on is checked, and only on API 23 and later; turning
					// it off, or any change on older systems, is accepted at once.
					if (
							(Boolean) newValue
									&&
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
									&&
									!notificationManager.isNotificationPolicyAccessGranted()
					) {
						try {
							Intent intent = new Intent( Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS );
							startActivity( intent );
						} catch ( Exception exception ) {
							Toast.makeText(
									getContext(),
									R.string.silence_mode_permission_warning,
									Toast.LENGTH_LONG
							).show();
						}
						return false;
					} else {
						return true;
					}
				}
				
				return false;
				
			}
		} );
		
		stopOnCallPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange (Preference preference, Object newValue) {
				
				if ( getActivity() != null && isAdded() ) {
					
					// As with the silence option, only enabling on API 23 or later needs the
					// check, and a permission already granted lets the change through directly.
					if (
							(Boolean) newValue
									&&
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
									&&
									androidx.core.content.ContextCompat.checkSelfPermission(
											getActivity(),
											Manifest.permission.READ_PHONE_STATE
									) != PackageManager.PERMISSION_GRANTED
					) {
						// Request
						requestPermissions(
								new String[]{ Manifest.permission.READ_PHONE_STATE },
								123
						);
						// The box stays unchanged until the permission result arrives in onRequestPermissionsResult.
						return false;
					} else {
						return true;
					}
				}
				
				return false;
				
			}
		} );
	}
	
	
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		
		// Request code 123 must match the one passed to requestPermissions above. An empty grantResults, as when
		// the request is cancelled, leaves the box unchanged.
		switch ( requestCode ) {
			case 123:
				
				// setChecked stores the value without calling the change listener, so the
				// permission check is not run again.
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					// Permission Given
					stopOnCallPref.setChecked( true );
					
				}
				break;
		}
		
	}
	
	
	SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged (SharedPreferences prefs, String key) {
		
			if ( getActivity() != null && isAdded() ) {
				// Any hideFromMedia change, on or off, calls updateNoMediaFile with the
				// application context.
				if ( key.equals( "hideFromMedia" ) ) {
					RecorderUtils.updateNoMediaFile( getActivity().getApplicationContext() );
				}
			}
		}
	};
	
	
	@Override
	public void onAttach (Context context) {
		
		super.onAttach( context );
		
		if ( context instanceof SectionListener ) {
			listener = (SectionListener) context;
		}
		
	}
	
	
	@Override
	public void onDetach () {
		
		super.onDetach();
		
		listener = null;
		
	}
	
	
	@Override
	public void onResume () {
		
		super.onResume();
		
		if ( listener != null ) {
			// Reports the fixed section number 2, whereas BaseFragment reports its layout id.
			listener.onSectionSelected( 2 );
		}
		
	}
	
	
	@Override
	public void onStart () {
		
		super.onStart();
		
		ProRecorder recorder = getRecorder();
		// The options are enabled when there is no recorder or its state is 5 or above; for
		// example, a state of 3 disables all three.
		boolean prefsEnabled = ( recorder == null || recorder.getState() >= 5 );
		Preference[] nonRecordingPrefList = new Preference[] { notifyOnRecordPref, silenceWhileRecordingPref, stopOnCallPref };
		
		for (int index = 0; index < nonRecordingPrefList.length; index++) {
			Preference pref = nonRecordingPrefList[index];
			pref.setEnabled( prefsEnabled );
		}
		
	}
	
	
}
