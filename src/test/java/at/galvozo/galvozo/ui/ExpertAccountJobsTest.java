/*
 * Tests the expert's account screen against the local API server. Both tests log in and open the
 * screen through openAccount, which also waits until the server's data has filled the form, and
 * then work on the form, the save menu item and the password dialog. Saves are answered
 * asynchronously, so each change is checked on the server's stored expert only after waitFor sees
 * it arrive. openPasswordDialog opens the dialog and setPasswords fills it, and the positive
 * button's enabled state has to follow those texts alone.
 */
package at.galvozo.galvozo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.UserAccountManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert job 11: the expert's account, its password and the logout.
 */
public class ExpertAccountJobsTest extends ExpertJobTestBase {

    /**
     * Job 11: the account screen loads the expert's data and saves changes, the password is
     * changed, and the logout leads to the login form with the stored login gone.
     */
    @Test
    public void accountIsLoadedSavedPasswordChangedAndLoggedOut() throws Exception {
        // openAccount returns only after the city shows the seeded "Vienna", so these fields are
        // read after the server's answer and not while they are still empty.
        final AccountActivity account = openAccount();
        assertEquals(USERNAME, text(account.findViewById(R.id.account_tv_useranme)));
        assertEquals("Main Street 1", text(account.findViewById(R.id.account_et_street)));
        assertEquals("1010", text(account.findViewById(R.id.account_et_zip)));
        assertEquals("expert@example.org", text(account.findViewById(R.id.account_et_mail)));
        assertEquals("+43 1 000000", text(account.findViewById(R.id.account_et_phone)));

        // Street, zip and city are changed while mail is left as loaded, and the checks after the
        // save confirm that the untouched mail and country still reach the server unchanged.
        type(account, R.id.account_et_street, "Hauptplatz 1");
        type(account, R.id.account_et_zip, "8010");
        type(account, R.id.account_et_city, "Graz");
        clickMenu(account, R.id.menu_account_save);
        // Waits for the new city to appear on the server before checking the other fields against
        // that same stored record.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Graz".equals(server.getExpert().city);
            }
        });
        assertEquals("Hauptplatz 1", server.getExpert().street);
        assertEquals("8010", server.getExpert().zipcode);
        assertEquals("expert@example.org", server.getExpert().email);
        // The country is never typed in this test, yet it must still be "AT" on the server after
        // the save.
        assertEquals("AT", server.getExpert().country);

        // The old password is the one loginAsExpert logged in with, and "Neues!Pass2" passes every
        // rule tested in the second test.
        AlertDialog dialog = openPasswordDialog(account);
        setPasswords(dialog, PASSWORD, "Neues!Pass2");
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
        // The server stores the new password only if it accepted the old one, so this wait also
        // proves that the right old password was sent.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Neues!Pass2".equals(server.getExpert().password);
            }
        });

        // Logging out finishes the account screen and starts the login screen.
        click(account.findViewById(R.id.account_btn_logout));
        assertTrue(account.isFinishing());
        LoginActivity login = next(account, LoginActivity.class);
        UserAccountManager user = new UserAccountManager(login);
        // -1 means no stored login, whereas a logged-in expert gives
        // UserAccountManager.TYPE_EXPERT.
        assertEquals(-1, user.isLogin());
        assertNull(user.getAccessToken());
        // The login form must stay open and start nothing, so the app does not go straight back to
        // the main screen.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The dialog's button, and Enter, only take a new password with lower and upper case, one of
     * its special characters, no blank and 8 characters; the dialog rebuilt when the phone turned
     * keeps its texts and works on; the server refuses a wrong old password, and the refusal is
     * shown.
     */
    @Test
    public void passwordDialogTakesOnlyStrongPasswordsAndServerChecksTheOldOne() throws Exception {
        AccountActivity account = openAccount();
        AlertDialog dialog = openPasswordDialog(account);
        // Each string breaks one rule: lower case only, upper case only, no special character, 7
        // characters ("Neu!Pa2"), and a blank inside.
        String[] weak = {"neues!pass2", "NEUES!PASS2", "NeuesPass2", "Neu!Pa2", "Neues! Pass2"};
        for (String password : weak) {
            setPasswords(dialog, PASSWORD, password);
            // The password is passed as the assertion message, so a failure names the string that
            // was let through.
            assertFalse(password, dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        }
        EditText newPassword = (EditText) dialog.findViewById(R.id.dialog_change_pwd_et_new);
        // The field still holds the last weak password, "Neues! Pass2", so Enter must leave the
        // dialog open and show info_new_password on the field.
        newPassword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(dialog.isShowing());
        assertEquals(account.getString(R.string.info_new_password), newPassword.getError().toString());
        setPasswords(dialog, PASSWORD, "Neues!Pass2");
        assertTrue(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());

        // Rotating rebuilds the screen and its dialog, so the dialog is looked up again as the
        // latest one, and it must keep the typed new password and the enabled button.
        account = rotate(account);
        dialog = (AlertDialog) latestDialog();
        assertEquals("Neues!Pass2", text(dialog.findViewById(R.id.dialog_change_pwd_et_new)));
        assertTrue(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        // The new password is valid but the old one is wrong, so only the server can refuse it.
        setPasswords(dialog, "Falsch!Pass1", "Neues!Pass2");
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
        final String refused = account.getString(R.string.error_change_password);
        // The refusal comes back asynchronously as a toast with error_change_password.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The stored password is still the login password, so the refused change left nothing
        // behind.
        assertEquals(PASSWORD, server.getExpert().password);
    }

    /** Logs in, taps the account menu item and waits for the account data. */
    private AccountActivity openAccount() throws Exception {
        MainExpertActivity main = loginAsExpert();
        clickMenu(main, R.id.menu_account_info);
        final AccountActivity account = next(main, AccountActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "Vienna" is the seeded expert's city, and seeing it marks the point at which the
                // server's data has filled the form.
                return "Vienna".equals(text(account.findViewById(R.id.account_et_city)));
            }
        });
        return account;
    }

    /**
     * The button opens the dialog, and waitForDialog returns once the latest dialog is a showing
     * AlertDialog.
     */
    private AlertDialog openPasswordDialog(AccountActivity account) throws Exception {
        click(account.findViewById(R.id.account_btn_change_pwd));
        return waitForDialog(AlertDialog.class);
    }

    /**
     * Only setText is called on the two fields, so the dialog must react to text changes to enable
     * or disable its button.
     */
    private static void setPasswords(AlertDialog dialog, String oldPassword, String newPassword) {
        ((EditText) dialog.findViewById(R.id.dialog_change_pwd_et_old)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.dialog_change_pwd_et_new)).setText(newPassword);
    }
}
