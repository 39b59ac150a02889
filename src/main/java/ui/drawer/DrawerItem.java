/*
 * Holds one drawer entry: its label, icon drawable resource and the click action that the drawer
 * list's item listener forwards to.
 */
package ui.drawer;

import android.view.View;

public class DrawerItem {
    public String title;
    public int iconRes;
    public View.OnClickListener onClickListener;

    public DrawerItem(String title, int iconRes, View.OnClickListener onClickListener) {
        this.title = title;
        this.iconRes = iconRes;
        this.onClickListener = onClickListener;
    }
}
