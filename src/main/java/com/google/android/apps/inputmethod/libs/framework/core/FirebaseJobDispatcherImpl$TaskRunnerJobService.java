package com.google.android.apps.inputmethod.libs.framework.core;

import unnamed.TaskRunner;
import unnamed.DebugLog;
import unnamed.TaskInfo;
import unnamed.ResourceNames;
import unnamed.bce;
import unnamed.bcf;
import unnamed.bcj;
import unnamed.CollectionUtils;
import unnamed.wd;
import unnamed.we;

/**
 * Runs the TaskRunner named in the job extras. The returned booleans follow the same pattern as
 * the JobService variant.
 */
public final class FirebaseJobDispatcherImpl$TaskRunnerJobService extends we implements bce {
    private TaskRunner taskRunner;
    private wd currentJob;

    @Override
    public final boolean a(wd params) {
        TaskRunner taskRunner = getTaskRunner(params);
        if (taskRunner == null) {
            return false;
        }
        createTaskInfo(params);
        bcj future = taskRunner.run();
        // DONE returns false. RETRY and pending results return true.
        if (future == TaskRunner.DONE) {
            return false;
        }
        if (future == TaskRunner.RETRY) {
            return true;
        }
        // The job is kept so the async callbacks can report it.
        this.currentJob = params;
        bcf.a(future, (bce) this, CollectionUtils.getBackgroundExecutor());
        return true;
    }

    @Override
    public final boolean b(wd params) {
        TaskRunner taskRunner = getTaskRunner(params);
        if (taskRunner == null) {
            return false;
        }
        createTaskInfo(params);
        return taskRunner.onStop();
    }

    @Override
    public final void a(Throwable throwable) {
        if (this.currentJob != null) {
            DebugLog.warning("FirebaseJobDispatcher", throwable, "Task failed: %s", this.currentJob);
            // Failure passes false. A success passes the task's Boolean result.
            a(this.currentJob, false);
        }
    }

    /**
     * The runner is created once per service instance and then reused, including by b().
     */
    private final TaskRunner getTaskRunner(wd params) {
        if (this.taskRunner == null) {
            String tag = params.b();
            String string = params.c().getString("task_runner_class");
            if (string == null) {
                DebugLog.error("FirebaseJobDispatcher", "Failed to run task: %s.", tag);
            }
            this.taskRunner = (TaskRunner) ResourceNames.newInstance(getApplicationContext().getClassLoader(), string, new Object[0]);
        }
        return this.taskRunner;
    }

    private static TaskInfo createTaskInfo(wd params) {
        return new TaskInfo(params.b(), params.c());
    }

    @Override
    public final void a(Object result) {
        Boolean bool = (Boolean) result;
        if (this.currentJob != null) {
            a(this.currentJob, bool.booleanValue());
        }
    }
}
