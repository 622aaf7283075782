/*
 * A job service that runs the TaskRunner named by the job's "task_runner_class" extra. onStartJob
 * returns false when the runner is missing or returns DONE, and true for RETRY or for a real
 * future. For a real future it keeps the job parameters so that the future's callbacks can call
 * jobFinished: with the task's result as the reschedule flag on success, and with false on
 * failure. The runner is cached in a field that onStartJob and onStopJob share.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import unnamed.TaskRunner;
import unnamed.DebugLog;
import unnamed.TaskInfo;
import unnamed.ResourceNames;
import unnamed.FutureCallback;
import unnamed.Futures;
import unnamed.ListenableFuture;
import unnamed.CollectionUtils;
import unnamed.JobParameters;
import unnamed.JobService;

public final class FirebaseJobDispatcherImpl$TaskRunnerJobService extends JobService implements FutureCallback<Boolean> {
    private TaskRunner taskRunner;
    private JobParameters currentJob;

    @Override
    public final boolean onStartJob(JobParameters params) {
        TaskRunner taskRunner = getTaskRunner(params);
        if (taskRunner == null) {
            // False tells the dispatcher that no work remains for this job.
            return false;
        }
        createTaskInfo(params);
        ListenableFuture<Boolean> future = taskRunner.run();
        if (future == TaskRunner.DONE) {
            return false;
        }
        if (future == TaskRunner.RETRY) {
            return true;
        }
        // Stored before the callback is attached, so that onSuccess and onFailure can finish this
        // job.
        this.currentJob = params;
        Futures.addCallback(future, this, CollectionUtils.getBackgroundExecutor());
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        TaskRunner taskRunner = getTaskRunner(params);
        if (taskRunner == null) {
            return false;
        }
        createTaskInfo(params);
        // The runner's answer is passed back as the reschedule request for the stopped job.
        return taskRunner.onStop();
    }

    @Override
    public final void onFailure(Throwable throwable) {
        if (this.currentJob != null) {
            DebugLog.warning("FirebaseJobDispatcher", throwable, "Task failed: %s", this.currentJob);
            jobFinished(this.currentJob, false);
        }
    }

    /**
     * The runner is created once per service instance and then reused, including by onStopJob().
     */
    private final TaskRunner getTaskRunner(JobParameters params) {
        // Once set, the cached runner is reused even if a later job names a different class.
        if (this.taskRunner == null) {
            String tag = params.getTag();
            String className = params.getExtras().getString("task_runner_class");
            if (className == null) {
                DebugLog.error("FirebaseJobDispatcher", "Failed to run task: %s.", tag);
            }
            this.taskRunner = (TaskRunner) ResourceNames.newInstance(getApplicationContext().getClassLoader(), className);
        }
        return this.taskRunner;
    }

    private static TaskInfo createTaskInfo(JobParameters params) {
        return new TaskInfo(params.getTag(), params.getExtras());
    }

    @Override
    public final void onSuccess(Boolean needsReschedule) {
        if (this.currentJob != null) {
            jobFinished(this.currentJob, needsReschedule);
        }
    }
}
