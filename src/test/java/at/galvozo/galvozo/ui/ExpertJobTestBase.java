package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import at.galvozo.galvozo.ApiJobTestBase;
import at.galvozo.galvozo.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * What the expert job tests share: the expert's login through the login screen, the pages and
 * lists of the screens, the date dialog, and examinations uploaded as the person's device would.
 */
public abstract class ExpertJobTestBase extends ApiJobTestBase {

    /** Types the expert's username and password, taps login and opens the main screen it starts. */
    protected MainExpertActivity loginAsExpert() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.login_et_username, USERNAME);
        type(login, R.id.login_et_password, PASSWORD);
        click(login.findViewById(R.id.login_btn_login));
        return next(login, MainExpertActivity.class);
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

    /** Waits until the list shows count rows of the given adapter. */
    protected List<View> waitForRows(final RecyclerView recyclerView, final Class<?> adapter, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isInstance(recyclerView.getAdapter()) && rows(recyclerView).size() == count;
            }
        });
        return rows(recyclerView);
    }

    /** Taps the row of the list once it shows rows of the given adapter, and opens the screen it starts. */
    protected <T extends Activity> T openRow(Activity activity, int listId, final Class<?> adapter, int row, Class<T> type) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.isInstance(list.getAdapter()) && rows(list).size() > 0;
            }
        });
        click(rows(list).get(row));
        return next(activity, type);
    }

    /** Pulls the list down: calls what the swipe layout calls then. */
    protected static void pullToRefresh(View swipeContainer) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeContainer)).onRefresh();
    }

    /** Waits until a dialog of the given class shows, and returns it. */
    protected <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Sets the shown date dialog to the day (month 1-12) and taps its positive button. */
    protected void pickDate(int year, int month, int day) throws InterruptedException {
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        dialog.updateDate(year, month - 1, day);
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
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

    /** The person's device logs in with the TAN and uploads, so the server evaluates it (status 5). */
    protected void uploadExamination(int eId) throws IOException {
        String token = http("POST", "auth", null, "application/x-www-form-urlencoded",
                "grant_type=tan&client_id=Android&client_secret=CLIENT_SECRET&tan=" + server.getExamination(eId).tan)
                .get("access_token").getAsString();
        String boundary = "b0undary";
        http("PUT", "persons/" + server.getExamination(eId).pid + "/examinations?e_id=" + eId, token,
                "multipart/form-data; boundary=" + boundary,
                "--" + boundary + "\r\nContent-Disposition: form-data; name=\"payload\"\r\n\r\n"
                        + "{\"start_time\":\"" + day(-1, 10, 0, ISO) + "\",\"finish_time\":\"" + day(0, 10, 0, ISO)
                        + "\",\"questionnaire_answers\":[]}\r\n--" + boundary + "--\r\n");
    }
}
