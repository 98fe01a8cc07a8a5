/*
 * Posts one examination notification to the status bar and replaces it on every later post,
 * because notify and cancel both use the fixed id MID. The constructor builds two launch intents
 * up front. startNotification compares the exam end (start time plus duration in hours) with the
 * current time. Before the end it shows an ongoing countdown; after it, it shows a finished notice
 * and marks the exam done. stopNotificaiton removes whatever is shown under MID.
 */
package at.galvozo.galvozo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.ui.ExaminationOverviewActivity;
import at.galvozo.galvozo.ui.MainPersonActivity;

public class NotificationHandler {

    NotificationCompat.Builder mBuilder;
    NotificationManager mNotificationManager;
    Context context;
    PendingIntent pendingIntent, pendingIntentEnd;
    /**
     * The one id shared by notify and cancel, so a new post overwrites the previous notification
     * instead of adding a second one.
     */
    private static int MID = 234;

    public NotificationHandler(Context _context){
        context = _context;
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, MainPersonActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Both PendingIntents use request code 0 and no flags; they stay distinct because their
        // Intents target different activities.
        pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        Intent resultIntentEnd = new Intent(context, ExaminationOverviewActivity.class);
        resultIntentEnd.setAction(Intent.ACTION_MAIN);
        resultIntentEnd.addCategory(Intent.CATEGORY_LAUNCHER);

        pendingIntentEnd = PendingIntent.getActivity(context, 0, resultIntentEnd, 0);

    }

    public void startNotification(long starttime, int duration){

        // duration is in hours and starttime in epoch milliseconds: with duration 2 and now 1.5
        // hours after start, 7,200,000 − 5,400,000 leaves 1,800,000 ms. The hour product is int
        // arithmetic, so it stays exact only up to 596 hours.
        long timeleft =  3600000 * duration + starttime - System.currentTimeMillis();

        // A result of exactly zero takes the finished branch.
        if(timeleft > 0) {
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_heart)
                    .setContentTitle(context.getString(R.string.examination))
                    .setContentText(DateUtil.getTimeLeft(starttime, duration, context))
                    .setAutoCancel(false)
                    .setOngoing(true);

            mBuilder.setContentIntent(pendingIntent);
        }else{
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_heart)
                    .setContentTitle(context.getString(R.string.examination_done))
                    .setContentText(context.getString(R.string.close_examination));

            mBuilder.setContentIntent(pendingIntentEnd);

            // Runs on every call made after the end time, not only the first.
            ExamManager examManager = new ExamManager(context);
            examManager.setDone(context);
        }

        mNotificationManager.notify(MID, mBuilder.build());
    }

    public void stopNotificaiton(){
        mNotificationManager.cancel(MID);
    }
}
