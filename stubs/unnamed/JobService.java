package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase JobDispatcher's JobService, written from its callers. A job is delivered
 * by starting the service with an intent: its extras are the job's extras, and the extra "tag" is
 * its tag. {@code onStartJob(job)} runs it (true: still running, false: done),
 * {@code jobFinished(job, reschedule)} finishes it, and the service stops itself when its last job
 * is finished. Nothing here reschedules a job or calls {@code onStopJob(job)}, the dispatcher's stop
 * call.
 */
public abstract class JobService extends Service {
  public abstract boolean onStartJob(JobParameters job);

  public abstract boolean onStopJob(JobParameters job);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    JobParameters job = new JobParameters(extras.getString("tag"), extras, startId);
    if (!onStartJob(job)) {
      jobFinished(job, false);
    }
    return START_NOT_STICKY;
  }

  public final void jobFinished(JobParameters job, boolean needsReschedule) {
    Log.i("JobService", "Job finished: " + job.getTag() + ", reschedule: " + needsReschedule);
    stopSelf(job.startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
