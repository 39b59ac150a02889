/*
 * Lists saved audio recordings from a cursor loader and lets the user play, rename, delete and
 * share them. The first load result for each view builds the adapter in setupList; later results
 * go through swapCursor. Every file change touches the file, the ConfigWriter database and
 * MediaStore in turn, then calls restartLoader, which stops playback and reloads the list. One
 * MediaPlayer per view plays the chosen file while two handler runnables advance playbackPosition,
 * measured in thousandths of the file's duration, and a dim-screen wake lock is held. A file name
 * passed to newInstance is offered for renaming, or loaded into the player, after the first load.
 */
package app.recordings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.voicerecorder.R;

import app.ads.NativeAdCallback;
import app.recorder.ui.BaseFragment;
import data.ConfigWriter;
import data.RecordingsContract;
import media.MediaStoreUtils;
import recorder.RecorderUtils;
import recordings.adapter.RecordingListAdapter;

import java.io.File;

public class RecordingsFragment extends BaseFragment {
    static final public String TAG = RecordingsFragment.class.getName();

    /**
     * Package-visible so RenameRunnable can record a confirmed replace-rename through the same
     * database object.
     */
    ConfigWriter recordingsDatabase;
    private Handler handler;
    /**
     * Null until the first playFile of this view, and null again after onDestroyView, so every use
     * checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The cursor the adapter currently shows. swapCursor closes the previous one, and the rename
     * dialog buttons read its first row.
     */
    private Cursor cursor;
    private RecyclerView recyclerView;
    /**
     * Null until onCreateOptionsMenu runs, which is why updateNoAdsMenu checks it.
     */
    MenuItem noAdsMenuItem;
    LinearLayoutManager layoutManager;
    /**
     * Kept from onCreateView so the share and rename dialogs can inflate their layouts later.
     */
    LayoutInflater inflater;
    private RecordingListAdapter recordingsAdapter;
    /**
     * Created in setupList, so it is null until the first load. It is acquired in startPlayback
     * and released on pause, completion and restartLoader.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by a long click or menu click on a row just before the popup opens;
     * onContextItemSelected acts on this name.
     */
    private String selectedFileName;
    /**
     * Divisor for the tick step: elapsed milliseconds divided by it give thousandths of the
     * duration, e.g. a 60000 ms file gives 60.0.
     */
    private float durationSeconds;
    /**
     * Delay between progress ticks, the duration in ms divided by 1000 and clamped to 20..1000, so
     * one tick moves about one seek unit.
     */
    private int tickIntervalMs;
    /**
     * Wall-clock time of the last tick; progress comes from real elapsed time, so a late tick
     * still advances by the right amount.
     */
    private long lastTickTime;

    /**
     * The current playback position, in seek bar units.
     */
    private float playbackPosition;

    /**
     * False until the first load finishes for this view; onCreateView resets it so a new view
     * builds a new adapter.
     */
    boolean cursorLoaded = false;
    /**
     * If true then the first recording is loaded into the player
     * after the next cursor swap.
     */
    boolean pendingRename = false;

