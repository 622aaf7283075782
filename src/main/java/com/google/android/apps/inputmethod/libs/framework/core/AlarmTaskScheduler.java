/*
 * Runs scheduled tasks when an alarm broadcast arrives, and re-arms the alarm with backoff when a
 * task asks to retry. TaskAlarmReceiver reads the tag, runner class name and retry state from
 * intent extras, runs the runner, and then stops, reschedules or waits on the runner's future.
 * Retry state lives only in the intent extras: the receiver updates them and re-sends the same
 * intent through createRetryIntent and scheduleAlarm.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import unnamed.TaskRunner;
import unnamed.DebugLog;
import unnamed.TaskInfo;
import unnamed.ResourceNames;
import unnamed.FutureCallback;
import unnamed.Futures;
import unnamed.ListenableFuture;
import unnamed.CollectionUtils;

public final class AlarmTaskScheduler {
    /**
     * Used as the length of the delivery window for retry alarms, so the system may fire up to one
     * minute after the trigger time.
     */
    public static final long RETRY_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);

    static PendingIntent createRetryIntent(Context context, Intent intent, String tag) {
        // A per-tag data URI and a request code hashed from the tag keep retry PendingIntents of
        // different tasks apart; FLAG_ONE_SHOT lets each be sent once.
        intent.setData(Uri.parse("taskscheduler://" + tag + "/retry"));
        intent.setAction("com.google.android.apps.inputmethod.libs.framework.core.ALARM_TASK_SCHEDULER");
        return PendingIntent.getBroadcast(context, (tag + "_retry").hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    static void scheduleAlarm(AlarmManager alarmManager, long triggerAtMillis, long windowMillis, PendingIntent pendingIntent) {
        // setWindow exists only from API 19. Older devices fall back to set().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Trigger times are on the elapsedRealtime clock, and the alarm wakes the device.
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, windowMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public static class TaskAlarmReceiver extends BroadcastReceiver implements FutureCallback<Boolean> {
        private String taskInfoTag;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Kept in a field so that onFailure can name the task later.
            this.taskInfoTag = intent.getStringExtra("task_info_tag");
            if (this.taskInfoTag == null) {
                DebugLog.warning("AlarmReceiver", "Failed to retrieve task: %s.", this.taskInfoTag);
                return;
            }
            String taskRunnerClassName = intent.getStringExtra("task_runner_class_name");
            // The runner is created by class name through the context class loader; a null
            // instance is logged and the broadcast ends.
            TaskRunner taskRunner = (TaskRunner) ResourceNames.newInstance(context.getClassLoader(), taskRunnerClassName);
            if (taskRunner == null) {
                DebugLog.error("AlarmReceiver", "Failed to create instance of: %s for task: %s.", taskRunnerClassName, this.taskInfoTag);
                return;
            }
            new TaskInfo(this.taskInfoTag, intent.getBundleExtra("task_bundle_extras"));
            ListenableFuture<Boolean> future = taskRunner.run();
            // DONE and RETRY are sentinel futures compared by identity; any other future is real
            // pending work.
            if (future == TaskRunner.DONE) {
                // Finished: nothing to reschedule.
            } else if (future == TaskRunner.RETRY) {
                // Policy 0, or a missing policy extra, means the task is never retried.
                if (intent.getIntExtra("task_retry_policy", 0) != 0) {
                    long nextMillis = intent.getLongExtra("task_retry_next_millis", 0);
                    // A missing or non-positive delay ends retrying.
                    if (nextMillis <= 0) {
                        nextMillis = 0;
                    } else {
                        long allMillis = intent.getLongExtra("task_retry_all_millis", 0);
                        long maxMillis = intent.getLongExtra("task_retry_max_millis", -1);
                        // -1 means no total limit. Example: with 3000 ms already used, a next
                        // delay of 4000 and a limit of 6000, 7000 exceeds 6000 and no alarm is
                        // set.
                        if (maxMillis != -1 && allMillis + nextMillis > maxMillis) {
                            nextMillis = 0;
                        } else if (intent.getIntExtra("task_retry_policy", 1) == 1) {
                            // Exponential backoff: the delay doubles for the next retry.
                            intent.putExtra("task_retry_next_millis", nextMillis << 1);
                            // Example for policy 1: next 1000 and total 0 set an alarm in 1000 ms
                            // and store next 2000 and total 1000; the following retry waits 2000
                            // and stores 4000 and 3000.
                            intent.putExtra("task_retry_all_millis", allMillis + nextMillis);
                        } else {
                            long initialMillis = intent.getLongExtra("task_retry_initial_millis", 0);
                            if (initialMillis <= 0) {
                                nextMillis = 0;
                            } else {
                                // Linear backoff: the delay grows by the initial delay for the next retry.
                                intent.putExtra("task_retry_next_millis", initialMillis + nextMillis);
                                // Example: initial 1000 and next 1000 store next 2000 and total
                                // 1000; the following retry waits 2000 and stores 3000 and 3000.
                                intent.putExtra("task_retry_all_millis", allMillis + nextMillis);
                            }
                        }
                    }
                    if (nextMillis > 0) {
                        // Re-sends this same intent, now carrying the updated retry extras, so the
                        // next broadcast continues the sequence.
                        PendingIntent retryIntent = AlarmTaskScheduler.createRetryIntent(context, intent, this.taskInfoTag);
                        AlarmTaskScheduler.scheduleAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), SystemClock.elapsedRealtime() + nextMillis, AlarmTaskScheduler.RETRY_INTERVAL_MILLIS, retryIntent);
                    }
                }
            } else {
                // The callback runs on the background executor; only failures are acted on, by
                // logging.
                Futures.addCallback(future, this, CollectionUtils.getBackgroundExecutor());
            }
        }

        @Override
        public final void onFailure(Throwable throwable) {
            DebugLog.warning("AlarmReceiver", throwable, "Task failed: %s", this.taskInfoTag);
        }

        @Override
        public final void onSuccess(Boolean result) {
            // The outcome of a task that was awaited is not used.
        }
    }
}
