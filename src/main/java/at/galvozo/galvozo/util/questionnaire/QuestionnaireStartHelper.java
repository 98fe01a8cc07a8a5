/*
 * Schedules and cancels a repeating alarm that starts QuestionnaireNotificationService every five
 * minutes, beginning at a given wall-clock time. The scheduling method, the stop method and the
 * running check all build the same service intent under REQUESTCODE, so they address one
 * PendingIntent. The check uses FLAG_NO_CREATE to test whether that PendingIntent exists without
 * creating it.
 */
package at.galvozo.galvozo.util.questionnaire;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import at.galvozo.galvozo.service.QuestionnaireNotificationService;
import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;
import at.galvozo.galvozo.util.DateUtil;

import timber.log.Timber;

public class QuestionnaireStartHelper {

    /**
     * Must stay the same across all three methods; otherwise they would address different
     * PendingIntents. It also differs from the snooze codes 1 and 2 that the notification helper
     * uses for the same service.
     */
    private static final int REQUESTCODE = 1576;
    /**
     * 1000 * 60 * 5 = 300000 ms, so five minutes pass between repeats.
     */
    private static final int INTERVAL = 1000 * 60 * 5;

    public static void setQuestionnaireStart(Context context, long starttime, int questionnaireID) {
        // While an alarm is found, later calls leave the existing start time and questionnaire
        // id unchanged.
        if(isAlarmRunning(context) == false) {
            Timber.i("QuestionnaireNotificationService is Not Running %s, %s, %s", starttime, questionnaireID, DateUtil.getDateString(starttime, "dd.MM.yyyy HH:mm"));
            Intent alarmIntent = new Intent(context, QuestionnaireNotificationService.class);
            alarmIntent.putExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, questionnaireID);
            PendingIntent pending = PendingIntent.getService(context, REQUESTCODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC takes wall-clock milliseconds and does not wake the device. A starttime already
            // in the past fires at once and then repeats every INTERVAL.
            manager.setRepeating(AlarmManager.RTC, starttime, INTERVAL, pending);
        } else {
            Timber.i("QuestionnaireNotificationService is Running");
        }
    }

    public static void stopQuestionnaireUpdate(Context context) {
        Timber.i("QuestionnaireNotificationService stopQuestionnaireUpdate");
        Intent alarmIntent = new Intent(context, QuestionnaireNotificationService.class);
        // This intent carries no questionnaire extra, but extras play no part in PendingIntent
        // matching, so it still finds the one scheduled above.
        PendingIntent pending = PendingIntent.getService(context, REQUESTCODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pending);
        // The PendingIntent goes too, so isAlarmRunning finds none and the next start schedules
        // the alarm again.
        pending.cancel();
    }

    private static boolean isAlarmRunning(Context context) {
        // Looks for the service PendingIntent that setQuestionnaireStart schedules.
        return (PendingIntent.getService(context, REQUESTCODE,
                new Intent(context, QuestionnaireNotificationService.class),
                PendingIntent.FLAG_NO_CREATE) != null);
    }
}
