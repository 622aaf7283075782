package unnamed;

/**
 * A background task. The alarm receiver and the job services create it by class name with its
 * public no-arg constructor and run it.
 */
public interface TaskRunner {
  /** Returned by {@link #run()} when the task is finished. */
  bcj<Boolean> DONE = new bcj<>();

  /** Returned by {@link #run()} when the task is to run again. */
  bcj<Boolean> RETRY = new bcj<>();

  /** Returns DONE, RETRY or a pending future whose value says whether to reschedule the job. */
  bcj<Boolean> run();

  /** Called when the job is stopped before it finished; true asks for a reschedule. */
  boolean onStop();
}
