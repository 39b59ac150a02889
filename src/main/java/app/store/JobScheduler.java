package app.store;

/**
 * Contract for scheduling tagged jobs and for shutting the scheduler down.
 */
public interface JobScheduler {
    j2.a_2 getExecutor();
    void scheduleJob(long currentTimeMillis, j2.c_2.b_2 job, String tag);
    void shutdown();
}
