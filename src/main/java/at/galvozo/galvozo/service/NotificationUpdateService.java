/*
 * Handles each start intent on an IntentService worker thread. It loads the stored exam through
 * ExamManager and, if one exists, starts the notification from the exam's start time and duration.
 * Without an exam it does nothing.
 */
package at.galvozo.galvozo.service;

import android.app.IntentService;
import android.content.Intent;

import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.NotificationHandler;

import timber.log.Timber;

public class NotificationUpdateService extends IntentService {

    public NotificationUpdateService() {
        super("NotificationUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Timber.i("NotificationUpdateService started");

        // A fresh ExamManager is built for each intent, so each run reads the current exam state.
        ExamManager examManager = new ExamManager(getBaseContext());
        if (examManager .hasExam()) {

            NotificationHandler notificationHandler = new NotificationHandler(getBaseContext());
            notificationHandler.startNotification(examManager .starttime, examManager.examination.getDuration());
        }


    }
}
