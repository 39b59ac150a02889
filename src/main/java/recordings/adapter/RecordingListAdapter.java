/*
 * Shows recordings from a database cursor in a RecyclerView, optionally with one ad row, and draws
 * the row at playingPosition as an inline player. Adapter positions map to cursor rows by skipping
 * the ad slot, so getItemCount, getItemViewType, getItemId and onBindViewHolder all apply the same
 * offset. Column indexes are cached on construction and again in changeCursor, which also closes
 * the replaced cursor. Playback state lives in fields that bindItem copies into the player row,
 * while the setters push new values straight into the last bound player holder between rebinds.
 */
package recordings.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.MainActivity;

import com.prilano.voicerecorder.R;

import recorder.RecorderUtils;

import java.text.DateFormat;
import java.util.Date;

public class RecordingListAdapter extends CursorRecyclerAdapter<RecordingListAdapter.ItemViewHolder> {

    /**
     * Adapter position of the player row, counted with the ad row included; NO_POSITION means no
     * row is expanded.
     */
    private int playingPosition = RecyclerView.NO_POSITION;
    int playProgress = 0;
    String playtimeText = "";
    boolean playing;

    private final Context context;
    boolean showAd;
    /**
     * Adapter slot of the ad row when showAd is set: 0 for a missing or empty cursor, so the ad is
     * the only row, otherwise 1, just below the first recording.
     */
    int adPosition = 1;

    /**
     * Cursor column indexes read by bindItem; 0 when there is no cursor, and -1 from
     * getColumnIndex when a column is missing.
     */
    private int timeColumn;
    private int fileNameColumn;
    private int durationColumn;
    private int dimensionsColumn;
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    ItemListener itemListener;
    SeekBar.OnSeekBarChangeListener seekBarListener;
    PlayerViewHolder playerHolder;
    MainActivity adHelper;

