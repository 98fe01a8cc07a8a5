package at.galvozo.galvozo.ui.questionnaire;

import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.model.QuestionnaireAnswer;
import at.galvozo.galvozo.service.QuestionnaireNotificationService;
import at.galvozo.galvozo.ui.ExaminationActivity;
import at.galvozo.galvozo.ui.ExaminationOverviewActivity;
import at.galvozo.galvozo.ui.MainPersonActivity;
import at.galvozo.galvozo.ui.PatientJobTestBase;
import at.galvozo.galvozo.util.ExamManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionnaireJobsTest extends PatientJobTestBase {

    @Test
    public void bothQuestionnairesFilledAreStoredShownDoneAndEndTheExam() throws Exception {
        String tan = seedExamination();
        ExaminationActivity exam = startExamination(tan);

        QuestionnaireActivity bbs = openFromOverview(exam, 0);
        assertEquals("Frage 1 von 16", text(bbs, R.id.questionnaire_tv_indicator));
        answer(bbs, bbsAnswers());
        QuestionnaireAnswer stored = stored(124);
        for (int i = 0; i < BBS.length; i++)
            assertEquals(BBS[i], stored.answers.get("BBS" + (i + 1)));

        exam = next(next(bbs, MainPersonActivity.class), ExaminationActivity.class);
        View row = rows(exam).getChildAt(0);
        assertEquals("ausgefüllt", text(row, R.id.quest_overview_tv_status));
        assertEquals(View.GONE, row.findViewById(R.id.quest_overview_btn_start).getVisibility());
        assertFalse(new ExamManager(app).isFinished());

        QuestionnaireActivity sleep = openFromOverview(exam, 1);
        assertEquals("Frage 1 von 11", text(sleep, R.id.questionnaire_tv_indicator));
        answer(sleep, SLEEP);
        stored = stored(118);
        assertEquals("2", stored.answers.get("traum1"));
        assertEquals("2", stored.answers.get("note5"));
        assertEquals("22:30|06:45", stored.answers.get("lausdatum6"));
        assertEquals("15", stored.answers.get("sol7"));
        assertEquals("2|20", stored.answers.get("awake8"));
        assertEquals("8|0", stored.answers.get("wun11"));
        assertTrue(new ExamManager(app).isFinished());

        ExaminationOverviewActivity overview = next(next(sleep, MainPersonActivity.class), ExaminationOverviewActivity.class);
        ViewGroup list = (ViewGroup) overview.findViewById(R.id.exam_overview_ll_questionnaires);
        assertEquals(2, list.getChildCount());
        assertEquals("ausgefüllt", text(list.getChildAt(1), R.id.exam_overview_tv_status));
        assertEquals(View.GONE, overview.findViewById(R.id.exam_overview_btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, overview.findViewById(R.id.exam_overview_btn_save_upload).getVisibility());
    }

    @Test
    public void finishingWithAnOpenQuestionJumpsToItWhicheverItIs() throws Exception {
        String tan = seedExamination();
        QuestionnaireActivity bbs = openFromOverview(startExamination(tan), 0);

        String[][] answers = bbsAnswers();
        answers[0] = null;
        answers[9] = null;
        answer(bbs, answers);
        assertEquals("Frage 1 von 16", text(bbs, R.id.questionnaire_tv_indicator));
        assertEquals(app.getString(R.string.not_all_questions_answered), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bbs).getNextStartedActivity());

        // the first one answered, the tenth is still open
        answers = new String[16][];
        answers[0] = new String[]{"4"};
        ShadowToast.reset();
        answer(bbs, answers);
        assertEquals("Frage 10 von 16", text(bbs, R.id.questionnaire_tv_indicator));
        assertEquals(app.getString(R.string.not_all_questions_answered), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bbs).getNextStartedActivity());
        assertNull(stored(124));
        assertFalse(new ExamManager(app).examination.questionnaire_settings.get(0).done);
    }

    @Test
    public void turnedMidwayTheQuestionnaireKeepsItsAnswersAndStillStops() throws Exception {
        String tan = seedExamination();
        ExaminationActivity exam = startExamination(tan);
        QuestionnaireActivity bbs = openFromOverview(exam, 0);
        String[][] answers = bbsAnswers();
        answer(bbs, Arrays.copyOfRange(answers, 0, 3));

        bbs = rotate(bbs);
        assertEquals("Frage 4 von 16", text(bbs, R.id.questionnaire_tv_indicator));
        answer(bbs, Arrays.copyOfRange(answers, 3, 16));
        QuestionnaireAnswer stored = stored(124);
        for (int i = 0; i < BBS.length; i++)
            assertEquals(BBS[i], stored.answers.get("BBS" + (i + 1)));

        // the sleep questionnaire is stopped in its dialog, turned with the phone
        exam = next(next(bbs, MainPersonActivity.class), ExaminationActivity.class);
        QuestionnaireActivity sleep = openFromOverview(exam, 1);
        sleep.onBackPressed();
        latestDialog();
        sleep = rotate(sleep);
        latestDialog().findViewById(R.id.dialog_exam_cancel).performClick();
        next(sleep, ExaminationActivity.class);
        assertNull(stored(118));
    }

    @Test
    public void reminderOfTheNextQuestionnaireOpensAndSnoozesThatOne() throws Exception {
        String tan = seedExamination();
        ExaminationActivity exam = startExamination(tan);

        // the BBS is filled from its reminder
        alarms().fireAlarm(alarmFor(QuestionnaireNotificationService.class));
        runStartedService(QuestionnaireNotificationService.class);
        notification("Fragebogen").actions[0].actionIntent.send();
        QuestionnaireActivity bbs = next(exam, QuestionnaireActivity.class);
        assertNull(notification("Fragebogen"));
        answer(bbs, bbsAnswers());
        next(next(bbs, MainPersonActivity.class), ExaminationActivity.class);

        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(QuestionnaireNotificationService.class);
        assertEquals(sleepStart, reminder.getTriggerAtMs());
        alarms().fireAlarm(reminder);
        runStartedService(QuestionnaireNotificationService.class);
        long before = System.currentTimeMillis();
        notification("Fragebogen").actions[2].actionIntent.send();
        runStartedService(QuestionnaireNotificationService.class);
        long after = System.currentTimeMillis();
        reminder = alarmFor(QuestionnaireNotificationService.class);
        assertTrue(reminder.getTriggerAtMs() >= before + 3600000L && reminder.getTriggerAtMs() <= after + 3600000L);

        alarms().fireAlarm(reminder);
        runStartedService(QuestionnaireNotificationService.class);
        Notification again = notification("Fragebogen");
        again.actions[0].actionIntent.send();
        QuestionnaireActivity sleep = next(exam, QuestionnaireActivity.class);
        assertEquals("Frage 1 von 11", text(sleep, R.id.questionnaire_tv_indicator));
    }

    /** The answers the app keeps for the questionnaire type, null if none. */
    private QuestionnaireAnswer stored(int type) throws SQLException {
        QuestionnaireDataSource source = QuestionnaireDataSource.getInstance(app);
        source.open();
        try {
            return source.getAllQUuestionsWithID(type);
        } finally {
            source.close();
        }
    }
}
