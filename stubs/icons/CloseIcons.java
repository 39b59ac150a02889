package icons;

/**
 * Stand-in for the mobile-ads SDK's close icon drawables (not served): platform drawables.
 */
public final class CloseIcons {
    public static final int white = android.R.drawable.ic_menu_close_clear_cancel;
    public static final int black = android.R.drawable.ic_delete;
}
