/*
 * A platform JobService that runs the TaskRunner whose class name JobParametersHelper reads from
 * the job. onStartJob returns false when the runner is missing or returns DONE, and true for RETRY
 * or for a real future. Under the platform contract, true keeps the job running until jobFinished
 * is called. For a real future the job parameters are kept so that onSuccess can finish the job
 * with the task's result as the reschedule flag, and onFailure can finish it without rescheduling.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.TaskRunner;
import unnamed.DebugLog;
import unnamed.ResourceNames;
import unnamed.JobParametersHelper;
import unnamed.FutureCallback;
import unnamed.Futures;
import unnamed.ListenableFuture;
import unnamed.CollectionUtils;

public final class JobSchedulerImpl$TaskRunnerJobService extends JobService implements FutureCallback<Boolean> {
    private TaskRunner taskRunner;
    private JobParameters jobParams;

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        TaskRunner taskRunner = getTaskRunner(jobParameters);
        if (taskRunner == null) {
            return false;
        }
        JobParametersHelper.getTaskInfo(jobParameters);
        ListenableFuture<Boolean> future = taskRunner.run();
        if (future == TaskRunner.DONE) {
            return false;
        }
        if (future == TaskRunner.RETRY) {
            return true;
        }
        // Saved before the callback is attached, because the callbacks finish the job through this
        // field.
        this.jobParams = jobParameters;
        Futures.addCallback(future, this, CollectionUtils.getBackgroundExecutor());
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        TaskRunner taskRunner = getTaskRunner(jobParameters);
        if (taskRunner == null) {
            return false;
        }
        JobParametersHelper.getTaskInfo(jobParameters);
        // Under the platform contract, true from onStopJob asks for the job to be rescheduled.
        return taskRunner.onStop();
    }

    @Override
    public final void onFailure(Throwable throwable) {
        if (this.jobParams != null) {
            DebugLog.warning("JobSchedulerImpl", throwable, "Task failed: %s", this.jobParams);
            jobFinished(this.jobParams, false);
        }
    }

    private final TaskRunner getTaskRunner(JobParameters jobParameters) {
        // The runner is created once per service instance; later jobs on the same instance reuse
        // it.
        if (this.taskRunner == null) {
            String className = JobParametersHelper.getTaskRunnerClassName(jobParameters);
            if (className == null) {
                DebugLog.error("JobSchedulerImpl", "Failed to run task: %d.", jobParameters.getJobId());
            }
            this.taskRunner = (TaskRunner) ResourceNames.newInstance(getApplicationContext().getClassLoader(), className);
        }
        return this.taskRunner;
    }

    @Override
    public final void onSuccess(Boolean needsReschedule) {
        if (this.jobParams != null) {
            jobFinished(this.jobParams, needsReschedule);
        }
    }
}