    // Handlers and callbacks for updating the progress and time displays.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Example: 60 ms elapsed in a 60 s file adds 60 / 60.0 = 1.0 unit. The sum stays a
            // float so fractions are not lost when the adapter gets the int.
            playbackPosition += (System.currentTimeMillis() - lastTickTime) / durationSeconds;
            lastTickTime = System.currentTimeMillis();
            // Reposts itself until pausePlayback, the completion listener or restartLoader removes
            // it.
            handler.postDelayed(this, tickIntervalMs);
            recordingsAdapter.setPlayProgress((int) (playbackPosition));
        }
    };
    private final Runnable timeDisplayUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposted before the update so the text refreshes once a second; startPlayback posts
            // the first run with no delay.
            handler.postDelayed(this, 1000);
            updateTimeDisplay();
        }
    };

    /**
     * A null name leaves the key out. setupList reads and then removes it, so the prompt shows
     * only once.
     */
    public static RecordingsFragment newInstance(String savedFileName) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        if (savedFileName != null) {
            args.putString("saved_filename", savedFileName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recordings, menu);
        noAdsMenuItem = menu.findItem(R.id.noads_menu);
        // Hides the item at once if the user is already ad-free.
        updateNoAdsMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new view starts with no rename waiting to load a file.
        pendingRename = false;
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_player_list, container, false);
        setToolbarTitle(getString(R.string.menu_recorder_list));
        setHasOptionsMenu(true);
        // Created on the UI thread running onCreateView, so both progress runnables run there.
        handler = new Handler();
        recordingsDatabase = new ConfigWriter(getAppContext());
        // Makes the next onLoadFinished build the list through setupList for this new RecyclerView
        // instead of swapping into an adapter tied to the old view.
        cursorLoaded = false;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // When a native ad for slot 1 loads, the adapter repositions it, but only once the list
        // exists.
        getActivityHost().setNativeAdListener(new NativeAdCallback() {
            @Override
            public void onAdLoaded() {
                if (recordingsAdapter != null) {
                    recordingsAdapter.refreshAdPosition();
                }
            }
        }, 1);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closes the cursor last handed to the list. It is still null if no load has finished.
        // The loader goes with it, so a new view gets a fresh cursor instead of this closed one.
        getLoaderManager().destroyLoader(1);
        if (cursor != null) {
            cursor.close();
        }
        // The player is released with the view; playFile makes a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Asks for a fresh native ad for the same slot 1 unless the user has bought the ad-free
        // option.
        if (!getActivityHost().isAdFree()) {
            getActivityHost().reloadNativeAd(1);
        }
        super.onDestroyView();
    }


    /**
     * Only hides the item; nothing here shows it again.
     */
    public void updateNoAdsMenu() {
        if (getActivityHost().isAdFree()) {
            if (noAdsMenuItem != null) {
                noAdsMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Creates the recordings directory if it is missing, using mkdir, which creates one level;
     * true only if it then exists and is writable.
     */
    public boolean canUseStorage(boolean promptUser) {
        File dir = RecorderUtils.getRecordingDirectory(getAppContext());
        return (dir.exists() || dir.mkdir()) && dir.canWrite();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.noads_menu) {
            getActivityHost().launchPurchaseFlow();
            return true;
        } else if (id == R.id.clear_all_menu) {
            confirmDeleteAll(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once per view, on the first load result, and takes over the cursor; later results go
     * through swapCursor.
     */
    void setupList(Cursor cursor) {
        this.cursor = cursor;
        String saveFileName = getArguments().getString("saved_filename");
        // Removed so later reloads and recreated views do not prompt for the same file again.
        getArguments().remove("saved_filename");
        recordingsAdapter = new RecordingListAdapter(getActivity(), cursor, !getActivityHost().isAdFree(), getActivityHost());
        recordingsAdapter.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback should resume when the drag ends.
            private boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the position; progress set by the tick runnable is
                // ignored here.
                if (fromUser) {
                    playbackPosition = progress;
                    updateTimeDisplay();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing stops the tick runnable so it cannot overwrite the position while the
                // user drags.
                wasPlaying = mediaPlayer.isPlaying();
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // Converts seek units to ms, e.g. 60000 ms at unit 500 gives 60 * 500 = 30000.
                    // The division runs first, so durations under one second give 0.
                    int seekPos = mediaPlayer.getDuration() / 1000 * (int) playbackPosition;
                    // A zero result is sent to the player as 1 ms.
                    if (seekPos == 0) {
                        seekPos = 1;
                    }
                    mediaPlayer.seekTo(seekPos);
                    // Resumes only if the player was running when the drag began.
                    if (wasPlaying) {
                        startPlayback();
                    }
                }
            }
        });

        recordingsAdapter.setItemListener(new RecordingListAdapter.ItemListener() {
            @Override
            public void onItemLongClick(View v, String fileName, int type, int pos) {
                selectedFileName = fileName;
                showItemMenu(v);
            }

            @Override
            public void onMenuClick(View v, String fileName, int type, int pos) {
                selectedFileName = fileName;
                showItemMenu(v);
            }

            @Override
            public void onItemClick(String fileName, int type, int pos) {
                // Any type other than 1 is a list row, which loads that file and starts it; type 1
                // only toggles an already loaded player.
                if (type != 1) {
                    playFile(fileName, pos, true);
                } else {
                    // Player action button pressed
                    if (mediaPlayer != null) {
                        // Does nothing before a file has been loaded, since the player is still
                        // null.
                        if (mediaPlayer.isPlaying()) pausePlayback();
                        else startPlayback();
                    }
                }
            }
        });

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recordingsAdapter);
        registerForContextMenu(getRecyclerView());
        // Keeps the screen dimmed but on while playing; ON_AFTER_RELEASE resets the user activity
        // timer on release, so the screen stays on a little longer.
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE,
                "ProRecorder");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());

        // Only a non-empty name from newInstance triggers this. With renameWhenNew, which defaults
        // to true, the rename dialog opens; otherwise the cursor's first row is loaded without
        // starting.
        if (saveFileName != null && !saveFileName.equals("")) {
            if (sharedPrefs.getBoolean("renameWhenNew", true)) {
                showRenameDialog(saveFileName, true);
            } else {
                if (cursor.moveToFirst()) {
                    playFile(cursor.getString(cursor.getColumnIndex("file_name")), 0, false);
                }
            }
        }
    }

    void showItemMenu(View v) {
        // The popup reuses onContextItemSelected, which reads the selectedFileName set just before
        // this call.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.inflate(R.menu.drop_down);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menu_item) {
                return onContextItemSelected(menu_item);
            }
        });
        popup.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; cursorLoaded decides whether the result builds the list or is
        // swapped in.
        getLoaderManager().restartLoader(1, null, loaderCallbacks);
    }

    /**
     * Deletes each file named by a database row, skipping any that are missing, then clears the
     * table, drops the directory from MediaStore and reloads. Files with no database row are not
     * touched by the loop.
     */
    private void deleteAllRecordings() {
        Cursor cursor = recordingsDatabase.getAllRecordings();

        // Delete file from storage
        if (cursor.moveToFirst()) {
            do {
                String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                File file = new File(RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext()), fileName);
                if (file.exists()) {
                    file.delete();
                }
            } while (cursor.moveToNext());
        }
        // This is a separate cursor from the one the list shows, so it is closed here.
        cursor.close();

        // Cleanup DB
        recordingsDatabase.deleteAll();

        // Clearing Recordings Directory from Media Store
        MediaStoreUtils.removeFromMediaStore(getActivity().getApplicationContext().getContentResolver(),
                RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext()).getAbsolutePath());

        // The reload also stops playback and resets the player, since its file may be gone.
        restartLoader();
    }

    /**
     * onConfirmed, when given, runs only after deleteAllRecordings has finished.
     */
    void confirmDeleteAll(final DialogInterface.OnClickListener onConfirmed) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.msg_sure);
        dialogBuilder.setTitle(getString(R.string.button_delete))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllRecordings();
                                if (onConfirmed != null) {
                                    onConfirmed.onClick(dialog, which);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Both modes delete fileName on confirm. For a replace, fileName is the existing target, so it
     * is deleted before onConfirmed renames the old file to that name.
     */
    void confirmFileAction(final String fileName, boolean replacing, final DialogInterface.OnClickListener onConfirmed) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        String confirmMessage, confirmTitle;
        int confirmButtonTextResId;
        if (replacing) {
            confirmMessage = getString(R.string.rename_file_warning, fileName);
            confirmTitle = getString(R.string.replace_title_warning);
            confirmButtonTextResId = R.string.button_replace;
        } else {
            confirmMessage = getString(R.string.delete_file_warning, fileName);
            confirmTitle = getString(R.string.delete_file_warning_title);
            confirmButtonTextResId = R.string.button_delete;
        }
        String confirmButtonText = getString(confirmButtonTextResId);
        dialogBuilder.setTitle(confirmTitle)
                .setMessage(confirmMessage)
                .setCancelable(true)
                .setPositiveButton(confirmButtonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteFile runs before onConfirmed; for a replace, onConfirmed
                                // is a RenameConfirmListener, which depends on the target already
                                // being gone.
                                deleteFile(fileName);
                                if (onConfirmed != null) {
                                    onConfirmed.onClick(dialog, which);
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The result of canUseStorage is ignored; it is called so the recordings directory exists
        // once permissions are granted.
        if (isViewReady()) {
            if (getActivityHost().ensurePermissions()) {
                canUseStorage(true);
            }
        }
    }

    void showMissingFileDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.popup_missing_file_title))
                .setMessage(getString(R.string.popup_missing_file))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_refresh),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refresh rebuilds the database from the recordings directory,
                                // then reloads the list so the missing entry can disappear.
                                RecorderUtils.scanRecordings(recordingsDatabase, getAppContext());
                                restartLoader();
                            }
                        })
                .setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * pos is the adapter row to mark as playing; start false loads the file and leaves it paused.
     */
    private void playFile(String fileName, int pos, boolean start) {
        if (!canUseStorage(true)) {
            return;
        }
        // The row is marked before the existence check, so a missing file still marks it until the
        // next swap resets it.
        recordingsAdapter.setPlayingPosition(pos);
        File file = new File(RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext()), fileName);
        if (file.exists()) {
            if (!prepareMediaPlayer(file)) {
                return;
            }
            // Example: 60000 ms gives 60.0 seconds and a 60 ms tick; 5000 ms gives 5, raised to
            // 20; 2000000 ms gives 2000, lowered to 1000.
            durationSeconds = mediaPlayer.getDuration() / 1000f;
            tickIntervalMs = mediaPlayer.getDuration() / 1000;
            if (tickIntervalMs < 20) {
                tickIntervalMs = 20;
            }
            if (tickIntervalMs > 1000) {
                tickIntervalMs = 1000;
            }
            // A newly loaded file starts at the beginning.
            playbackPosition = 0;
            if (start) {
                startPlayback();
            } else {
                // setPlaying(true) is the same call pause and completion make, while startPlayback
                // passes false, so the row shows a loaded file that is not running.
                recordingsAdapter.setPlaying(true);
            }
        } else {
            showMissingFileDialog();
        }

    }

    private long getRecordingId(String fileName) {
        return recordingsDatabase.getRecordingId(fileName);
    }

    /**
     * The row is found by name first, then deleted by its id.
     */
    private void removeFromDatabase(String fileName) {
        recordingsDatabase.deleteRecording(getRecordingId(fileName));
    }

    /**
     * The database row and MediaStore entry are removed only if the file existed and File.delete
     * succeeded.
     */
    private void deleteFile(String fileName) {
        File file = new File(RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext()), fileName);
        if (file.exists()) {
            // Delete file
            if (file.delete()) {
                // Delete db record
                removeFromDatabase(file.getName());
                // Refresh MediaStore
                MediaStoreUtils.removeFromMediaStore(getActivity().getApplicationContext().getContentResolver(), file.getAbsolutePath());

            }
        }
        // Reloads even when nothing was deleted, which also stops playback.
        restartLoader();
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses playback, which also stops the runnables and releases the wake
        // lock.
        pausePlayback();
        super.onStop();
    }

    /**
     * The warning's only button closes the dialog and then shares the file anyway.
     */
    void showShareWarning(final File file) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogLayout = inflater.inflate(R.layout.confirm_pop_layout, null, false);
        TextView subtitle = (TextView) dialogLayout.findViewById(R.id.pop_subtitle);
        subtitle.setText(getString(R.string.popup_share_filesize_warning,
                RecorderUtils.formatFileSize(file.length())));
        CheckBox suppressCheck = (CheckBox) dialogLayout.findViewById(R.id.pop_up_surpress);
        suppressCheck.setText(R.string.popup_show_again_checkbox);
        suppressCheck.setChecked(false);
        suppressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores false, so onContextItemSelected shares large files
                // without this warning from then on; commit writes synchronously.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit().putBoolean("warnForLargeFiles", !isChecked).commit();
            }
        });
        dialogBuilder.setTitle(getString(R.string.popup_share_filesize_title))
                .setView(dialogLayout)
                .setCancelable(true)
                .setNeutralButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                shareFile(file);
                            }
                        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * newRecording true shows the "don't show again" box and, after the dialog, loads the first
     * list row into the player.
     */
    void showRenameDialog(String fileName, boolean newRecording) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final String oldFileName = fileName;
        // Drops only the last extension, e.g. "memo.v2.wav" becomes "memo.v2".
        String startingText = fileName.replaceAll("\\.[^\\.]*$", "");
        String[] parts = fileName.split("\\.");
        // Takes the last dot-separated part, so "memo.v2.wav" keeps ".wav" for the new name.
        final String extension = parts.length > 0 ? ("." + parts[parts.length - 1]) : "..wav";
        View dialogLayout = inflater.inflate(R.layout.confirm_pop_rename_layout, null, false);
        CheckBox suppressCheck = (CheckBox) dialogLayout.findViewById(R.id.pop_up_surpress);
        suppressCheck.setText(R.string.popup_show_again_checkbox);
        suppressCheck.setChecked(false);
        suppressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit().putBoolean("renameWhenNew", !isChecked).commit();
            }
        });
        final EditText input = (EditText) dialogLayout.findViewById(R.id.input_text);
        input.setText(startingText);
        input.selectAll();
        if (newRecording) {
            suppressCheck.setVisibility(View.VISIBLE);
        } else {
            suppressCheck.setVisibility(View.GONE);
        }
        dialogBuilder.setTitle(getString(R.string.popup_rename_title))
                .setView(dialogLayout)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The original extension is re-attached to whatever was typed;
                                // renameFile strips the forbidden characters only after this
                                // comparison.
                                String newName = input.getText().toString() + extension;
                                if (!oldFileName.equals(newName)) {
                                    // Only a new recording sets the flag, so only then does
                                    // swapCursor load the first row after the rename reloads the
                                    // list.
                                    pendingRename = newRecording;
                                    renameFile(oldFileName, newName);
                                } else {
                                    // Close dialog and play the file
                                    dialog.cancel();
                                    // With an unchanged name no reload happens and swapCursor
                                    // never runs, so the first row is loaded here instead.
                                    if (newRecording && cursor.moveToFirst()) {
                                        String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                                        playFile(fileName, 0, false);
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Cancelling a new recording still loads the first row, as an
                                // unchanged name does.
                                if (newRecording && cursor.moveToFirst()) {
                                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                                    playFile(fileName, 0, false);
                                }
                            }
                        });
        final AlertDialog alertDialog = dialogBuilder.create();

        // Focus input and show keyboard
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once the text field gains focus, the soft keyboard is forced to show for
                    // this dialog.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Prepare the Media Player for a new file. Returns false, after showing the play error, when
     * the file cannot be loaded.
     */
    private boolean prepareMediaPlayer(File file) {
        // One player is created per view and reused. Later files only reset it before setting a new
        // data source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion both runnables stop and the position returns to zero. The
                    // player stays prepared, so a later start plays from the beginning.
                    handler.removeCallbacks(progressUpdater);
                    handler.removeCallbacks(timeDisplayUpdater);
                    playbackPosition = 0;
                    recordingsAdapter.setPlayProgress(0);
                    updateTimeDisplay();
                    recordingsAdapter.setPlaying(true);
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (isViewReady() && getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.media_play_error,
                                Toast.LENGTH_LONG).show();
                    }
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // resets the display and releases the wake lock.
                    return false;
                }
            });
        } else {
            // reset returns the reused player to the idle state, where setDataSource is allowed
            // again.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
        } catch (Throwable t) {
            // Any failure in loading leaves playFile returning early, with the row already marked
            // by setPlayingPosition.
            Toast.makeText(getActivity(), R.string.media_play_error, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void pausePlayback() {
        // A call while paused or with no player does nothing, so onStop is harmless before any
        // playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacks(timeDisplayUpdater);
            recordingsAdapter.setPlaying(true);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    private void renameFile(String oldFileName, String newFileName) {
        // Removes | \ ? * < " : > + [ ] / and ', e.g. "a:b?.wav" becomes "ab.wav".
        newFileName = newFileName.replaceAll("\\||\\\\|\\?|\\*|<|\"|:|>|\\+|\\[|\\]|/|'", "");
        final File oldFile = new File(RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext()), oldFileName);
        if (oldFile.exists()) {
            final File newFile = new File(RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext()), newFileName);
            // An existing target needs confirmation; on confirm, confirmFileAction deletes the
            // target and the listener then renames onto the freed name.
            if (newFile.exists()) {
                confirmFileAction(
                        newFileName, true, new RenameConfirmListener(this, oldFile, newFile, oldFileName, newFileName));
            } else {
                // Save name
                if (oldFile.renameTo(newFile)) {
                    recordingsDatabase.renameRecording(oldFileName, newFileName);
                    MediaStoreUtils.updateRenamedFile(getActivity().getApplicationContext(), oldFile.getAbsolutePath(), newFile);
                    restartLoader();
                }
            }
        }
    }

    private void shareFile(File file) {
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared under that authority.
        Uri uriForFile = FileProvider.getUriForFile(getAppContext(), getAppContext().getPackageName() + ".provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is audio/wav whatever the file's extension is.
        shareIntent.setType("audio/wav");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_title)));
    }

    private void startPlayback() {
        // Does nothing if there is no player or it is already running, so the runnables are never
        // posted twice.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Resets the tick base so the first tick counts only time since start, not time spent
            // paused.
            lastTickTime = System.currentTimeMillis();
            // Progress waits one interval before moving, while the time text updates at once.
            handler.postDelayed(progressUpdater, tickIntervalMs);
            handler.post(timeDisplayUpdater);
            recordingsAdapter.setPlaying(false);
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Called after every file change. Resetting the player clears the loaded file, so play only
     * works again after a new playFile.
     */
    final void restartLoader() {
        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacks(timeDisplayUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // Nothing plays any more, so the screen lock taken in startPlayback goes too.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // cursorLoaded is already true here, so the result goes to swapCursor.
        getLoaderManager().restartLoader(1, null, loaderCallbacks);
    }

    private void updateTimeDisplay() {
        // Example: position 500 in a 60000 ms file gives 500 * 60000 / 1000 = 30000 ms. It needs a
        // loaded player, since mediaPlayer is read without a null check.
        int timeMillis = (int) (playbackPosition * mediaPlayer.getDuration() / 1000f);
        recordingsAdapter.setPlaytimeText(RecorderUtils.formatTimeMillis(timeMillis));
    }

    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
            // No selection, arguments or sort order, so every row comes in the provider's default
            // order with these columns.
            return new CursorLoader(getContext(),
                    RecordingsContract.CONTENT_URI,
                    new String[]{"_id",
                            "time",
                            "file_name",
                            "duration",
                            "dimensions",
                            "type",
                            "standard",
                            "waves"},
                    null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            // The first result for this view builds the adapter; later ones are swapped into it.
            if (!cursorLoaded) {
                setupList(data);
                cursorLoaded = true;
            } else {
                swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
            // Clears the adapter's cursor when the loader is reset.
            recordingsAdapter.changeCursor(null);
        }
    };

    /**
     * Swaps in a reloaded cursor and closes the previous one.
     */
    public void swapCursor(Cursor cursor) {
        // The adapter gets the new cursor before the old one is closed, so it never holds a closed
        // cursor.
        recordingsAdapter.changeCursor(cursor);
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        // -1 clears the playing row, since rows may have moved after the reload.
        recordingsAdapter.setPlayingPosition(-1);
        recordingsAdapter.notifyDataSetChanged();
        if (pendingRename) {
            // Cleared before playFile so only this swap loads the first row.
            pendingRename = false;
            if (this.cursor.moveToFirst()) {
                playFile(this.cursor.getString(this.cursor.getColumnIndex("file_name")), 0, false);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return 1;
    }

    public void refreshAdapter() {
        if (recordingsAdapter != null) {
            recordingsAdapter.refreshAdPosition();
        }
    }

    /**
     * Turns off ad rows in the list and hides the no-ads menu item.
     */
    @Override
    public void onLoaded() {
        recordingsAdapter.setShowAd(false);
        recordingsAdapter.notifyDataSetChanged();
        updateNoAdsMenu();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menu_item) {
        // Copied now because later long clicks overwrite selectedFileName before the dialogs act.
        final String fileName = selectedFileName;
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        switch (menu_item.getItemId()) {
            case R.id.player_context_delete:
                confirmFileAction(fileName, false, null);
                return true;
            case R.id.player_context_rename:
                showRenameDialog(fileName, false);
                return true;
            case R.id.player_context_share:
                final File file = new File(RecorderUtils.getRecordingDirectory(getAppContext()), fileName);
                // 5 * 1024 * 1024 is 5242880 bytes; larger files show the warning unless
                // warnForLargeFiles has been turned off.
                if (file.length() > 5 * 1024 * 1024
                        && sharedPrefs.getBoolean("warnForLargeFiles", true)) {
                    showShareWarning(file);
                } else {
                    shareFile(file);
                }
                return true;
            default:
                return super.onContextItemSelected(menu_item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
