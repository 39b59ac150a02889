/*
 * Bundle of the drawer's views, toggle, entries and adapter, filled in by DrawerSetup; toolbar
 * stays null when no toolbar was requested.
 */
package ui.drawer;

import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public class DrawerViews{
	public DrawerLayout drawerLayout;
	public ListView navList;
	public ActionBarDrawerToggle drawerToggle;
	public Toolbar toolbar;
	public ArrayList<DrawerItem> items;
	public DrawerAdapter adapter;
}
