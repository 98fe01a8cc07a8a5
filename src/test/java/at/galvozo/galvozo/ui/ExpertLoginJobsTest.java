package at.galvozo.galvozo.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.ExamAdapter;
import at.galvozo.galvozo.host.ApiServer;
import at.galvozo.galvozo.util.UserAccountManager;

import org.junit.Test;

import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert jobs 1 and 12: logging in from the launcher, and the token refresh on the next call.
 */
public class ExpertLoginJobsTest extends ExpertJobTestBase {

    /**
     * Job 1: the login opens the main screen with its two tabs; started again, the app goes there
     * at once.
     */
    @Test
    public void expertLogsInToTwoTabsAndIsLetStraightInLater() throws Exception {
        MainExpertActivity main = loginAsExpert();

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_expert_tablayout)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Untersuchungen", text(tabs.getChildAt(0)));
        assertEquals("Personen", text(tabs.getChildAt(1)));
        page(main, ExaminationListFragment.class);
        page(main, PersonListFragment.class);

        LoginActivity again = launch();
        assertEquals(MainExpertActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * An empty password is marked on its field and nothing is sent; a wrong one marks both fields
     * of the form the expert is looking at, with no fresh login screen put on top of it.
     */
    @Test
    public void emptyOrWrongPasswordIsMarkedOnTheForm() throws Exception {
        final LoginActivity login = launch();
        final EditText username = (EditText) login.findViewById(R.id.login_et_username);
        EditText password = (EditText) login.findViewById(R.id.login_et_password);
        username.setText(USERNAME);
        click(login.findViewById(R.id.login_btn_login));
        assertEquals(login.getString(R.string.error_no_password), password.getError().toString());
        // the button only gives way to the spinner when a request goes out
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        // and no 401 comes back to mark the fields
        runFor(500);
        assertNull(username.getError());

        password.setText("Wrong!Pass1");
        click(login.findViewById(R.id.login_btn_login));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return username.getError() != null;
            }
        });
        assertEquals(login.getString(R.string.error_wrong_login), username.getError().toString());
        assertEquals(login.getString(R.string.error_wrong_login), password.getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_login).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * Job 12: once the access token has expired, the next call gets a new one with the refresh
     * token and goes through; the expert stays logged in.
     */
    @Test
    public void expiredAccessTokenIsRefreshedOnTheNextCall() throws Exception {
        server.stop();
        Properties settings = ApiServer.loadSettings(ApiServer.DEFAULT_SETTINGS);
        settings.setProperty("access_token_lifetime", "2");
        server = new ApiServer(settings);
        System.setProperty("galvozo.api", server.start(0));
        int pid = seedPerson("Alpha-1");
        seedExamination(pid, day(0, 10, 0, ISO), 24 * 3600, false);

        MainExpertActivity main = loginAsExpert();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.examination_list_rv);
        waitForRows(list, ExamAdapter.class, 1);
        String loginToken = new UserAccountManager(main).getAccessToken().getAccessToken();

        Thread.sleep(2500);
        seedExamination(pid, day(1, 10, 0, ISO), 24 * 3600, false);
        pullToRefresh(page(main, ExaminationListFragment.class).getView().findViewById(R.id.swipe_container));
        waitForRows(list, ExamAdapter.class, 2);

        UserAccountManager user = new UserAccountManager(main);
        assertFalse(loginToken.equals(user.getAccessToken().getAccessToken()));
        assertEquals(UserAccountManager.TYPE_EXPERT, user.isLogin());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
