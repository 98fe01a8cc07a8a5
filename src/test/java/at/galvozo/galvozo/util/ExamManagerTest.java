package at.galvozo.galvozo.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.service.QuestionnaireNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamManagerTest {

    /** the extra QuestionnaireNotificationService reads and QuestionnaireActivity opens as q_pos **/
    private static final String KEY_QUESTIONNAIRE = "at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity.KEY_QUESTIONNAIRE";

    @Test
    public void startedExamSurvivesNewManagerAndArmsFirstQuestionnaireReminder() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long starttime = System.currentTimeMillis() / 60000 * 60000;
        long firstQuestionnaire = starttime + 2 * 3600000L;

        List<Questionnaire> questionnaires = new ArrayList<>();
        questionnaires.add(new Questionnaire(Questionnaire.Q_SLEEP, iso.format(new Date(firstQuestionnaire))));
        questionnaires.add(new Questionnaire(Questionnaire.Q_BBS, iso.format(new Date(firstQuestionnaire + 12 * 3600000L))));
        Examination examination = new Examination(24 * 3600, questionnaires, iso.format(new Date(starttime)), false);
        examination.e_id = 42;

        // as ExaminationDetailFragment starts an exam without CC
        new ExamManager(context).startExam("", examination, starttime, context);

        // the next screen reads the exam from its own instance
        ExamManager next = new ExamManager(context);
        assertTrue(next.hasExam());
        assertFalse(next.isFinished());
        assertEquals(starttime, next.starttime);
        assertEquals("", next.devicename);
        assertEquals(42, next.examination.e_id);
        assertEquals(2, next.examination.questionnaire_settings.size());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(firstQuestionnaire, alarm.getTriggerAtMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(QuestionnaireNotificationService.class.getName(), intent.getComponent().getClassName());
        // a position in questionnaire_settings, not the questionnaire's type
        int position = intent.getIntExtra(KEY_QUESTIONNAIRE, -1);
        assertEquals(0, position);
        assertEquals(Questionnaire.Q_SLEEP, next.examination.questionnaire_settings.get(position).type);
    }
}
