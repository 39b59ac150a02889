/*
 * Declares an executor getter, scheduling a job at a millisecond time under a tag, and shutdown.
 */
package app.store;

public interface JobScheduler {
    j2.JobExecutor getExecutor();
    void scheduleJob(long currentTimeMillis, j2.Job job, String tag);
    void shutdown();
}
