package at.galvozo.galvozo;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.db.ClearDataSource;
import at.galvozo.galvozo.db.ProtokollEntryDataSource;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.host.ApiServer;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.ui.LoginActivity;
import at.galvozo.galvozo.ui.MainPersonActivity;
import at.galvozo.galvozo.util.bt.BT_Service_Manager;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the API server stand-in on a loopback port, the app's base URL setting
 * pointed at it, a fresh process for each test, and what the jobs of all roles share: a phone
 * that runs on in steps, the app started as the launcher does and moved from screen to screen as
 * Android does, taps, dialogs and texts, and data put on the server stand-in over HTTP as another
 * device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiJobTestBase {

    /** the expert of stubs/api-server.properties, in its group 1 **/
    protected static final String USERNAME = "expert";
    protected static final String PASSWORD = "Expert!Pass1";

    protected static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    /** One step: 20 ms of real time, in which the stand-ins answer. */
    protected static final int TICK = 20;

    protected ApiServer server;
    protected Context app;

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();
        server = new ApiServer(ApiServer.loadSettings(ApiServer.DEFAULT_SETTINGS));
        System.setProperty("galvozo.api", server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("galvozo.api");
        newProcess();
    }

    /**
     * The app's process ends between tests, Robolectric's does not: what the app and its libraries
     * keep in static fields starts afresh (the data sources' database, whether CCService runs, the
     * local broadcast receivers of the last test's screens and services, Butter Knife's click lock).
     */
    private static void newProcess() {
        for (Class<?> type : new Class<?>[]{ClearDataSource.class, ProtokollEntryDataSource.class,
                QuestionnaireDataSource.class, BT_Service_Manager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    // the phone

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the phone on for one step: what is due on the main looper, then a step of real time. */
    protected void tick() throws InterruptedException {
        idle();
        Thread.sleep(TICK);
    }

    /**
     * Runs the services the screens asked the system to start. Here they are left unrun; the
     * recorder's tests run CCService.
     */
    protected void runServices() {
    }

    /** Runs the phone on until the condition holds; fails after 20 seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            tick();
        }
    }

    /** Runs the phone on for the given time, for answers that show nowhere. */
    protected void runFor(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    // the screens

    /** The login screen as the launcher opens it. */
    protected LoginActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class);
        return open(LoginActivity.class, launcher);
    }

    /** Types the TAN, taps login and waits for the patient's main screen with the examination. */
    protected MainPersonActivity loginWithTan(String tan) throws Exception {
        LoginActivity login = launch();
        type(login, R.id.login_et_examcode, tan);
        login.findViewById(R.id.login_btn_login).performClick();
        MainPersonActivity main = next(login, MainPersonActivity.class);
        waitForVisible(main.findViewById(R.id.exam_detail_btn_start));
        return main;
    }

    /**
     * Builds the activity as Android does: the services it starts in onStart run before it
     * shows, and one that finishes in onCreate goes no further.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        T activity = controller.get();
        if (activity.isFinishing()) {
            controller.destroy();
        } else {
            controller.start();
            runServices();
            controller.postCreate(null).resume().visible();
        }
        controllers.put(activity, controller);
        tick();
        return activity;
    }

    /** The next activity the given one starts, waited for. */
    protected Intent waitForStarted(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Follows the activity the screen started, from the intent as the system hands it on:
     * parcelled, so the extras are copies. The screen pauses, the next one opens, and the screen
     * then stops (and goes if it finished).
     */
    protected <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = waitForStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = controllers.get(from);
        boolean covered = previous != null && !from.isDestroyed();
        if (covered)
            previous.pause();
        T activity = open(type, parcelled(intent));
        if (covered) {
            previous.stop();
            if (from.isFinishing())
                previous.destroy();
        }
        tick();
        return activity;
    }

    /**
     * Back to the screen below after the one on top, started for a result, finished: the result
     * reaches the screen below before it resumes, as Android does.
     */
    protected void back(Activity top, Activity below) throws Exception {
        assertTrue(top.isFinishing());
        ActivityController<? extends Activity> controller = controllers.get(top);
        controller.pause();
        ActivityController<? extends Activity> previous = controllers.get(below);
        previous.restart();
        runServices();
        deliverResult(below, top.getIntent(), top);
        previous.resume();
        controller.stop().destroy();
        tick();
    }

    /**
     * The phone turned: Android saves the screen's state, destroys it with its fragments and
     * builds it anew from that state, back to where it was.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T rotate(T activity) throws Exception {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        tick();
        return controller.get();
    }

    /** The patient leaves the app and opens it again: the screen stops, then starts and resumes. */
    protected void leaveAndReturn(Activity activity) throws Exception {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        controller.pause().stop();
        tick();
        controller.restart();
        runServices();
        controller.resume();
        tick();
    }

    /** Back on a screen that finishes on it: it pauses, stops and goes. */
    protected void pressBack(Activity activity) throws Exception {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controllers.get(activity).pause().stop().destroy();
        tick();
    }

    /** Hands the finished activity's result, as the system hands it on, to the one that started request for it. */
    protected static void deliverResult(Activity to, Intent request, Activity finished) {
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), data == null ? null : parcelled(data));
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    // what the screens show, and taps

    /** Taps the view and runs the phone on a step. */
    protected void click(View view) throws InterruptedException {
        view.performClick();
        tick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected View waitForVisible(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
        return view;
    }

    /** The first view of the type in the tree. */
    protected static <V extends View> V find(View view, Class<V> type) {
        return find(view, type, null);
    }

    /** The first view of the type in the tree that shows the text (any, if null). */
    protected static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Lays the list out and returns its row views, as the screen shows them. */
    protected static List<View> rows(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(recyclerView.getChildAt(i));
        }
        return rows;
    }

    /** The item of the options menu of the screen's toolbar, once the menu holds it. */
    protected MenuItem menuItem(Activity activity, final int id) throws Exception {
        final Menu menu = find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findItem(id) != null;
            }
        });
        return menu.findItem(id);
    }

    /** Taps the item in the options menu of the screen's toolbar, once the menu holds it. */
    protected void clickMenu(Activity activity, int id) throws Exception {
        menuItem(activity, id);
        find(activity.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(id, 0);
        tick();
    }

    /** The dialog shown last, once a dialog fragment has put it up. */
    protected static Dialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Sets the shown time dialog and taps its positive button. */
    protected void pickTime(int hour, int minute) throws InterruptedException {
        TimePickerDialog dialog = (TimePickerDialog) latestDialog();
        dialog.updateTime(hour, minute);
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
    }

    // data on the server, put there over HTTP as the expert's other devices would

    /** Creates a person in the expert's group; returns its pid. */
    protected int seedPerson(String internalId) throws IOException {
        return http("POST", "groups/1", expertToken(), "application/x-www-form-urlencoded",
                "internal_id=" + URLEncoder.encode(internalId, "UTF-8") + "&birthday=1980-12-24T00%3A00%3A00"
                        + "&height=180.0&weight=70.0&gender=m&email=p%40example.org&phonenumber=0664+1234")
                .get("pid").getAsInt();
    }

    /**
     * Creates an examination of the person as the expert's NewExamActivity sends it, starting at
     * earliestTime (ISO) with the given length in seconds and questionnaires (type, starttime
     * pairs); returns its e_id.
     */
    protected int seedExamination(int pid, String earliestTime, int durationSec, boolean cc, Object... questionnaires) throws IOException {
        List<Questionnaire> settings = new ArrayList<>();
        for (int i = 0; i < questionnaires.length; i += 2) {
            settings.add(new Questionnaire((Integer) questionnaires[i], (String) questionnaires[i + 1]));
        }
        return http("POST", "persons/" + pid + "/examinations?gid=1", expertToken(), "application/json",
                new Examination(durationSec, settings, earliestTime, cc).getJSONString()).get("e_id").getAsInt();
    }

    protected String expertToken() throws IOException {
        return http("POST", "auth", null, "application/x-www-form-urlencoded",
                "grant_type=password&client_id=Android&client_secret=CLIENT_SECRET&username=" + USERNAME
                        + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8")).get("access_token").getAsString();
    }

    /** Sends the request to the server stand-in; the JSON object of its answer. */
    protected static JsonObject http(String method, String path, String token, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("galvozo.api") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(method + " " + path, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            reply.write(buffer, 0, n);
        in.close();
        return new JsonParser().parse(reply.toString("UTF-8")).getAsJsonObject();
    }
}
