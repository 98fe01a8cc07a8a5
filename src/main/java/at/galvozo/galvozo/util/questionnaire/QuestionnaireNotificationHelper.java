/*
 * Builds and posts a single questionnaire reminder, and removes it again. The constructor fetches
 * the system NotificationManager. startNotification creates three PendingIntents: one opens
 * QuestionnaireActivity with the questionnaire id, and two send that id to
 * QuestionnaireNotificationService with a snooze value of 15 or 60. It posts them as actions under
 * the fixed id MID. closeNotification cancels by the same id, so it removes whichever reminder
 * startNotification posted last.
 */
package at.galvozo.galvozo.util.questionnaire;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.service.QuestionnaireNotificationService;
import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;

import timber.log.Timber;

public class QuestionnaireNotificationHelper {

    NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    /**
     * The notification id both methods share; posting a new reminder replaces the one on screen
     * instead of adding a second.
     */
    private static int MID = 478;
    Context context;

    public QuestionnaireNotificationHelper(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void closeNotification() {
        mNotificationManager.cancel(MID);
    }

    public void startNotification(int questionnaireID) {
        // A negative id such as -1 posts nothing and leaves any shown reminder in place; 0 and
        // above are accepted.
        if(questionnaireID > -1) {
            Intent resultIntent = new Intent(context, QuestionnaireActivity.class);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.putExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, questionnaireID);

            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching activity
            // PendingIntent keeps its identity but takes this call's questionnaire id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent resultIntentSnooze15 = new Intent(context, QuestionnaireNotificationService.class);
            resultIntentSnooze15.putExtra(QuestionnaireNotificationService.KEY_SNOOZE, 15);
            resultIntentSnooze15.putExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, questionnaireID);
            // The two snooze intents differ only in an extra, and extras do not make
            // PendingIntents distinct. The separate request codes 1 and 2 keep each button sending
            // its own value, and FLAG_UPDATE_CURRENT the questionnaire of this reminder.
            PendingIntent pendingIntentSnooze15 = PendingIntent.getService(context, 1, resultIntentSnooze15, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent resultIntentSnooze60 = new Intent(context, QuestionnaireNotificationService.class);
            resultIntentSnooze60.putExtra(QuestionnaireNotificationService.KEY_SNOOZE, 60);
            resultIntentSnooze60.putExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, questionnaireID);
            PendingIntent pendingIntentSnooze60 = PendingIntent.getService(context, 2, resultIntentSnooze60, PendingIntent.FLAG_UPDATE_CURRENT);

            Timber.i("QuestionnaireNotificationHelper startNotification %s", questionnaireID);
            mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_heart)
                            .setContentTitle(context.getString(R.string.questionnaire))
                            .setContentText(context.getString(R.string.start_questionnaire_now))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.questionnaire_notification)))
                            .addAction(R.drawable.ic_edit, context.getString(R.string.fill), pendingIntent)
                            .addAction(R.drawable.ic_snooze, context.getString(R.string.snooze_15_min), pendingIntentSnooze15)
                            .addAction(R.drawable.ic_snooze, context.getString(R.string.snooze_1_hour), pendingIntentSnooze60);

            // Tapping the body opens the same activity intent as the fill action.
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(MID, mBuilder.build());
        }
    }

}
