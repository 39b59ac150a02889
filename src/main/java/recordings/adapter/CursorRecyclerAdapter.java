package recordings.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter backed by a {@link Cursor}. It tracks the "_id" column of the cursor and
 * refreshes the list whenever the cursor reports a change or becomes invalid.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The context is stored but never read in this class.
     */
    private Context context;
    private Cursor cursor;

    protected boolean dataValid;
    protected int rowIdColumn;
    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Context context, Cursor c) {
        this.context = context;
        cursor = c;
        dataValid = c != null;
        rowIdColumn = dataValid ? c.getColumnIndex("_id") : -1;
        changeObserver = new CursorChangeObserver();
        // Register at once so cursor changes update dataValid and refresh the list.
        if (cursor != null) cursor.registerDataSetObserver(changeObserver);
    }

    /**
     * Return the cursor for the data in the Adapter
     *
     * @return The cursor being used for retrieving the data or null if there isn't one.
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Change the underlying cursor to a new cursor.
     * The old cursor is not closed.
     *
     * @param nCursor the new cursor instance
     * @return The old cursor, or null if none was set before or if the same cursor was passed in.
     */
    public Cursor swapCursor(Cursor nCursor) {
        // Passing the current cursor again changes nothing and returns null, so a caller that
        // closes the returned cursor never closes the one still in use.
        if (nCursor == cursor) return null;
        final Cursor oldCursor = cursor;
        // Unregister first so the old cursor stops refreshing this adapter.
        if (cursor != null && changeObserver != null) cursor.unregisterDataSetObserver(changeObserver);
        cursor = nCursor;

        boolean isValid;
        if (cursor != null) {
            if (changeObserver != null) cursor.registerDataSetObserver(changeObserver);
            // Throws if the new cursor has no "_id" column, whereas the constructor stores -1.
            rowIdColumn = cursor.getColumnIndexOrThrow("_id");
            isValid = true;
        } else {
            rowIdColumn = -1;
            isValid = false;
        }

        dataValid = isValid;
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Keeps dataValid in step with the cursor. onChanged marks the rows usable and onInvalidated
     * marks them unusable, then both redraw the list.
     */
    private class CursorChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }

}
