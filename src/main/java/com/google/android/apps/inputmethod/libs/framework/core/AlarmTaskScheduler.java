package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.concurrent.TimeUnit;

public final class AlarmTaskScheduler {
    public static final long RETRY_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);

    static PendingIntent createRetryIntent(Context context, Intent intent, String tag) {
        String scheme = "taskscheduler://";
        String valueOf = String.valueOf(tag);
        String valueOf2 = String.valueOf(scheme);
        valueOf = valueOf.length() != 0 ? valueOf2.concat(valueOf) : new String(valueOf2);
        String retry = "retry";
        intent.setData(Uri.parse(new StringBuilder(String.valueOf(valueOf).length() + 1 + String.valueOf(retry).length()).append(valueOf).append("/").append(retry).toString()));
        intent.setAction("com.google.android.apps.inputmethod.libs.framework.core.ALARM_TASK_SCHEDULER");
        // Request code is "sync_retry".hashCode() for that tag. 1073741824 is FLAG_ONE_SHOT.
        return PendingIntent.getBroadcast(context, new StringBuilder(String.valueOf(tag).length() + 1 + String.valueOf(retry).length()).append(tag).append("_").append(retry).toString().hashCode(), intent, 1073741824);
    }

    static void scheduleAlarm(AlarmManager alarmManager, long triggerAtMillis, long windowMillis, PendingIntent pendingIntent) {
        // setWindow exists only from API 19. Older devices fall back to set(). Type 2 is
        // ELAPSED_REALTIME_WAKEUP.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setWindow(2, triggerAtMillis, windowMillis, pendingIntent);
        } else {
            alarmManager.set(2, triggerAtMillis, pendingIntent);
        }
    }
}
