package app.store;

import g2.o_2;

import java.io.Closeable;

/**
 * Being Closeable, a store can be opened in try-with-resources so close runs even on failure.
 */
public interface JobStore extends Closeable {

    public k_2 insert(o_2 job, g2.i_2 key);

    public Iterable<k_2> loadBatch(o_2 job);

    public void setNextRun(o_2 job, long nextRunTime);

    public void deleteAll(Iterable<k_2> jobs);

    public Iterable<o_2> loadAll();

    public int count();

    public boolean contains(o_2 job);

    public long nextRunTime(o_2 job);

    public void saveAll(Iterable<k_2> nonPeriodicJobs);
}
