// Stand-in for the job type of app.store.JobScheduler (no served class known); declaration only.
package j2;

public interface Job {
}
