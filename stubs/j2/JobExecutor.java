// Stand-in for the executor type of app.store.JobScheduler (no served class known); declaration only.
package j2;

public interface JobExecutor {
}
