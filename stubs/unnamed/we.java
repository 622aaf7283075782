package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Firebase JobDispatcher's JobService, written from its callers. A job is delivered
 * by starting the service with an intent: its extras are the job's extras, and the extra "tag" is
 * its tag. {@code a(job)} runs it (true: still running, false: done), {@code a(job, reschedule)}
 * finishes it, and the service stops itself when its last job is finished. Nothing here
 * reschedules a job or calls {@code b(job)}, the dispatcher's stop call.
 */
public abstract class we extends Service {
  public abstract boolean a(wd job);

  public abstract boolean b(wd job);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    wd job = new wd(extras.getString("tag"), extras, startId);
    if (!a(job)) {
      a(job, false);
    }
    return START_NOT_STICKY;
  }

  public final void a(wd job, boolean needsReschedule) {
    Log.i("JobService", "Job finished: " + job.b() + ", reschedule: " + needsReschedule);
    stopSelf(job.startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
