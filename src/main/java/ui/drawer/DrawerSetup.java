/*
 * Builds the navigation drawer for an activity. It finds the drawer layout and list, can install a
 * toolbar as the action bar, attaches an ActionBarDrawerToggle and fills the list with five fixed
 * entries. Each entry's listener runs its action and then closes the drawer; the list's item
 * listener only forwards the click to the entry at that position. Everything is returned in a
 * DrawerViews object. Three entries cast the activity to MainActivity, so those entries work only
 * when the drawer lives in a MainActivity.
 */
package ui.drawer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilano.voicerecorder.R;

import app.main.MainActivity;

import java.util.ArrayList;

public class DrawerSetup {
	public static DrawerViews setupDrawer(final AppCompatActivity appCompatActivity, boolean withToolbar) {
		final DrawerViews views = new DrawerViews();
		views.drawerLayout = (DrawerLayout) appCompatActivity.findViewById(R.id.drawer_layout);
		views.navList      = (ListView) appCompatActivity.findViewById(R.id.nav_view);
		if(withToolbar) {
			views.toolbar = (Toolbar) appCompatActivity.findViewById(R.id.my_toolbar);
			// The toolbar must become the action bar here, because getSupportActionBar is called
			// on it further down.
			appCompatActivity.setSupportActionBar(views.toolbar);
			views.drawerToggle = new ActionBarDrawerToggle(
					appCompatActivity, views.drawerLayout, views.toolbar, R.string.app_name, R.string.app_name);
		}else{
			// Without a toolbar, the toggle works with the action bar the activity already has,
			// which must be present for the calls below.
			views.drawerToggle = new ActionBarDrawerToggle(appCompatActivity, views.drawerLayout, R.string.app_name, R.string.app_name);
		}
		populateMenu(views, appCompatActivity);
		// The toggle is registered as a drawer listener so its indicator follows the drawer as it
		// opens and closes.
		views.drawerLayout.addDrawerListener(views.drawerToggle);
		appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
		// syncState is called last to match the indicator to the drawer's current open or closed
		// state.
		views.drawerToggle.syncState();
		return views;
	}

	public static void populateMenu(final DrawerViews views, final AppCompatActivity activity) {
		final ArrayList<DrawerItem> arrayList = new ArrayList<>();
		arrayList.add(new DrawerItem(
				activity.getString(R.string.menu_recorder_title),
				R.drawable.menu_recorder_selector,
				new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						((MainActivity)activity).showHomeFragment();
						views.drawerLayout.closeDrawers();
					}
				}));
		arrayList.add(new DrawerItem(
				activity.getString(R.string.menu_recorder_list),
				R.drawable.menu_recording_selector,
				new View.OnClickListener(){
			@Override
			public void onClick(View view){
				((MainActivity)activity).openRecordings(null);
				views.drawerLayout.closeDrawers();
			}
		}));
		arrayList.add(new DrawerItem(
				activity.getString(R.string.drawer_entry_settings),
				R.drawable.menu_prefs_selector,
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						((MainActivity)activity).openSettings();
						views.drawerLayout.closeDrawers();
					}
		}));

		arrayList.add(new DrawerItem(
				activity.getString(R.string.drawer_entry_share),
				R.drawable.menu_share_selector,
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						shareApp(activity);
						views.drawerLayout.closeDrawers();
					}
		}));
		arrayList.add(new DrawerItem(
			activity.getString(R.string.drawer_entry_our_apps),
			R.drawable.menu_our_apps_selector,
			new View.OnClickListener(){
				@Override
				public void onClick(View view){
					// Opens the developer's store page with a generic view intent, which leaves
					// the choice of handler to the system.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
					));
					activity.startActivity(marketIntent);
					views.drawerLayout.closeDrawers();
				}
		}));
		// The items are stored before the adapter is built; both refer to this same list.
		views.items          = arrayList;
		views.navList.setOnItemClickListener(
			new ListView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
					// The click position indexes the same list the adapter shows, so entry order
					// here is the order on screen.
					DrawerItem item = arrayList.get(i);
					item.onClickListener.onClick(view);
				}
			});
		// A layout resource of 0 is passed because the adapter inflates its own row layout.
		views.adapter       = new DrawerAdapter(activity, 0, arrayList);
		views.navList.setAdapter(views.adapter);
	}

	public static void shareApp(Activity act) {
		final String text    = act.getResources().getString(R.string.rate_text);
		final String subject = act.getResources().getString(R.string.rate_subject);
		final Intent intent  = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// A null chooser title leaves the system's default title in the share sheet.
		act.startActivity(Intent.createChooser(intent, null));
	}
}
