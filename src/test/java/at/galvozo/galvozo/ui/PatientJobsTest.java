/*
 * Walks a patient through an examination: TAN login and the detail screen, starting, the running
 * notification and questionnaire reminders, stopping early, and saving and uploading the answers.
 * Each test seeds an examination on the test server with seedExamination and moves from screen to
 * screen with base-class helpers such as loginWithTan, next, clickMenu and idle. It then checks
 * views, posted notifications, scheduled alarms and the payload the server stored. Services
 * started by alarms or notification actions are run with runStartedService before their results
 * are checked, and posted work is run with idle, runFor or waitFor first.
 */
package at.galvozo.galvozo.ui;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.service.NotificationUpdateService;
import at.galvozo.galvozo.service.QuestionnaireNotificationService;
import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.UserAccountManager;

import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientJobsTest extends PatientJobTestBase {

    /**
     * Logs in with the seeded TAN and checks the detail screen, then checks that logging out first
     * asks in a dialog and ends the login only once the dialog is accepted.
     */
    @Test
    public void tanLoginShowsTheExaminationAndLogOutAsksFirst() throws Exception {
        String tan = seedExamination();
        MainPersonActivity main = loginWithTan(tan);

        assertEquals("Untersuchung von PAT-7", main.getSupportActionBar().getTitle().toString());
        // The planned start shown is one hour (3,600,000 ms) before the BBS time: with bbsStart at
        // 10:00 it reads 09:00 of that day.
        assertEquals(DateUtil.getDateString(bbsStart - 3600000L, "dd.MM.yyyy HH:mm"), text(main, R.id.exam_detail_et_planned_starttime));
        assertEquals("24 Stunden", text(main, R.id.exam_detail_et_exam_length));
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.exam_detail_ll_settings);
        // One row per questionnaire setting: BBS first, then the sleep questionnaire, each with
        // its time of day.
        assertEquals(2, rows.getChildCount());
        assertEquals("BBS", text(rows.getChildAt(0), R.id.exam_detail_tv_questionaire_name));
        assertEquals(DateUtil.getDateString(bbsStart, "HH:mm"), text(rows.getChildAt(0), R.id.exam_detail_tv_questionaire_time));
        assertEquals(DateUtil.getDateString(sleepStart, "HH:mm"), text(rows.getChildAt(1), R.id.exam_detail_tv_questionaire_time));
        // The TAN row stays hidden once the person is logged in by TAN.
        assertEquals(View.GONE, main.findViewById(R.id.exam_detail_rl_tan).getVisibility());

        clickMenu(main, R.id.menu_logout);
        Dialog dialog = (Dialog) latestDialog();
        assertTrue(dialog.isShowing());
        // The open dialog alone leaves the person logged in.
        assertEquals(UserAccountManager.TYPE_PERSON, new UserAccountManager(app).isLogin());
        dialog.getButtonAccept().performClick();
        // Lets the work started by the accept button run before the login state is read.
        idle();
        // -1 is what isLogin gives when no one is logged in.
        assertEquals(-1, new UserAccountManager(app).isLogin());
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    /**
     * An empty TAN leaves the form unchanged: no error, no toast, and the button still shown. A
     * wrong TAN ends with the wrong-TAN error on the field, no new screen and no login.
     */
    @Test
    public void emptyTanSendsNothingAndWrongTanShowsTheTanError() throws Exception {
        seedExamination();
        LoginActivity login = launch();
        // Final so the anonymous Callable below can read it.
        final EditText tan = (EditText) login.findViewById(R.id.login_et_examcode);

        login.findViewById(R.id.login_btn_login).performClick();
        // an answer of the server would be handled by now
        runFor(500);
        assertNull(tan.getError());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_login).getVisibility());

        tan.setText("wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        // The error is set only after the server has answered, so the test polls for it instead of
        // asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tan.getError() != null;
            }
        });
        assertEquals(app.getString(R.string.error_wrong_tan), tan.getError().toString());
        // the form with the error stays on screen
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(-1, new UserAccountManager(app).isLogin());
    }

    /**
     * Starting shows the questionnaire overview and posts an ongoing notification that an alarm
     * renews every five minutes. It also sets a questionnaire reminder whose snooze action moves
     * it fifteen minutes on.
     */
    @Test
    public void startShowsTheRunningExamWithTimeLeftAndAReminderThatSnoozes() throws Exception {
        String tan = seedExamination();
        ExaminationActivity exam = startExamination(tan);

        ViewGroup list = rows(exam);
        assertEquals(2, list.getChildCount());
        View bbs = list.getChildAt(0);
        // The shown number is one-based while the list index is zero-based.
        assertEquals("Fragebogen 1", text(bbs, R.id.quest_overview_tv_questionaire_number));
        assertEquals("BBS", text(bbs, R.id.quest_overview_tv_questionaire_name));
        // A questionnaire not yet filled in is shown as open.
        assertEquals("offen", text(bbs, R.id.quest_overview_tv_status));
        assertEquals("Geplant für " + DateUtil.getDateString(bbsStart, "dd.MM.yyyy HH:mm"), text(bbs, R.id.quest_overview_tv_time));
        assertEquals("HRI-Schlaf", text(list.getChildAt(1), R.id.quest_overview_tv_questionaire_name));

        Notification running = notification("Untersuchung läuft");
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The examination lasts 24 hours and has only just started, so fewer than 24 whole hours
        // are left and the text begins with 23.
        assertTrue(content(running).startsWith("noch 23 Std. "));
        // every five minutes NotificationUpdateService posts it anew
        ShadowAlarmManager.ScheduledAlarm update = alarmFor(NotificationUpdateService.class);
        assertEquals(5 * 60000L, update.getIntervalMs());
        // Clears the notifications so the one found next must have been posted by the update
        // service.
        notificationManager().cancelAll();
        // Firing the alarm only sends its intent; runStartedService then runs the service it
        // starts.
        alarms().fireAlarm(update);
        runStartedService(NotificationUpdateService.class);
        assertTrue(content(notification("Untersuchung läuft")).startsWith("noch 23 Std. "));

        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(QuestionnaireNotificationService.class);
        // The reminder is set for the BBS time itself.
        assertEquals(bbsStart, reminder.getTriggerAtMs());
        alarms().fireAlarm(reminder);
        runStartedService(QuestionnaireNotificationService.class);
        Notification.Action[] actions = notification("Fragebogen").actions;
        assertEquals("Ausfüllen", actions[0].title.toString());
        // The fill-in action opens questionnaire 0, the BBS row.
        assertEquals(0, shadowOf(actions[0].actionIntent).getSavedIntent().getIntExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, -1));
        assertEquals("In 15 Min.", actions[1].title.toString());
        assertEquals("In 1 Std.", actions[2].title.toString());

        // The snooze time is taken while the action runs, so the test brackets it. With before at
        // 1,000,000 ms and after at 1,000,050 ms, the trigger must lie between 1,900,000 and
        // 1,900,050.
        long before = System.currentTimeMillis();
        actions[1].actionIntent.send();
        runStartedService(QuestionnaireNotificationService.class);
        long after = System.currentTimeMillis();
        // Snoozing takes the questionnaire notification away until the alarm fires again.
        assertNull(notification("Fragebogen"));
        reminder = alarmFor(QuestionnaireNotificationService.class);
        assertTrue(reminder.getTriggerAtMs() >= before + 15 * 60000L && reminder.getTriggerAtMs() <= after + 15 * 60000L);
        alarms().fireAlarm(reminder);
        runStartedService(QuestionnaireNotificationService.class);
        actions = notification("Fragebogen").actions;
        // After the snooze the reminder still points at the same questionnaire.
        assertEquals(0, shadowOf(actions[0].actionIntent).getSavedIntent().getIntExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, -1));
    }

    /**
     * Stopping early clears notifications and alarms and opens the overview. Discarding there
     * removes the examination and returns to the detail screen, from which it can be started
     * again.
     */
    @Test
    public void stopEarlyOpensTheOverviewWhoseDiscardRemovesTheExam() throws Exception {
        String tan = seedExamination();
        ExaminationActivity exam = startExamination(tan);

        clickMenu(exam, R.id.menu_exam_cancel);
        latestDialog().findViewById(R.id.dialog_exam_cancel).performClick();
        idle();
        ExaminationOverviewActivity overview = next(exam, ExaminationOverviewActivity.class);
        assertTrue(notifications().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("offen", text(overview, R.id.exam_overview_tv_status));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.exam_overview_btn_save_upload).getVisibility());
        View discard = overview.findViewById(R.id.exam_overview_btn_cancel);
        assertEquals(View.VISIBLE, discard.getVisibility());

        discard.performClick();
        idle();
        // Discard removes the examination stored on the phone.
        assertFalse(new ExamManager(app).hasExam());
        MainPersonActivity main = next(overview, MainPersonActivity.class);
        waitForVisible(main.findViewById(R.id.exam_detail_btn_start));
        assertEquals("Untersuchung von PAT-7", main.getSupportActionBar().getTitle().toString());
        // The detail screen stays and does not open the examination on its own.
        assertNull(shadowOf(main).getNextStartedActivity());

        // started again: the notification updates and the reminder are set again
        main.findViewById(R.id.exam_detail_btn_start).performClick();
        next(main, ExaminationActivity.class);
        assertEquals(5 * 60000L, alarmFor(NotificationUpdateService.class).getIntervalMs());
        assertEquals(bbsStart, alarmFor(QuestionnaireNotificationService.class).getTriggerAtMs());
    }

    /**
     * Fills in both questionnaires, uploads them, and checks the stored JSON: start and finish
     * times, lights off and on, and each questionnaire's answers. It then checks the logout that
     * follows.
     */
    @Test
    public void saveAndUploadSendsAnswersAndTimesThenLogsOut() throws Exception {
        String tan = seedExamination();
        ExaminationActivity exam = startExamination(tan);
        // Kept to compare with the start_time the upload sends.
        String start = new ExamManager(app).getStartTime();
        QuestionnaireActivity bbs = openFromOverview(exam, 0);
        answer(bbs, bbsAnswers());
        exam = next(next(bbs, MainPersonActivity.class), ExaminationActivity.class);
        QuestionnaireActivity sleep = openFromOverview(exam, 1);
        answer(sleep, SLEEP);
        // The sleep questionnaire's finish date, the lower bound for finish_time and the source of
        // the day used below.
        String filled = new ExamManager(app).examination.questionnaire_settings.get(1).finishdate;
        ExaminationOverviewActivity overview = next(next(sleep, MainPersonActivity.class), ExaminationOverviewActivity.class);

        overview.findViewById(R.id.exam_overview_btn_save_upload).performClick();
        UploadActivtiy upload;
        // the stand-in holds its answer while the screen shows the upload going on
        synchronized (server) {
            upload = next(overview, UploadActivtiy.class);
            assertEquals(app.getString(R.string.upload_data_info), text(upload, R.id.upload_tv_hint));
            assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_pb).getVisibility());
            assertEquals(View.GONE, upload.findViewById(R.id.upload_tv_successfull).getVisibility());
        }
        // Once the lock on server is released the upload can finish and the success text appears.
        waitForVisible(upload.findViewById(R.id.upload_tv_successfull));
        idle();
        assertEquals("100%", text(upload, R.id.upload_tv_progress));
        assertEquals(View.GONE, upload.findViewById(R.id.upload_pb).getVisibility());

        JsonObject payload = new JsonParser().parse(server.getExamination(eId).payload).getAsJsonObject();
        assertEquals(start, payload.get("start_time").getAsString());
        // The string comparison orders the times only while both use the same fixed-width format.
        assertTrue(payload.get("finish_time").getAsString().compareTo(filled) >= 0);
        // The first ten characters are the yyyy-MM-dd date, the pattern the conversion below
        // reads.
        String day = filled.substring(0, 10);
        // The lights-off and lights-on times from the sleep answers, written for the day the
        // questionnaire was filled in.
        assertEquals(day + "T22:30:00", payload.get("light_off").getAsString());
        assertEquals(day + "T06:45:00", payload.get("light_on").getAsString());
        JsonArray answers = payload.getAsJsonArray("questionnaire_answers");
        assertEquals(2, answers.size());
        StringBuilder ratings = new StringBuilder();
        // Builds the expected rating string: if BBS were {3, 1} it would be "BBS1{3|BBS2{1|".
        for (int i = 0; i < BBS.length; i++)
            ratings.append("BBS").append(i + 1).append("{").append(BBS[i]).append("|");
        assertEquals(124, answers.get(0).getAsJsonObject().get("type").getAsInt());
        // Index 2 of a questionnaire's answers holds its encoded ratings; index 3 of the sleep
        // answers holds its times.
        assertEquals(ratings.toString(), answers.get(0).getAsJsonObject().getAsJsonArray("answers").get(2).getAsString());
        JsonArray sleepAnswers = answers.get(1).getAsJsonObject().getAsJsonArray("answers");
        assertEquals("traum1{2|mued2{1|tiefe3{4|erhol4{3|note5{2|", sleepAnswers.get(2).getAsString());
        assertEquals("lausdatum6{" + DateUtil.convertDate(day, "yyyy-MM-dd", "dd.MM.yyyy") + "|laus6{22:30|lan6{06:45|sol7{15|"
                + "awake8{2|wake8{20|tst9{7:15|sei10{90|wun11{8:0|", sleepAnswers.get(3).getAsString());

        // Runs the main looper three seconds on so the logout after the upload has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, new UserAccountManager(app).isLogin());
        assertFalse(new ExamManager(app).hasExam());
        next(upload, LoginActivity.class);
        assertTrue(upload.isFinishing());
    }

    /**
     * After a finished upload, leaving the upload screen and coming back must not send the
     * examination again.
     */
    @Test
    public void leavingTheUploadScreenAndComingBackUploadsNoMore() throws Exception {
        ExaminationActivity exam = startExamination(seedExamination());
        clickMenu(exam, R.id.menu_exam_cancel);
        latestDialog().findViewById(R.id.dialog_exam_cancel).performClick();
        idle();
        ExaminationOverviewActivity overview = next(exam, ExaminationOverviewActivity.class);
        overview.findViewById(R.id.exam_overview_btn_save_upload).performClick();
        UploadActivtiy upload = next(overview, UploadActivtiy.class);
        waitForVisible(upload.findViewById(R.id.upload_tv_successfull));
        String uploaded = server.getExamination(eId).payload;

        leaveAndReturn(upload);
        runFor(500);
        // assertSame: the server still holds the very same payload string, so no later upload
        // replaced it.
        assertSame(uploaded, server.getExamination(eId).payload);
    }

    /**
     * String.valueOf turns a missing text into "null", so startsWith fails instead of throwing.
     */
    private static String content(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
