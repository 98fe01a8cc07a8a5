/*
 * Handles questionnaire intents on the IntentService worker. Without KEY_SNOOZE it shows the
 * notification for the questionnaire id in KEY_QUESTIONNAIRE. With KEY_SNOOZE it closes the
 * notification and, for a positive value, moves the questionnaire start that many minutes from
 * now.
 */
package at.galvozo.galvozo.service;

import android.app.IntentService;
import android.content.Intent;

import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireNotificationHelper;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireStartHelper;

import java.util.Calendar;

import timber.log.Timber;

public class QuestionnaireNotificationService extends IntentService {

    public static final String KEY_SNOOZE = "at.galvozo.galvozo.service.QuestionnaireNotificationService.KEY_SNOOZE";

    public QuestionnaireNotificationService() {
        super("QuestionnaireNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 stands for an absent id and is passed on unchecked in both branches.
        int questionnaireID = intent.getIntExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, -1);
        Timber.i("QuestionnaireNotificationService started %s", questionnaireID);
        if (intent.hasExtra(KEY_SNOOZE)) {
            QuestionnaireNotificationHelper qf = new QuestionnaireNotificationHelper(this);
            qf.closeNotification();
            // A snooze value of zero or below only dismisses the notification, and nothing is
            // rescheduled.
            int snoozeTimer = intent.getIntExtra(KEY_SNOOZE, -1);
            if (snoozeTimer > 0) {
                Timber.i("Snooze %s", snoozeTimer);
                long snoozeTS = DateUtil.getDateTSWithOffset(Calendar.MINUTE, snoozeTimer, System.currentTimeMillis());
                // The running update is stopped before the new start is set. For snoozeTimer 15 at
                // 10:00, the start becomes 10:15.
                QuestionnaireStartHelper.stopQuestionnaireUpdate(this);
                QuestionnaireStartHelper.setQuestionnaireStart(this, snoozeTS, questionnaireID);
                Timber.i("Snooze %s, %s", snoozeTimer, DateUtil.getDateString(snoozeTS, "dd.MM.yyyy, HH:mm"));
            }
        } else {
            QuestionnaireNotificationHelper qf = new QuestionnaireNotificationHelper(this);
            qf.startNotification(questionnaireID);
        }
    }
}
