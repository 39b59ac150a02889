/*
 * Callback that lets a screen report its drawer section number to its host.
 */
package app.recorder.ui;

/**
 * Told by a shown screen which drawer section it is, so the host can highlight that entry.
 */
public interface SectionListener {
    void onSectionSelected(int section);
}