    public RecordingListAdapter(Context context, Cursor cursor, boolean showAd, MainActivity adHelper) {
        super(context, cursor);
        this.context = context;
        // Ad stuff
        this.showAd = showAd;
        this.adHelper = adHelper;
        updateAdPosition();

        if (cursor != null) {
            this.timeColumn = cursor.getColumnIndex("time");
            this.fileNameColumn = cursor.getColumnIndex("file_name");
            this.durationColumn = cursor.getColumnIndex("duration");
            this.dimensionsColumn = cursor.getColumnIndex("dimensions");
        } else {
            this.timeColumn = 0;
            this.fileNameColumn = 0;
            this.durationColumn = 0;
            this.dimensionsColumn = 0;
        }
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    /**
     * Maps a file extension to its format label by index, so EXTENSIONS and FORMAT_LABELS must be
     * parallel arrays. For "Talk.M4A" the last split part gives ".M4A", matched
     * case-insensitively; "memo" tests ".memo", and a name made only of dots splits to an empty
     * array. Unmatched and empty cases fall back to label 0.
     */
    private static String extensionToType(String fileName) {
        // Get last string
        String[] splitName = fileName.split("\\.");
        final int count = splitName.length;
        if (count > 0) {
            final String ext = "." + splitName[count - 1];
            for (int i = 0; i < RecorderUtils.EXTENSIONS.length; i++) {
                if (RecorderUtils.EXTENSIONS[i].equalsIgnoreCase(ext)) {
                    return RecorderUtils.FORMAT_LABELS[i];
                }
            }
        }
        return RecorderUtils.FORMAT_LABELS[0];
    }

    /**
     * Gives "today", "yesterday" or the locale date, then the locale time. A time counts as
     * yesterday when adding one day lands it on today, e.g. 23:00 yesterday plus 24 hours is 23:00
     * today.
     */
    private String formatDateTime(long dateTime, Context context) {
        Date dateTimeSpec = new Date(dateTime);
        String date = "";
        if (DateUtils.isToday(dateTime)) {   // TODAY
            date = context.getString(R.string.period_today);
        } else if (DateUtils.isToday(dateTime + DateUtils.DAY_IN_MILLIS)) {    // YESTERDAY
            date = context.getString(R.string.period_yesterday);
        } else {
            date = dateFormat.format(dateTimeSpec);
        }
        return (date + ", " + timeFormat.format(dateTimeSpec));
    }

    /**
     * Removes the last dot and everything after it: "a.b.wav" becomes "a.b", "memo" is unchanged
     * and ".hidden" becomes empty.
     */
    private static String stripExtension(String fileName) {
        return fileName.replaceAll("\\.[^\\.]*$", "");
    }

    private static String formatDuration(int duration) {
        // Durations of 0 or less are shown as "00:00"
        return (duration > 0) ? RecorderUtils.formatDuration(duration) : "00:00";
    }

    /**
     * Unlike swapCursor, closes the replaced cursor; passing the current cursor again closes
     * nothing because swapCursor then returns null. swapCursor throws if the new cursor has no _id
     * column, before the column indexes and ad slot below are refreshed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) old.close();

        if (cursor != null) {
            this.timeColumn = cursor.getColumnIndex("time");
            this.fileNameColumn = cursor.getColumnIndex("file_name");
            this.durationColumn = cursor.getColumnIndex("duration");
            this.dimensionsColumn = cursor.getColumnIndex("dimensions");
        } else {
            this.timeColumn = 0;
            this.fileNameColumn = 0;
            this.durationColumn = 0;
            this.dimensionsColumn = 0;
        }
        updateAdPosition();
    }

    /**
     * Does nothing when ads are off, so adPosition keeps its last value; with ads on it becomes 0
     * for a null or empty cursor and 1 otherwise.
     */
    void updateAdPosition() {
        if (showAd) {
            adPosition = (getCursor() == null || getCursor().getCount() == 0) ? 0 : 1;
            if (getCursor() != null && getCursor().getCount() > 0) {
                adPosition = 1;
            }
        }
    }

    public void setPlayingPosition(int playingPosition) {
        // The position is stored even when out of range. The row that played before is redrawn as
        // a plain row; playback state is reset only for a position inside the list.
        if (this.playingPosition >= 0 && this.playingPosition < getItemCount()) {
            notifyItemChanged(this.playingPosition);
        }
        this.playingPosition = playingPosition;
        if (playingPosition >= 0 && playingPosition < getItemCount()) {
            playProgress = 0;
            playing = true;
            playtimeText = "";
            notifyItemChanged(this.playingPosition);
        }
    }

    /**
     * The ad row gets Long.MIN_VALUE as its id. Rows after the ad shift back one: with the ad at
     * 1, position 0 reads cursor row 0 and position 2 reads row 1. A cursor that is invalid,
     * missing or cannot move to the row gives 0.
     */
    @Override
    public long getItemId(int position) {
        if (showAd && adPosition == position) {
            return Long.MIN_VALUE;
        }
        if (!dataValid || getCursor() == null || !getCursor().moveToPosition((showAd && position > adPosition) ? position - 1 : position)) {   // No valid row, so no id
            return 0L;
        }
        return getCursor().getLong(rowIdColumn);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        // Correct the position in case there is an ad
        final int realPosition = (showAd && i > adPosition) ? (i - 1) : i;
        // False for the ad row, including the empty-list case where the ad sits at 0; the cursor
        // is then not moved, and bindItem skips view type 2 without reading it.
        final boolean realPositionSet = (!showAd || (i != adPosition) && (adPosition != 0 || i != 0));

        if (realPositionSet) {
            getCursor().moveToPosition(realPosition);
        }
        bindItem(holder, getCursor());
    }

    /**
     * Expects the cursor already moved to the holder's row. fileName, viewType and the adapter
     * position are captured at bind time, so the click callbacks report those values until the row
     * is bound again.
     */
    public void bindItem(ItemViewHolder holder, Cursor cursor) {
        if (holder.viewType != 2) {
            final String fileName = cursor.getString(fileNameColumn);
            final int viewType = holder.viewType;
            final int adapterPosition = holder.getAdapterPosition();

            if (holder.viewType == 0) {
                RecordingViewHolder recHolder = (RecordingViewHolder) holder;
                recHolder.dateTimeView.setText(formatDateTime(cursor.getLong(timeColumn), context));
                recHolder.fileNameView.setText(stripExtension(cursor.getString(fileNameColumn)));
                recHolder.typeTextView.setText(extensionToType(cursor.getString(fileNameColumn)));
                recHolder.lengthView.setText(formatDuration(cursor.getInt(durationColumn)));
                recHolder.fileSizeView.setText(RecorderUtils.formatFileSize(cursor.getLong(dimensionsColumn)));
            } else {
                PlayerViewHolder playerHolder = (PlayerViewHolder) holder;
                // Set this player for updates
                this.playerHolder = playerHolder;
                playerHolder.dateTimeView.setText(formatDateTime(cursor.getLong(timeColumn), context));
                playerHolder.fileNameView.setText(stripExtension(cursor.getString(fileNameColumn)));
                playerHolder.lengthView.setText(formatDuration(cursor.getInt(durationColumn)));
                playerHolder.fileSizeView.setText(RecorderUtils.formatFileSize(cursor.getLong(dimensionsColumn)));
                // Progress runs from 0 to 1000, so playProgress is expected on that scale.
                playerHolder.seekBar.setMax(1000);
                // Restores the stored state so a rebound player row shows the same progress, time
                // text and icon.
                playerHolder.seekBar.setProgress(playProgress);
                playerHolder.playtimeView.setText(playtimeText);
                playerHolder.statusIcon.setImageResource(playing ? R.drawable.list_media_play : R.drawable.list_media_pause);

                // Context menu
                playerHolder.contextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onMenuClick(v, fileName, viewType, adapterPosition);
                        }
                    }
                });

