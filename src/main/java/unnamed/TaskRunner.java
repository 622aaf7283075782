package unnamed;

/**
 * A background task. The alarm receiver and the job services create it by class name with its
 * public no-arg constructor and run it.
 */
public interface TaskRunner {
  /** Returned by {@link #run()} when the task is finished. */
  ListenableFuture<Boolean> DONE = new ListenableFuture<>();

  /** Returned by {@link #run()} when the task is to run again. */
  ListenableFuture<Boolean> RETRY = new ListenableFuture<>();

  /** Returns DONE, RETRY or a pending future whose value says whether to reschedule the job. */
  ListenableFuture<Boolean> run();

  /** Called when the job is stopped before it finished; true asks for a reschedule. */
  boolean onStop();
}
