package app.recorder.ui;

import android.content.Context;
import android.os.Bundle;

import app.main.MainActivity;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {
	
	protected SectionListener listener;
	
	
	public abstract int getLayoutResId ();
	
	
	/**
	 * Throws ClassCastException unless r() returns a MainActivity.
	 */
	public MainActivity getActivityHost () {
		return (MainActivity) r();
	}
	
	
	protected Context getAppContext () {
		return y().getApplicationContext();
	}
	
	
	protected boolean isViewReady () {
		
		return ( !i0() && h0() && r() != null );
		
	}
	
	
	public void onLoaded () {
		
	}
	
	
	public void onReady () {
		
	}
	
	
	public void setToolbarTitle (CharSequence title) {
		( (androidx.appcompat.app.d_2) r() ).M().w( title );
	}
	
	
	@Override
	public void v0 (Context context) {
		
		super.v0( context );
		
		// Hosts that do not implement SectionListener leave listener null, which T0 allows for.
		if ( context instanceof SectionListener ) {
			listener = (SectionListener) context;
		}
		
	}
	
	
	@Override
	public void G0 () {
		
		super.G0();
		
		// Cleared so the fragment keeps no reference to the host after G0.
		listener = null;
		
	}
	
	
	@Override
	public void T0 () {
		
		super.T0();
		
		if ( listener != null ) {
			// The layout resource id doubles as the section id.
			listener.onSectionShown( getLayoutResId() );
		}
		
	}
	
	
	@Override
	public void y0 (Bundle savedInstanceState) {
		super.y0( savedInstanceState );
		
		
	}
	
}
