package unnamed;

import android.app.job.JobParameters;
import android.os.Bundle;
import android.os.PersistableBundle;

/** Reads a task from a JobScheduler job's extras, under the keys of the alarm's extras. */
public class JobParametersHelper {

  public static TaskInfo getTaskInfo(JobParameters jobParameters) {
    PersistableBundle extras = jobParameters.getExtras();
    PersistableBundle taskExtras = extras.getPersistableBundle("task_bundle_extras");
    return new TaskInfo(
        extras.getString("task_info_tag"), taskExtras == null ? null : new Bundle(taskExtras));
  }

  public static String getTaskRunnerClassName(JobParameters jobParameters) {
    return jobParameters.getExtras().getString("task_runner_class_name");
  }
}
