/*
 * Checks the broadcast receiver nested in AlarmTaskScheduler: each case builds an explicit alarm
 * intent that names a tag and TestTaskRunner, broadcasts it, drains the main looper, and then
 * reads the next alarm held by the shadow alarm manager. TestTaskRunner's static fields carry the
 * runner's result and run count between the test and the receiver, so every case resets them
 * before sending. The retry cases check the rescheduled intent's extras under exponential and
 * linear policies, and check that no alarm is set when the policy, delay or cap rules it out. The
 * last case checks that a future failing after delivery is logged.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import unnamed.TaskRunner;
import unnamed.ListenableFuture;

@RunWith(RobolectricTestRunner.class)
public class TaskAlarmReceiverTest {
  /**
   * The receiver is expected to put this same action on the retry intent it schedules.
   */
  private static final String ACTION =
      "com.google.android.apps.inputmethod.libs.framework.core.ALARM_TASK_SCHEDULER";

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * getNextScheduledAlarm gives null when nothing is scheduled, and the cases that expect no retry
   * rely on that.
   */
  private final ShadowAlarmManager alarms =
      shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

  /**
   * The component is set explicitly, so delivery goes straight to the receiver class. Each case
   * adds its own retry extras on top of the tag and runner name.
   */
  private Intent alarm(String tag) {
    return new Intent(ACTION)
        .setClass(context, AlarmTaskScheduler.TaskAlarmReceiver.class)
        .putExtra("task_info_tag", tag)
        .putExtra("task_runner_class_name", TestTaskRunner.class.getName());
  }

  private void send(Intent intent) {
    context.sendBroadcast(intent);
    // sendBroadcast only queues delivery; idling the main looper runs the receiver before the test
    // reads the run count or the alarms.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Returns the alarm the receiver left behind, or null if it set none. Because it asserts exactly
   * one run, every caller also checks that the named runner was found and invoked once.
   */
  private ShadowAlarmManager.ScheduledAlarm retryAfter(ListenableFuture<Boolean> result, Intent intent) {
    TestTaskRunner.reset(result);
    send(intent);
    assertEquals(1, TestTaskRunner.runs);
    return alarms.getNextScheduledAlarm();
  }

  @Test
  public void broadcastRunsTheNamedRunnerAndDoneEndsTheTask() {
    // A retry policy and a delay are present, yet DONE sets no alarm, so the policy applies only
    // to a RETRY result.
    assertNull(retryAfter(TaskRunner.DONE, alarm("done").putExtra("task_retry_policy", 1)
        .putExtra("task_retry_next_millis", 1000L)));
  }

  @Test
  public void exponentialRetrySetsTheAlarmAfterTheDelayAndDoublesIt() {
    // Exponential policy (1) with a next delay of 1000 and no running total.
    ShadowAlarmManager.ScheduledAlarm retry = retryAfter(TaskRunner.RETRY, alarm("sync")
        .putExtra("task_retry_policy", 1).putExtra("task_retry_next_millis", 1000L));
    assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, retry.type);
    // The expected time is taken after delivery, so this equality needs the clock not to move
    // while the looper idles.
    assertEquals(SystemClock.elapsedRealtime() + 1000, retry.triggerAtTime);
    Intent next = shadowOf(retry.operation).getSavedIntent();
    assertEquals(ACTION, next.getAction());
    // Intent.filterEquals ignores extras but compares data, so putting the tag in the URI keeps
    // the retry pending intents of different tags apart.
    assertEquals("taskscheduler://sync/retry", next.getDataString());
    assertEquals("sync", next.getStringExtra("task_info_tag"));
    assertEquals(TestTaskRunner.class.getName(), next.getStringExtra("task_runner_class_name"));
    // Worked: the alarm uses the 1000 delay, the next delay doubles to 2000, and the total becomes
    // 0 + 1000 = 1000.
    assertEquals(2000, next.getLongExtra("task_retry_next_millis", 0));
    assertEquals(1000, next.getLongExtra("task_retry_all_millis", 0));
  }

  @Test
  public void linearRetryAddsTheInitialDelay() {
    ShadowAlarmManager.ScheduledAlarm retry = retryAfter(TaskRunner.RETRY, alarm("sync")
        .putExtra("task_retry_policy", 2).putExtra("task_retry_initial_millis", 1000L)
        .putExtra("task_retry_next_millis", 3000L).putExtra("task_retry_all_millis", 3000L));
    // Worked for linear policy (2): the alarm uses the current 3000, the next delay is 3000 +
    // initial 1000 = 4000, and the total is 3000 + 3000 = 6000.
    assertEquals(SystemClock.elapsedRealtime() + 3000, retry.triggerAtTime);
    Intent next = shadowOf(retry.operation).getSavedIntent();
    assertEquals(4000, next.getLongExtra("task_retry_next_millis", 0));
    assertEquals(6000, next.getLongExtra("task_retry_all_millis", 0));
  }

  @Test
  public void retryStopsWithoutPolicyPastTheCapOrWithoutDelay() {
    // Five stops: no policy extra; policy 0; total 5000 plus next 4000 is 9000, past the 8000 cap;
    // no next delay; and linear policy with no initial delay.
    Intent[] stops = {
      alarm("absent").putExtra("task_retry_next_millis", 1000L),
      alarm("off").putExtra("task_retry_policy", 0).putExtra("task_retry_next_millis", 1000L),
      alarm("capped").putExtra("task_retry_policy", 1).putExtra("task_retry_next_millis", 4000L)
          .putExtra("task_retry_all_millis", 5000L).putExtra("task_retry_max_millis", 8000L),
      alarm("no delay").putExtra("task_retry_policy", 1),
      alarm("no initial").putExtra("task_retry_policy", 2).putExtra("task_retry_next_millis", 1000L),
    };
    for (Intent stop : stops) {
      // The tag is the assertion message, so a failure names the case that scheduled an alarm.
      assertNull(stop.getStringExtra("task_info_tag"), retryAfter(TaskRunner.RETRY, stop));
    }
  }

  @Test
  public void noTagOrNoRunnerRunsNothing() {
    // RETRY is set so that any run would leave an alarm, which gives the empty alarm list its
    // meaning.
    TestTaskRunner.reset(TaskRunner.RETRY);
    // The cast selects the String overload; the tag extra then reads back as null even though a
    // retry policy is present.
    send(alarm("untagged").putExtra("task_retry_policy", 1).putExtra("task_info_tag", (String) null));
    // The unknown runner class makes the receiver skip the run without failing the broadcast.
    send(alarm("unknown").putExtra("task_runner_class_name", "no.such.Runner"));
    assertEquals(0, TestTaskRunner.runs);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void aFailedPendingFutureIsLogged() throws InterruptedException {
    ListenableFuture<Boolean> future = new ListenableFuture<>();
    // The future is still pending when delivery ends, so no alarm exists yet.
    assertNull(retryAfter(future, alarm("pending")));
    future.setException(new IllegalStateException("offline"));
    // The outcome arrives off the main thread, so the test polls for up to 500 checks of 10 ms
    // each, about five seconds.
    TestTaskRunner.await(() -> !ShadowLog.getLogsForTag("AlarmReceiver").isEmpty());
    ShadowLog.LogItem item = ShadowLog.getLogsForTag("AlarmReceiver").get(0);
    // The message is "Task failed: " followed by the tag, and the exception is attached as the log
    // item's throwable.
    assertEquals("Task failed: pending", item.msg);
    assertEquals("offline", item.throwable.getMessage());
  }
}
