/*
 * Settings screen built from a preferences XML resource, plus a privacy-policy entry added in code
 * that is shown only while consent requires privacy options and ads are not removed. Tapping the
 * save-directory entry opens a document-tree picker; onActivityResult hands the chosen tree URI to
 * promptMoveFiles, which counts the current recordings and asks whether to move them. applySaveDir
 * then stores the new path and either runs MoveRecordingsTask or rescans directly, and both paths
 * end by refreshing the directory summary. onStart locks the audio options while the service's
 * recorder reports a state below 5. The options menu offers a no-ads purchase item that is hidden
 * once the app is ad-free.
 */
package app.recorder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import data.ConfigWriter;
import app.consent.ConsentManager;
import app.consent.ResultCallback;
import app.main.MainActivity;
import com.prilano.soundrecorder.recorder.RecorderService;
import com.prilano.voicerecorder.R;
import recorder.RecorderUtils;
import recorder2.ProRecorder;
import storage.MoveRecordingsTask;
import storage.PathResolver;

import java.io.File;

public class SettingsFragment2 extends androidx.preference.PreferenceFragmentCompat {

    public static final String TAG = SettingsFragment2.class.getName();
    /**
     * Receives onSectionSelected(2) from onResume; it exists only while the host implements
     * SectionListener.
     */
    private SectionListener callbacks;
    /**
     * All but privacyPolicyPreference are looked up by key in onCreatePreferences;
     * privacyPolicyPreference is built in code and added or removed at runtime.
     */
    Preference
            recFormatPreference,
            recSaveDirPreference,
            calibrationPreference,
            moreSettingsPreference,
            privacyPolicyPreference;
    /**
     * Null until onCreateOptionsMenu runs, so updateNoAdsMenuItem checks it before hiding.
     */
    MenuItem noAdsMenuItem;
    ListPreference sampleRatePreference;

