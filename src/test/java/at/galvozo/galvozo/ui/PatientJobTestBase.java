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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import at.galvozo.galvozo.ApiJobTestBase;
import at.galvozo.galvozo.R;
import at.galvozo.galvozo.host.ApiServer;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.view.FillInBlankTextView;
import at.galvozo.galvozo.view.RatingTextView;
import at.galvozo.galvozo.view.RatingView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patient jobs from the launcher on: an examination seeded as the expert creates it (no recorder,
 * both questionnaires), and helpers that move from screen to screen as Android would.
 */
public abstract class PatientJobTestBase extends ApiJobTestBase {

    /** the BBS ratings, one a question */
    protected static final String[] BBS = {"4", "5", "3", "6", "2", "7", "1", "4", "5", "3", "6", "2", "7", "1", "4", "5"};
    /** the sleep questions: four ratings, the grade, then the fill-in fields */
    protected static final String[][] SLEEP = {{"2"}, {"1"}, {"4"}, {"3"}, {"2"},
            {"22:30", "06:45"}, {"15"}, {"2", "20"}, {"7", "15"}, {"90"}, {"8", "0"}};

    protected Context app;
    /** planned start of the BBS and of the sleep questionnaire, in ms */
    protected long bbsStart, sleepStart;
    protected int eId;

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void enableBluetooth() {
        app = RuntimeEnvironment.getApplication();
        // the screens of an exam without recorder still start the Bluetooth service
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Creates a person and an examination of 24 hours without recorder, BBS in one hour and sleep
     * in two, as the expert's NewExamActivity sends it.
     * @return the TAN
     */
    protected String seedExamination() throws Exception {
        Properties settings = ApiServer.loadSettings(ApiServer.DEFAULT_SETTINGS);
        String token = call("POST", "auth", "application/x-www-form-urlencoded", "grant_type=password&client_id=Android"
                + "&client_secret=CLIENT_SECRET&username=" + settings.getProperty("username")
                + "&password=" + settings.getProperty("password"), null).get("access_token").getAsString();
        int pid = call("POST", "groups/" + settings.getProperty("group_id"), "application/x-www-form-urlencoded",
                "internal_id=PAT-7&birthday=1970-01-01&weight=70&height=175&gender=m&email=-&phonenumber=-", token)
                .get("pid").getAsInt();

        long start = DateUtil.getCurrantMinuteTs();
        bbsStart = start + 3600000L;
        sleepStart = start + 2 * 3600000L;
        String iso = "yyyy-MM-dd'T'HH:mm:ss";
        List<Questionnaire> questionnaires = new ArrayList<>();
        questionnaires.add(new Questionnaire(Questionnaire.Q_BBS, DateUtil.getDateString(bbsStart, iso)));
        questionnaires.add(new Questionnaire(Questionnaire.Q_SLEEP, DateUtil.getDateString(sleepStart, iso)));
        Examination examination = new Examination(24 * 3600, questionnaires, DateUtil.getDateString(start, iso), false);
        JsonObject created = call("POST", "persons/" + pid + "/examinations?gid=" + settings.getProperty("group_id"),
                "application/json", examination.getJSONString(), token);
        eId = created.get("e_id").getAsInt();
        return created.get("tan").getAsString();
    }

    private static JsonObject call(String method, String path, String type, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("galvozo.api") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", type);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(path, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        in.close();
        return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
    }

    /** The login screen as the launcher opens it. */
    protected LoginActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class);
        return open(LoginActivity.class, launcher);
    }

    /** Types the TAN, taps login and waits for the patient's main screen with the examination. */
    protected MainPersonActivity loginWithTan(String tan) throws Exception {
        final LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.login_et_examcode)).setText(tan);
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        final MainPersonActivity main = next(login, MainPersonActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.exam_detail_btn_start).getVisibility() == View.VISIBLE;
            }
        });
        return main;
    }

    /** Logs in and taps start on the main screen. */
    protected ExaminationActivity startExamination(String tan) throws Exception {
        MainPersonActivity main = loginWithTan(tan);
        main.findViewById(R.id.exam_detail_btn_start).performClick();
        return next(main, ExaminationActivity.class);
    }

    /** Taps fill in the row of the questionnaire overview. */
    protected QuestionnaireActivity openFromOverview(ExaminationActivity exam, int row) {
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
     * Builds the activity as Android does: one that finishes in onCreate goes no further.
     */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        T activity = controller.get();
        if (!activity.isFinishing())
            controller.start().postCreate(null).resume().visible();
        controllers.put(activity, controller);
        idle();
        return activity;
    }

    /**
     * Follows the activity the screen started: the screen pauses, the next one opens, and the
     * screen then stops (and goes if it finished).
     */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started after " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = controllers.get(from);
        if (previous != null && !from.isDestroyed())
            previous.pause();
        T activity = open(type, intent);
        if (previous != null && !from.isDestroyed()) {
            previous.stop();
            if (from.isFinishing())
                previous.destroy();
        }
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item in the options menu of the screen's toolbar. */
    protected static void clickMenu(Activity activity, int itemId) {
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        assertNotNull(toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar)
            return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar toolbar = findToolbar(((ViewGroup) view).getChildAt(i));
                if (toolbar != null)
                    return toolbar;
            }
        }
        return null;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Answers the questionnaire page by page as the patient does and taps next, at the end
     * finish. A null answer leaves that question open.
     */
    protected static void answer(FragmentActivity questionnaire, String[]... answers) {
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
            page.findViewById(R.id.question_btn).performClick();
            idle();
        }
    }

    /** Taps each blank and enters its value in the picker that opens. */
    private static void fillIn(FillInBlankTextView view, String[] values) {
        for (int i = 0; i < values.length; i++) {
            ClickableSpan[] blanks = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
            blanks[i].onClick(view);
            idle();
            Dialog dialog = latestDialog();
            if (dialog instanceof TimePickerDialog) {
                String[] time = values[i].split(":");
                ((TimePickerDialog) dialog).updateTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
            } else {
                ((EditText) dialog.findViewById(R.id.dialog_number_picker_et)).setText(values[i]);
            }
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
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

    protected static String content(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of the questionnaire overview of the running exam. */
    protected static ViewGroup rows(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.quest_overview_tv_questionaire_number).getParent().getParent();
    }
}
