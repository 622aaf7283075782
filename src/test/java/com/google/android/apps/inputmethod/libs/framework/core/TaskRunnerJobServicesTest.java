/*
 * Checks two job services, JobSchedulerImpl$TaskRunnerJobService and
 * FirebaseJobDispatcherImpl$TaskRunnerJobService, which look up the runner class named in a job's
 * extras and run it. TestTaskRunner's static fields supply the future that each run returns and
 * the answer to onStop, so each case resets them before starting a job. With the first service,
 * onStartJob returns false when the run is DONE or nothing can run and true otherwise. A future
 * that completes later finishes the job, with a reschedule after true and none after a failure.
 * The second service is started through an intent and is expected to stop itself once its future
 * has an outcome.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

import unnamed.TaskRunner;
import unnamed.ListenableFuture;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerJobServicesTest {

  /**
   * Extras carry the tag and runner class name under the same keys the alarm path uses; the job id
   * is 7 and the other arguments are null, zero or false.
   */
  private static JobParameters job(String runnerClassName) {
    PersistableBundle extras = new PersistableBundle();
    extras.putString("task_info_tag", "sync");
    extras.putString("task_runner_class_name", runnerClassName);
    return new JobParameters(null, null, 7, extras, null, null, 0, false, false, false, null, null,
        null);
  }

  /**
   * Each call creates a new service instance, so separate instances keep their own finished and
   * reschedule state in their shadows.
   */
  private static JobSchedulerImpl$TaskRunnerJobService jobService() {
    return Robolectric.buildService(JobSchedulerImpl$TaskRunnerJobService.class).create().get();
  }

  /**
   * This service reads the tag and runner from intent extras named "tag" and "task_runner_class",
   * not the keys used for the other service. startCommand(0, 1) delivers the intent with flags 0
   * and start id 1.
   */
  private static FirebaseJobDispatcherImpl$TaskRunnerJobService startFirebaseJob(
      ListenableFuture<Boolean> result) {
    TestTaskRunner.reset(result);
    Intent intent = new Intent().putExtra("tag", "sync")
        .putExtra("task_runner_class", TestTaskRunner.class.getName());
    return Robolectric.buildService(FirebaseJobDispatcherImpl$TaskRunnerJobService.class, intent)
        .create().startCommand(0, 1).get();
  }

  @Test
  public void jobSchedulerJobRunsTheNamedRunner() {
    TestTaskRunner.reset(TaskRunner.DONE);
    // DONE gives false, so the job is treated as complete on return.
    assertFalse(jobService().onStartJob(job(TestTaskRunner.class.getName())));
    TestTaskRunner.reset(TaskRunner.RETRY);
    JobSchedulerImpl$TaskRunnerJobService service = jobService();
    // RETRY gives true, keeping the job open; the count shows the runner ran once on this service.
    assertTrue(service.onStartJob(job(TestTaskRunner.class.getName())));
    assertEquals(1, TestTaskRunner.runs);
    // onStopJob hands back the runner's onStop answer; both values are tried.
    TestTaskRunner.stopResult = true;
    assertTrue(service.onStopJob(job(TestTaskRunner.class.getName())));
    TestTaskRunner.stopResult = false;
    assertFalse(service.onStopJob(job(TestTaskRunner.class.getName())));
  }

  @Test
  public void aJobWithoutARunnerRunsNothing() {
    TestTaskRunner.reset(TaskRunner.RETRY);
    // A null runner name and an unknown class both return false without running anything.
    assertFalse(jobService().onStartJob(job(null)));
    assertFalse(jobService().onStartJob(job("no.such.Runner")));
    assertEquals(0, TestTaskRunner.runs);
  }

  @Test
  public void aPendingFutureFinishesTheJobWithItsOutcome() throws InterruptedException {
    ListenableFuture<Boolean> succeeds = new ListenableFuture<>();
    ListenableFuture<Boolean> fails = new ListenableFuture<>();
    // Two services are used so that each job's finish and reschedule flags can be checked on their
    // own.
    JobSchedulerImpl$TaskRunnerJobService first = jobService();
    JobSchedulerImpl$TaskRunnerJobService second = jobService();
    TestTaskRunner.reset(succeeds);
    assertTrue(first.onStartJob(job(TestTaskRunner.class.getName())));
    TestTaskRunner.reset(fails);
    assertTrue(second.onStartJob(job(TestTaskRunner.class.getName())));
    ShadowJobService shadowFirst = shadowOf(first);
    ShadowJobService shadowSecond = shadowOf(second);
    // While its future is pending, the job stays unfinished.
    assertFalse(shadowFirst.getIsJobFinished());

    // A true outcome should finish with a reschedule, and an exception should finish without one.
    succeeds.set(true);
    fails.setException(new IllegalStateException("offline"));
    TestTaskRunner.await(() -> shadowFirst.getIsJobFinished() && shadowSecond.getIsJobFinished());
    assertTrue(shadowFirst.getIsJobFinished());
    assertTrue(shadowFirst.getIsRescheduleNeeded());
    assertTrue(shadowSecond.getIsJobFinished());
    assertFalse(shadowSecond.getIsRescheduleNeeded());
  }

  @Test
  public void firebaseJobRunsTheNamedRunnerAndFinishes() throws InterruptedException {
    // A DONE result makes the service stop itself during start, after one run.
    assertTrue(shadowOf(startFirebaseJob(TaskRunner.DONE)).isStoppedBySelf());
    assertEquals(1, TestTaskRunner.runs);
    // reset clears the count again; with RETRY the service keeps running.
    assertFalse(shadowOf(startFirebaseJob(TaskRunner.RETRY)).isStoppedBySelf());

    ListenableFuture<Boolean> pending = new ListenableFuture<>();
    FirebaseJobDispatcherImpl$TaskRunnerJobService service = startFirebaseJob(pending);
    assertFalse(shadowOf(service).isStoppedBySelf());
    // Even a false outcome stops the service once it arrives.
    pending.set(false);
    TestTaskRunner.await(() -> shadowOf(service).isStoppedBySelf());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
