package app.recorder.ui;

import android.content.Context;
import android.os.Bundle;

import app.main.MainActivity;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {
	
	protected SectionListener listener;
	
	
	public abstract int getLayoutResId ();
	
	
	/**
	 * Throws ClassCastException unless getActivity() returns a MainActivity.
	 */
	public MainActivity getActivityHost () {
		return (MainActivity) getActivity();
	}
	
	
	protected Context getAppContext () {
		return getContext().getApplicationContext();
	}
	
	
	protected boolean isViewReady () {
		
		return ( !isDetached() && isAdded() && getActivity() != null );
		
	}
	
	
	public void onLoaded () {
		
	}
	
	
	public void onReady () {
		
	}
	
	
	public void setToolbarTitle (CharSequence title) {
		( (androidx.appcompat.app.AppCompatActivity) getActivity() ).getSupportActionBar().setTitle( title );
	}
	
	
	@Override
	public void onAttach (Context context) {
		
		super.onAttach( context );
		
		// Hosts that do not implement SectionListener leave listener null, which onResume allows for.
		if ( context instanceof SectionListener ) {
			listener = (SectionListener) context;
		}
		
	}
	
	
	@Override
	public void onDetach () {
		
		super.onDetach();
		
		// Cleared so the fragment keeps no reference to the host after onDetach.
		listener = null;
		
	}
	
	
	@Override
	public void onResume () {
		
		super.onResume();
		
		if ( listener != null ) {
			// The layout resource id doubles as the section id.
			listener.onSectionSelected( getLayoutResId() );
		}
		
	}
	
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		
		
	}
	
}
