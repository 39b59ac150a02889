/*
 * Declares a closeable store of persisted transport events grouped by TransportContext. It covers
 * inserting an event and loading a batch for a context, keeping a next-run time per context,
 * deleting or saving batches of events, counting, listing contexts and checking whether a context
 * is present.
 */
package app.store;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

public interface JobStore extends Closeable {

    /**
     * Takes a context and an event and returns the persisted form of that event.
     */
    public PersistedEvent insert(TransportContext job, EventInternal key);

    public Iterable<PersistedEvent> loadBatch(TransportContext job);

    public void setNextRun(TransportContext job, long nextRunTime);

    public void deleteAll(Iterable<PersistedEvent> jobs);

    public Iterable<TransportContext> loadAll();

    public int count();

    public boolean contains(TransportContext job);

    public long nextRunTime(TransportContext job);

    public void saveAll(Iterable<PersistedEvent> nonPeriodicJobs);
}
