package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.ApiJobTestBase;
import at.galvozo.galvozo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the expert job tests share: the app started as the launcher does, the expert's login
 * through the login screen, following started screens, reading list rows, the date and time
 * dialogs, and data put on the API server stand-in over HTTP as another device would.
 */
public abstract class ExpertJobTestBase extends ApiJobTestBase {

    /** the expert of stubs/api-server.properties **/
    protected static final String USERNAME = "expert";
    protected static final String PASSWORD = "Expert!Pass1";

    protected static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";

    /** LoginActivity with the launcher's intent, created, started and resumed */
    protected ActivityController<LoginActivity> launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Types the expert's username and password, taps login and opens the main screen it starts. */
    protected ActivityController<MainExpertActivity> loginAsExpert() throws Exception {
        LoginActivity login = launchApp().get();
        type(login, R.id.login_et_username, USERNAME);
        type(login, R.id.login_et_password, PASSWORD);
        click(login.findViewById(R.id.login_btn_login));
        return follow(login, MainExpertActivity.class);
    }

    /** The next activity the given one starts, waited for. */
    protected static Intent waitForStarted(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Builds and shows the activity the given one starts next, from the intent it started as the
     * system hands it on: parcelled, so the extras are copies.
     */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        Intent intent = waitForStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, parcelled(intent)).setup();
    }

    /** Hands the finished activity's result to the one that started request for it. */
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

    /** Taps the view and lets the main looper run what the tap posted. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps running the main looper for the given time, for answers that show nowhere. */
    protected static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The page of the activity's pager (or frame) that is of the given class. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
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

    /** Waits until the list shows count rows of the given adapter. */
    protected static List<View> waitForRows(final RecyclerView recyclerView, final Class<?> adapter, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isInstance(recyclerView.getAdapter()) && rows(recyclerView).size() == count;
            }
        });
        return rows(recyclerView);
    }

    /** The toolbar's menu item, once the menu holds it. */
    protected static MenuItem menuItem(final Toolbar toolbar, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toolbar.getMenu().findItem(id) != null;
            }
        });
        return toolbar.getMenu().findItem(id);
    }

    /** Taps a toolbar menu item once the menu holds it. */
    protected static void clickMenu(Toolbar toolbar, int id) throws Exception {
        menuItem(toolbar, id);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Pulls the list down: calls what the swipe layout calls then. */
    protected static void pullToRefresh(View swipeContainer) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeContainer)).onRefresh();
    }

    /** Taps the main screen's persons tab. */
    protected static void showPersons(MainExpertActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_expert_tablayout)).getChildAt(0);
        click(tabs.getChildAt(1));
    }

    protected static View waitForVisible(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
        return view;
    }

    /** Waits until a dialog of the given class shows, and returns it. */
    protected static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The dialog shown last, once a dialog fragment has put it up. */
    protected static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the shown date dialog to the day (month 1-12) and taps its positive button. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the shown time dialog and taps its positive button. */
    protected static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) latestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Today moved by days, at hour:minute, in the given format. */
    protected static String day(int days, int hour, int minute, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    // data on the server, put there over HTTP as the expert's other devices would

    /** Creates a person in the expert's group; returns its pid. */
    protected int seedPerson(String internalId) throws IOException {
        String reply = http("POST", "groups/1/", expertToken(), "application/x-www-form-urlencoded",
                "internal_id=" + URLEncoder.encode(internalId, "UTF-8") + "&birthday=1980-12-24T00%3A00%3A00"
                        + "&height=180.0&weight=70.0&gender=m&email=p%40example.org&phonenumber=0664+1234");
        return Integer.parseInt(field(reply, "pid"));
    }

    /**
     * Creates an examination of the person starting at earliestTime (yyyy-MM-dd'T'HH:mm:ss) with
     * the given length and questionnaires (type, starttime pairs); returns its e_id.
     */
    protected int seedExamination(int pid, String earliestTime, int hours, boolean cc, Object... questionnaires) throws IOException {
        StringBuilder settings = new StringBuilder();
        for (int i = 0; i < questionnaires.length; i += 2) {
            settings.append(i > 0 ? "," : "").append("{\"type\":").append(questionnaires[i])
                    .append(",\"done\":false,\"name\":\"\",\"starttime\":\"").append(questionnaires[i + 1]).append("\"}");
        }
        String reply = http("POST", "persons/" + pid + "/examinations?gid=1", expertToken(), "application/json",
                "{\"status\":2,\"tan\":\"\",\"pid\":0,\"e_id\":0,\"has_cc_measurement\":" + cc
                        + ",\"earliest_time\":\"" + earliestTime + "\",\"measurement_settings\":[{\"duration\":"
                        + hours * 3600 + ",\"starttime\":\"" + earliestTime + "\"}],\"questionnaire_settings\":["
                        + settings + "]}");
        return Integer.parseInt(field(reply, "e_id"));
    }

    /** The person's device logs in with the TAN and uploads, so the server evaluates it (status 5). */
    protected void uploadExamination(int eId) throws IOException {
        String token = field(http("POST", "auth", null, "application/x-www-form-urlencoded",
                "grant_type=tan&client_id=Android&client_secret=x&tan=" + server.getExamination(eId).tan), "access_token");
        String boundary = "b0undary";
        http("PUT", "persons/" + server.getExamination(eId).pid + "/examinations?e_id=" + eId, token,
                "multipart/form-data; boundary=" + boundary,
                "--" + boundary + "\r\nContent-Disposition: form-data; name=\"payload\"\r\n\r\n"
                        + "{\"start_time\":\"" + day(-1, 10, 0, ISO) + "\",\"finish_time\":\"" + day(0, 10, 0, ISO)
                        + "\",\"questionnaire_answers\":[]}\r\n--" + boundary + "--\r\n");
    }

    protected String expertToken() throws IOException {
        return field(http("POST", "auth", null, "application/x-www-form-urlencoded",
                "grant_type=password&client_id=Android&client_secret=x&username=" + USERNAME
                        + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8")), "access_token");
    }

    private static String http(String method, String path, String token, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("galvozo.api") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(method + " " + path, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            reply.write(buffer, 0, n);
        }
        in.close();
        return reply.toString("UTF-8");
    }

    /** A top-level string or number field of a JSON reply. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        if (!matcher.find()) {
            throw new AssertionError(name + " not in " + json);
        }
        return matcher.group(1);
    }
}
