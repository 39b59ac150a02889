// Stand-in for the job types of app.store.JobScheduler (no served class known); declaration only.
package j2;

public interface c_2 {

    interface b_2 {
    }
}