    private void promptMoveFiles(Uri dir) {
        // Turns the tree URI from the picker into a document URI for the tree's root, which is
        // what PathResolver resolves to a file-system path.
        Uri tree = DocumentsContract.buildDocumentUriUsingTree(dir,
                DocumentsContract.getTreeDocumentId(dir));
        String absolutePath = PathResolver.getPath(getAppContext(), tree);
        File newPath = new File(absolutePath);
        int count = 0;
        // Sums the matches for every extension in the current recording directory; for example, 3
        // files of one extension and 2 of another give 5, shown as " (5)" after the checkbox
        // label.
        for (String extension : RecorderUtils.EXTENSIONS) {
            File[] files = RecorderUtils.listFilesWithExtension(RecorderUtils.getRecordingDirectory(getAppContext()), extension);
            if (files != null) {
                count += files.length;
            }
        }
        final View checkBoxView = getLayoutInflater().inflate(R.layout.confirm_pop_layout, null, false);
        final CheckBox moveExisting = (CheckBox) checkBoxView.findViewById(R.id.pop_up_surpress);
        moveExisting.setText(getString(R.string.save_dir_check_move) + " (" + count + ")");
        moveExisting.setChecked(false);
        moveExisting.setOnCheckedChangeListener(null);
        // With no recordings the box stays unchecked and disabled, so OK only switches the
        // directory.
        if (count < 1) {
            moveExisting.setEnabled(false);
        }
        TextView message = (TextView) checkBoxView.findViewById(R.id.pop_subtitle);
        // Only the last path segment of the new directory appears in the message.
        message.setText(getString(R.string.save_dir_move_message,newPath.getName()));

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getString(R.string.save_dir_move_title)).setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The checkbox is read when OK is pressed, not when the dialog is built.
                        applySaveDir(moveExisting.isChecked(), newPath);
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        b.setView(checkBoxView);
        b.create().show();
    }

    private void applySaveDir(boolean moveExisting, File newPath) {
        // If the chosen path is not a writable directory, nothing is stored and no feedback is
        // shown.
        if (newPath.isDirectory() && newPath.canWrite()) {
            // Captured before recSaveDir is overwritten below; it is the source directory passed
            // to the move task.
            File oldPath = RecorderUtils.getRecordingDirectory(getAppContext());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
            prefs.edit().putString("recSaveDir", newPath.getAbsolutePath()).apply();

            RecorderUtils.updateNoMediaFile(getAppContext());

            // Moving ends in onMoveComplete, which only refreshes the summary; not moving goes
            // through commitSaveDir, which also rescans recordings.
            if (moveExisting) {
                new MoveRecordingsTask(getAppContext(), getActivity(), () -> {
                    onMoveComplete();
                }, oldPath, newPath).execute("");
            } else {
                commitSaveDir();
            }

        }
    }

    private void commitSaveDir() {
        // Rescans recordings with a fresh ConfigWriter, then shows the new directory.
        RecorderUtils.scanRecordings(new ConfigWriter(getAppContext()), getAppContext());
        updateSaveDirSummary();
    }

    /**
     * Returns the recorder of the running RecorderService, or null if there is none.
     */
    private ProRecorder currentRecorder() {
        ProRecorder recorder = null;
        RecorderService rs = RecorderService.getInstance();
        if (rs != null) {
            recorder = rs.getRecorder();
        }
        return recorder;
    }

    /**
     * Linear scan comparing key with getKey() of each entry of getPreferenceScreen().
     */
    private boolean hasPreference(String key) {
        int count = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < count; i++) {
            if (key.equals(getPreferenceScreen().getPreference(i).getKey())) {
                return true;
            }
        }
        return false;
    }

    private void onMoveComplete() {
        updateSaveDirSummary();
    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static SettingsFragment2 newInstance() {
        return new SettingsFragment2();
    }

    /**
     * a hook for activity to notify fragment to update the menu item
     */
    public void refreshNoAdsMenu() {
        updateNoAdsMenuItem();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Finds the item right after inflating so updateNoAdsMenuItem can hide it at once when
        // already ad-free.
        inflater.inflate(R.menu.no_ads, menu);
        noAdsMenuItem = menu.findItem(R.id.noads_menu);
        updateNoAdsMenuItem();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Presence is checked by the key "key_pp", so repeated calls never add the entry twice or
     * remove a missing one.
     */
    void setPrivacyPolicyVisible(boolean privacyRequired){
        if (privacyRequired){
            if (!hasPreference(privacyPolicyPreference.getKey())){
                getPreferenceScreen().addPreference(privacyPolicyPreference);
            }
        }else{
            if(hasPreference(privacyPolicyPreference.getKey())){
                getPreferenceScreen().removePreference(privacyPolicyPreference);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here and set again in onAttach only when the context implements SectionListener; onResume
        // skips the notification while it is null.
        this.callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the no-ads click by starting the purchase flow in the host activity.
        if (item.getItemId() == R.id.noads_menu) {
            getMainActivity().launchPurchaseFlow();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Let the activity know we are in this section, for UI navigation

        if (this.callbacks != null) {
            this.callbacks.onSectionSelected(2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // recSaveDirPreference is null when onCreatePreferences skipped the lookups because no
        // context was available.
        if (recSaveDirPreference != null) {
            // The summary shows the full absolute path of the current recording directory.
            File saveDir = RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext());
            String summary = saveDir.getAbsolutePath();
            recSaveDirPreference.setSummary(summary);

            //Disable audio options if state is not stopped
            boolean enablePrefs = true;
            ProRecorder recorder = currentRecorder();
            // States below 5 lock the audio options below. When no service or no recorder exists,
            // currentRecorder() returns null and they stay enabled.
            if (recorder != null && recorder.getState() < 5) {
                enablePrefs = false;
            }

            // Every entry is dereferenced in the loop, so all four preferences must have been
            // found in onCreatePreferences; only recSaveDirPreference is checked first.
            Preference[] preferences = {sampleRatePreference, recSaveDirPreference, calibrationPreference, recFormatPreference};

            for (Preference p : preferences) {
                p.setEnabled(enablePrefs);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come first: every findPreference call below reads the screen inflated here.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        if(getActivity() != null){
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.drawer_entry_settings));
        }

        // Created before setPrivacyPolicyVisible, which reads its key.
        privacyPolicyPreference = new Preference(requireContext());
        privacyPolicyPreference.setTitle("Privacy Policy");
        privacyPolicyPreference.setKey("key_pp");
        // Both must hold: the consent SDK requires privacy options and the user has not removed
        // ads.
        boolean privacyRequired = ConsentManager.getInstance().isPrivacyOptionsRequired() && !getMainActivity().adsRemoved;
        setPrivacyPolicyVisible(privacyRequired);

        privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // After the consent form finishes, banners are reloaded and visibility is
                // rechecked, so the entry can disappear if the requirement no longer applies.
                ConsentManager.getInstance().gatherConsentWithForm(getAppContext(), getActivity(), new ResultCallback() {
                    @Override
                    public void onResult(boolean canRequestAds, boolean formShown) {
                        getMainActivity().reloadBannerAds();
                        boolean privacyRequired = ConsentManager.getInstance().isPrivacyOptionsRequired() && !getMainActivity().adsRemoved;
                        setPrivacyPolicyVisible(privacyRequired);
                    }
                });
                return true;
            }
        });

        if (getContext() != null) {
            setHasOptionsMenu(true);
            sampleRatePreference = (ListPreference) findPreference("sampleRateQuality");
            recSaveDirPreference = findPreference("recSaveDir");
            calibrationPreference = findPreference("calibrationSetting");
            moreSettingsPreference = findPreference("moreSettings");
            recFormatPreference = findPreference("recFormat");

            // Below API 24 (Android N) the format summary switches to the text variant about
            // pausing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                recFormatPreference.setSummary(R.string.prefs_recording_format_text_no_pause);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The frequencies are stored as one semicolon-separated string; when the key is
            // absent, only 8000 is offered.
            String freqString = prefs.getString("availableFrequencies", "8000");

            String[] availableFrequencies = freqString.split(";");
            // Labels and values keep the same order and length; for example, "8000;44100" yields
            // two entries whose values stay "8000" and "44100" and whose labels come from
            // getFrequencyLabel.
            String[] frequencyNames = new String[availableFrequencies.length];
            int i = 0;
            for (String fstr : availableFrequencies) {
                frequencyNames[i] = RecorderUtils.getFrequencyLabel(Integer.parseInt(fstr), true, getContext());
                i++;
            }
            if (sampleRatePreference != null) {
                sampleRatePreference.setEntries(frequencyNames);
                sampleRatePreference.setEntryValues(availableFrequencies);
            }

            if (calibrationPreference != null) {
                calibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).openCalibration();
                        }
                        // Returning false leaves the click unconsumed so the preference's default
                        // handling still runs.
                        return false;
                    }
                });
            }

            if (recSaveDirPreference != null) {
                recSaveDirPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // ACTION_OPEN_DOCUMENT_TREE returns a tree URI, which promptMoveFiles
                        // expects.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Request code 9999 must match the check in onActivityResult, which receives the chosen
                        // tree.
                        startActivityForResult(Intent.createChooser(intent, "Choose directory"), 9999);
                        return false;
                    }
                });
            }

            if (moreSettingsPreference != null) {
                moreSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).openMoreSettings();
                        }
                        return false;
                    }
                });
            }

        }
    }

    public void updateNoAdsMenuItem() {
        // The item is only ever hidden here; nothing in this method makes it visible again.
        if (getMainActivity().isAdFree()) {
            //hide the no_ads menu item once ads are removed
            if (noAdsMenuItem != null) {
                noAdsMenuItem.setVisible(false);
            }
        }
    }

    void updateSaveDirSummary() {
        // The move task calls back asynchronously, so the fragment may no longer be attached when
        // this runs.
        if (isAdded() && !isDetached() && getActivity() != null && recSaveDirPreference != null) {
            File saveDir = RecorderUtils.getRecordingDirectory(getActivity().getApplicationContext());
            String summary = saveDir.getAbsolutePath();
            recSaveDirPreference.setSummary(summary);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only the picker's request code with a non-null data URI proceeds; resultCode itself is
        // not consulted.
        if (requestCode == 9999 && resultData != null) {
            if (resultData.getData() != null) {
                Uri dir = resultData.getData();
                promptMoveFiles(dir);
            }
        }
    }

    public Context getAppContext() {
        // Needs an attached activity; getActivity() returns null after the fragment is detached.
        return getActivity().getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //make sure the activity implements the callback interface
        if (context instanceof SectionListener) {
            this.callbacks = (SectionListener) context;
        }
    }

    public MainActivity getMainActivity() {
        // Casts the host, so callers rely on the fragment being placed in a MainActivity.
        return (MainActivity) getActivity();
    }

}
