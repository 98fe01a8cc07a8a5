package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import at.galvozo.galvozo.ApiJobTestBase;
import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.view.FillInBlankTextView;
import at.galvozo.galvozo.view.RatingTextView;
import at.galvozo.galvozo.view.RatingView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patient jobs from the launcher on: an examination seeded as the expert creates it (no recorder,
 * both questionnaires), the questionnaires answered, and the notifications, alarms and services
 * of the running exam.
 */
public abstract class PatientJobTestBase extends ApiJobTestBase {

    /** the BBS ratings, one a question */
    protected static final String[] BBS = {"4", "5", "3", "6", "2", "7", "1", "4", "5", "3", "6", "2", "7", "1", "4", "5"};
    /** the sleep questions: four ratings, the grade, then the fill-in fields */
    protected static final String[][] SLEEP = {{"2"}, {"1"}, {"4"}, {"3"}, {"2"},
            {"22:30", "06:45"}, {"15"}, {"2", "20"}, {"7", "15"}, {"90"}, {"8", "0"}};

    /** planned start of the BBS and of the sleep questionnaire, in ms */
    protected long bbsStart, sleepStart;
    protected int eId;

    @Before
    public void enableBluetooth() {
        // the screens of an exam without recorder still start the Bluetooth service
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Creates a person and an examination of 24 hours without recorder, BBS in one hour and sleep
     * in two, as the expert's NewExamActivity sends it.
     * @return the TAN
     */
    protected String seedExamination() throws Exception {
        long start = DateUtil.getCurrantMinuteTs();
        bbsStart = start + 3600000L;
        sleepStart = start + 2 * 3600000L;
        eId = seedExamination(seedPerson("PAT-7"), DateUtil.getDateString(start, ISO), 24 * 3600, false,
                Questionnaire.Q_BBS, DateUtil.getDateString(bbsStart, ISO), Questionnaire.Q_SLEEP, DateUtil.getDateString(sleepStart, ISO));
        return server.getExamination(eId).tan;
    }

    /** Logs in and taps start on the main screen. */
    protected ExaminationActivity startExamination(String tan) throws Exception {
        MainPersonActivity main = loginWithTan(tan);
        main.findViewById(R.id.exam_detail_btn_start).performClick();
        return next(main, ExaminationActivity.class);
    }

    /** Taps fill in the row of the questionnaire overview. */
    protected QuestionnaireActivity openFromOverview(ExaminationActivity exam, int row) throws Exception {
        rows(exam).getChildAt(row).findViewById(R.id.quest_overview_btn_start).performClick();
        return next(exam, QuestionnaireActivity.class);
    }

    protected static String[][] bbsAnswers() {
        String[][] answers = new String[BBS.length][];
        for (int i = 0; i < BBS.length; i++)
            answers[i] = new String[]{BBS[i]};
        return answers;
    }

    /**
     * Answers the questionnaire page by page as the patient does and taps next, at the end
     * finish. A null answer leaves that question open.
     */
    protected void answer(FragmentActivity questionnaire, String[]... answers) throws Exception {
        for (String[] values : answers) {
            View page = currentPage(questionnaire);
            View question = ((ViewGroup) page.findViewById(R.id.question_v_ll_content)).getChildAt(0);
            if (values != null) {
                if (question instanceof RatingView) {
                    RadioGroup group = (RadioGroup) question.findViewById(R.id.rating_rg);
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (((RadioButton) group.getChildAt(i)).getText().toString().equals(values[0]))
                            group.getChildAt(i).performClick();
                    }
                } else if (question instanceof RatingTextView) {
                    RadioGroup group = (RadioGroup) question.findViewById(R.id.rating_text_rg);
                    group.getChildAt(Integer.parseInt(values[0]) - 1).performClick();
                } else {
                    fillIn((FillInBlankTextView) question, values);
                }
            }
            click(page.findViewById(R.id.question_btn));
        }
    }

    /** Taps each blank and enters its value in the picker that opens. */
    private void fillIn(FillInBlankTextView view, String[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            ClickableSpan[] blanks = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
            blanks[i].onClick(view);
            Dialog dialog = latestDialog();
            if (dialog instanceof TimePickerDialog) {
                String[] time = values[i].split(":");
                pickTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            } else {
                ((EditText) dialog.findViewById(R.id.dialog_number_picker_et)).setText(values[i]);
                click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
            }
        }
    }

    /** The question the pager shows. */
    protected static View currentPage(FragmentActivity questionnaire) {
        for (Fragment fragment : questionnaire.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint() && fragment.getView() != null)
                return fragment.getView();
        }
        throw new AssertionError("no question shown");
    }

    protected static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The posted notification with this title, null if none. */
    protected static Notification notification(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
                return notification;
        }
        return null;
    }

    protected static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm that starts the given service, null if none is set. */
    protected static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        }
        return null;
    }

    /**
     * Runs the intent service the system was asked to start, as the system would.
     */
    protected static void runStartedService(Class<? extends IntentService> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no start of " + type.getSimpleName(), intent);
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        idle();
    }

    /** The rows of the questionnaire overview of the running exam. */
    protected static ViewGroup rows(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.quest_overview_tv_questionaire_number).getParent().getParent();
    }
}
