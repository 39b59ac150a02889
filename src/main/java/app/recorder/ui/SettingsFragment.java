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

public class SettingsFragment extends androidx.preference.g_2
{
	public static final String TAG = SettingsFragment.class.getName();
	
	SharedPreferences prefs;
	
	CheckBoxPreference hideFromMediaPref;
	CheckBoxPreference silenceWhileRecordingPref;
	CheckBoxPreference stopOnCallPref;
	CheckBoxPreference notifyOnRecordPref;
	
	private SectionListener listener;
	
	
	private ProRecorder getRecorder () {
		RecorderService service = RecorderService.getInstance();
		return ( service != null ) ? service.getRecorder() : null;
	}
	
	
	public static SettingsFragment newInstance () {
		SettingsFragment fragment = new SettingsFragment();
		
		return fragment;
		
	}
	
	
	@Override
	public void e2 (Bundle savedInstanceState, String rootKey) {
		// Keys below must match preferences_advance, including "silenWhileRecording". A missing
		// key casts to null and the H0 call then throws.
		m2( R.xml.preferences_advance, rootKey );
		
		prefs = PreferenceManager.getDefaultSharedPreferences( r() );
		
		// preferenceChangeListener is a field initialised at construction, so it is already set
		// here.
		prefs.registerOnSharedPreferenceChangeListener(
				preferenceChangeListener
		);
		
		hideFromMediaPref = (CheckBoxPreference) e( "hideFromMedia" );
		silenceWhileRecordingPref = (CheckBoxPreference) e( "silenWhileRecording" );
		stopOnCallPref = (CheckBoxPreference) e( "stopOnCall" );
		notifyOnRecordPref = (CheckBoxPreference) e( "notifyOnRecord" );
		
		// Returning false keeps the box unchanged, so the user toggles again after granting
		// access. Changes are rejected while r() is null or h0() is false.
		silenceWhileRecordingPref.H0( new Preference.d_2() {
			@Override
			public boolean a (Preference preference, Object newValue) {
				
				if ( r() != null && h0() ) {
					NotificationManager notificationManager = (NotificationManager) r().getSystemService(
							Context.NOTIFICATION_SERVICE
					);
					// The SDK check must come first: isNotificationPolicyAccessGranted exists only
					// from API 23, and && stops before the call on older releases.
					if (
							(Boolean) newValue
									&&
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
									&&
									!notificationManager.isNotificationPolicyAccessGranted()
					) {
						try {
							Intent intent = new Intent( Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS );
							T1( intent );
						} catch ( Exception exception ) {
							Toast.makeText(
									y(),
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
		
		stopOnCallPref.H0( new Preference.d_2() {
			@Override
			public boolean a (Preference preference, Object newValue) {
				
				if ( r() != null && h0() ) {
					
					// Runtime permission checks apply only from API 23. On older releases, or when
					// unchecking, the change goes through directly.
					if (
							(Boolean) newValue
									&&
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
									&&
									androidx.core.content.b_2.a(
											r(),
											Manifest.permission.READ_PHONE_STATE
									) != PackageManager.PERMISSION_GRANTED
					) {
						// Request
						y1(
								new String[]{ Manifest.permission.READ_PHONE_STATE },
								123
						);
						// The box stays unchanged until the permission result arrives in S0.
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
	public void S0 (int requestCode, String[] permissions, int[] grantResults) {
		
		// Request code 123 must match the one passed to y1 above. An empty grantResults, as when
		// the request is cancelled, leaves the box unchanged.
		switch ( requestCode ) {
			case 123:
				
				if ( grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED ) {
					// Permission Given
					stopOnCallPref.V0( true );
					
				}
				break;
		}
		
	}
	
	
	SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged (SharedPreferences prefs, String key) {
		
			if ( r() != null && h0() ) {
				// Only hideFromMedia needs work outside the preference store.
				if ( key.equals( "hideFromMedia" ) ) {
					RecorderUtils.updateNoMediaFile( r().getApplicationContext() );
				}
			}
		}
	};
	
	
	@Override
	public void v0 (Context context) {
		
		super.v0( context );
		
		if ( context instanceof SectionListener ) {
			listener = (SectionListener) context;
		}
		
	}
	
	
	@Override
	public void G0 () {
		
		super.G0();
		
		listener = null;
		
	}
	
	
	@Override
	public void T0 () {
		
		super.T0();
		
		if ( listener != null ) {
			// Reports a fixed section id 2 rather than a layout id as BaseFragment does.
			listener.onSectionShown( 2 );
		}
		
	}
	
	
	@Override
	public void V0 () {
		
		super.V0();
		
		ProRecorder recorder = getRecorder();
		// Recording-related settings stay locked while a recorder exists with state below 5. With
		// no service or recorder they are enabled.
		boolean prefsEnabled = ( recorder == null || recorder.getState() >= 5 );
		Preference[] nonRecordingPrefList = new Preference[] { notifyOnRecordPref, silenceWhileRecordingPref, stopOnCallPref };
		
		// The bound 3 must match the array length above.
		for (int index = 0; index < 3; index++) {
			Preference pref = nonRecordingPrefList[index];
			pref.z0( prefsEnabled );
		}
		
	}
	
	
}
