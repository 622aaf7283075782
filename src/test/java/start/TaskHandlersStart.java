/*
 * Runs a task through three handlers: the alarm broadcast receiver, the JobScheduler job service
 * and the Firebase JobDispatcher job service. Each is told to use PrintingRunner by class name,
 * and the program prints what each handler does with the runner's result. PrintingRunner.next is
 * static state set just before each handler starts, so each section must set it before triggering
 * its handler.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.google.android.apps.inputmethod.libs.framework.core.AlarmTaskScheduler;
import com.google.android.apps.inputmethod.libs.framework.core.FirebaseJobDispatcherImpl$TaskRunnerJobService;
import com.google.android.apps.inputmethod.libs.framework.core.JobSchedulerImpl$TaskRunnerJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobService;

import unnamed.TaskRunner;
import unnamed.ListenableFuture;

/** Starts the three task handlers with a job that names {@link PrintingRunner}. */
@RunWith(RobolectricTestRunner.class)
public class TaskHandlersStart {

  /** The runner each job names: says that it ran and returns {@code next}. */
  public static class PrintingRunner implements TaskRunner {
    /**
     * Shared by every PrintingRunner instance, because the handlers receive only the class name.
     */
    static ListenableFuture<Boolean> next;

    @Override
    public ListenableFuture<Boolean> run() {
      System.out.println("  PrintingRunner ran");
      return next;
    }

    @Override
    public boolean onStop() {
      return false;
    }
  }

  @Test
  public void start() throws InterruptedException {
    Context context = RuntimeEnvironment.getApplication();
    String runner = PrintingRunner.class.getName();

    System.out.println("Task handlers: an alarm broadcast whose runner returns RETRY (exponential backoff)");
    // The runner returns RETRY, and the broadcast extras carry retry policy 1 and a next delay of
    // 1000 ms.
    PrintingRunner.next = TaskRunner.RETRY;
    context.sendBroadcast(new Intent().setClass(context, AlarmTaskScheduler.TaskAlarmReceiver.class)
        .putExtra("task_info_tag", "start").putExtra("task_runner_class_name", runner)
        .putExtra("task_retry_policy", 1).putExtra("task_retry_next_millis", 1000L));
    // Idling delivers the broadcast, after which a retry alarm is expected to be scheduled.
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlarmManager.ScheduledAlarm retry =
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    Intent next = shadowOf(retry.operation).getSavedIntent();
    // The delay is the alarm's trigger time minus the current elapsed realtime; the retry intent's
    // own next-delay extra shows what the following retry would use.
    System.out.println("  retry alarm in " + (retry.triggerAtTime - SystemClock.elapsedRealtime())
        + " ms for " + next.getData() + ", next delay "
        + next.getLongExtra("task_retry_next_millis", 0) + " ms");

    System.out.println("Task handlers: a JobScheduler job whose runner returns a future that completes true");
    PersistableBundle extras = new PersistableBundle();
    extras.putString("task_runner_class_name", runner);
    JobSchedulerImpl$TaskRunnerJobService jobService =
        Robolectric.buildService(JobSchedulerImpl$TaskRunnerJobService.class).create().get();
    ListenableFuture<Boolean> future = new ListenableFuture<>();
    PrintingRunner.next = future;
    // JobParameters carries job id 1 and the extras naming the runner; the other arguments are
    // left null, false or 0.
    boolean running = jobService.onStartJob(
        new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null));
    // The future completes only after onStartJob has returned, so finishing the job has to follow
    // from the future's completion.
    future.set(true);
    ShadowJobService job = shadowOf(jobService);
    // Polls at most 500 times at 10 ms each, about 5 seconds, waiting for jobFinished to be
    // reported.
    for (int i = 0; i < 500 && !job.getIsJobFinished(); i++) {
      Thread.sleep(10);
    }
    System.out.println("  onStartJob returned " + running + "; jobFinished: " + job.getIsJobFinished()
        + ", reschedule: " + job.getIsRescheduleNeeded());

    System.out.println("Task handlers: a Firebase JobDispatcher job whose runner returns DONE");
    PrintingRunner.next = TaskRunner.DONE;
    // startCommand with flags 0 and start id 1 delivers the intent that names the runner; with a
    // DONE result, the print shows whether the service stopped itself.
    FirebaseJobDispatcherImpl$TaskRunnerJobService firebase = Robolectric.buildService(
        FirebaseJobDispatcherImpl$TaskRunnerJobService.class,
        new Intent().putExtra("tag", "start").putExtra("task_runner_class", runner))
        .create().startCommand(0, 1).get();
    System.out.println("  job finished, service stopped itself: " + shadowOf(firebase).isStoppedBySelf());
  }
}
