package at.galvozo.galvozo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import at.galvozo.galvozo.service.NotificationUpdateService;

import timber.log.Timber;

/**
 * NotificationUpdateHelper is a simple Helper called from the UI to start and stop the Service
 * that updates the Notification of the running App
 */
public class NotificationUpdateHelper {
    //5min = 1000ms * 60s * 5min
    private static final int INTERVAL = 1000 * 60 * 5;

    /**
     * staring the Notification update service and calling it every 5mins
     * @param context
     */
    public static void startNotificationUpdate(Context context){
        // Skips scheduling when a matching PendingIntent already exists, so repeated calls don't
        // restart the 5 minute cycle.
        if(!isAlarmRunning(context)) {
            Timber.i("Service is Not Running");
            Intent alarmIntent = new Intent(context, NotificationUpdateService.class);
            PendingIntent pending = PendingIntent.getService(context, 0, alarmIntent, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // First run is immediate. RTC does not wake the device, and the inexact interval lets
            // the system batch deliveries.
            manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), INTERVAL, pending);
        }else{
            Timber.i("Service is Running");
        }
    }

    /**
     * stopping the Service
     * @param context
     */
    public static void stopNotificationUpdate(Context context){
        Intent alarmIntent = new Intent(context, NotificationUpdateService.class);
        // Must match the Intent and request code used when starting, or cancel finds nothing to
        // remove.
        PendingIntent pending = PendingIntent.getService(context, 0, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        manager.cancel(pending);
        // The PendingIntent goes too, so isAlarmRunning finds none and the next start schedules
        // the alarm again.
        pending.cancel();
    }

    /**
     * checks if the Alarm is active
     * @param context
     * @return is the Alarm is active (true if already started)
     */
    private static boolean isAlarmRunning(Context context){
        Intent intent = new Intent(context, NotificationUpdateService.class);
        // FLAG_NO_CREATE returns null instead of creating one, so this only detects an existing
        // PendingIntent with the same target and request code 0.
        PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        return sender != null;
    }
}