                // SeekBar
                if (seekBarListener != null) {
                    playerHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
                }
            }

            // Register listener now for all view types
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(fileName, viewType, adapterPosition);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(v, fileName, viewType, adapterPosition);
                    }
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }
    }

    /**
     * View type 2 inflates the ad container, hands it to adHelper.showNativeAd and appends a
     * divider of line_height; type 0 inflates the plain item with a format label and type 1 the
     * player layout.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder viewHolder;
        if (viewType == 2) {
            final ViewGroup adView = (ViewGroup)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_native_list_view_container, parent, false);
            adHelper.showNativeAd(adView, 1);
            // Add the bottom divider for the ad
            final View divider = new View(context);
            divider.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.line_divider));
            final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.line_height));
            divider.setLayoutParams(lParams);
            adView.addView(divider);
            viewHolder = new AdViewHolder(adView, viewType);
        } else {
            final LayoutInflater listItemLayoutInflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                final View listItemView = listItemLayoutInflater
                        .inflate(R.layout.player_list_item, parent, false);
                viewHolder = new RecordingViewHolder(listItemView, viewType);
            } else {
                final View listItemView = listItemLayoutInflater
                        .inflate(R.layout.media_player, parent, false);
                viewHolder = new PlayerViewHolder(listItemView, viewType);
            }
        }
        return viewHolder;
    }

    /**
     * With ads on, one extra row is counted even for an empty cursor, which then shows only the ad
     * at position 0; an invalidated cursor shows nothing.
     */
    @Override
    public int getItemCount() {
        if (getCursor() == null) {
            return 0;
        }
        if (dataValid) {
            return (showAd) ? getCursor().getCount() + 1 : getCursor().getCount();
        } else {
            return 0;
        }
    }

    /**
     * The ad check comes first, so a playingPosition equal to the ad slot still draws the ad.
     */
    @Override
    public int getItemViewType(int position) {
        if (showAd && adPosition == position) {
            return 2;
        }
        return playingPosition == position ? 1 : 0;
    }

    /**
     * Only stores the flag; adPosition, the item count and bound rows are not refreshed here.
     */
    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
        void onMenuClick(View v, String fileName, int viewType, int position);
        void onItemLongClick(View v, String fileName, int viewType, int position);
        void onItemClick(String fileName, int viewType, int position);
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * This setter and the two below store the value for later binds and, if a player row has been
     * bound, update its view at once.
     */
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
        if (this.playerHolder != null) this.playerHolder.seekBar.setProgress(playProgress);
    }

    public void setPlaytimeText(String playtimeText) {
        this.playtimeText = playtimeText;
        if (this.playerHolder != null) this.playerHolder.playtimeView.setText(playtimeText);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (this.playerHolder != null) this.playerHolder.statusIcon.setImageResource(playing ? R.drawable.list_media_play : R.drawable.list_media_pause);
    }

    /**
     * Asks the RecyclerView to rebind the ad slot, only when that slot lies inside the list.
     */
    public void refreshAdPosition() {
        if (adPosition >= 0 && adPosition < getItemCount()) notifyItemChanged(adPosition);
    }

    /**
     * Holds the views shared by all row layouts, looked up by id, plus the view type chosen in
     * onCreateViewHolder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public final int viewType;
        public final View divider;
        public final TextView dateTimeView;
        public final TextView fileNameView;
        public final TextView lengthView;
        public final TextView fileSizeView;

        public ItemViewHolder(View listItem, int viewType) {
            super(listItem);
            this.viewType = viewType;
            divider = listItem.findViewById(R.id.divider);
            dateTimeView = (TextView) listItem.findViewById(R.id.play_item_date_time);
            fileNameView = (TextView) listItem.findViewById(R.id.play_item_file_name);
            lengthView = (TextView) listItem.findViewById(R.id.play_item_length);
            fileSizeView = (TextView) listItem.findViewById(R.id.play_item_file_size);
        }
    }

    public static class AdViewHolder extends ItemViewHolder {

        public AdViewHolder(View listItem, int viewType) {
            super(listItem, viewType);
        }
    }

    public static class RecordingViewHolder extends ItemViewHolder {

        public final TextView typeTextView;

        public RecordingViewHolder(View listItem, int viewType) {
            super(listItem, viewType);
            typeTextView = (TextView) listItem.findViewById(R.id.type_text);
        }
    }

    /**
     * Adds the playback controls of the expanded row; its seek bar listener and menu button are
     * wired in bindItem.
     */
    public static class PlayerViewHolder extends ItemViewHolder {

        public final ImageView statusIcon;
        public final TextView playtimeView;
        public final SeekBar seekBar;
        public final ImageView contextButton;

        public PlayerViewHolder(View listItem, int viewType) {
            super(listItem, viewType);
            statusIcon = (ImageView) listItem.findViewById(R.id.play_status_icon);
            playtimeView = (TextView) listItem.findViewById(R.id.play_playtime);
            seekBar = (SeekBar) listItem.findViewById(R.id.play_seekbar);
            contextButton = (ImageView) listItem.findViewById(R.id.play_context_btn);
        }
    }
}
