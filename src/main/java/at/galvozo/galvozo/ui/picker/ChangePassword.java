package at.galvozo.galvozo.ui.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.util.UserAccountManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Dialog for changing the password. The positive button stays disabled until both fields are
 * filled and the new password matches REG_EX. A refusal by the server is shown as a toast.
 */
public class ChangePassword extends DialogFragment implements Callback<Response> {
    UserAccountManager userAccountManager;
    Button btn_change;
    // The dialog is gone when the reply arrives, so the toast needs the application's context.
    Context context;

    /**
     * Requires a lowercase letter, an uppercase letter, one of the listed special characters and
     * no whitespace, with at least 8 characters in total.
     */
    private static final String REG_EX = "(?=.*[a-z])(?=.*[A-Z])(?=.*[!\u00a7$%&\\/()])(?=\\S+$).{8,}";

    public static ChangePassword newInstance(UserAccountManager userAccountManager) {
        ChangePassword f = new ChangePassword();

        f.userAccountManager = userAccountManager;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        context = getActivity().getApplicationContext();
        // Rebuilt by the system (the phone turned), the dialog has no manager passed in.
        if (userAccountManager == null)
            userAccountManager = new UserAccountManager(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        final EditText et_old_password = (EditText) v.findViewById(R.id.dialog_change_pwd_et_old);
        final EditText et_new_password = (EditText) v.findViewById(R.id.dialog_change_pwd_et_new);

        ImageButton ib_info = (ImageButton) v.findViewById(R.id.dialog_change_pwd_ib_info);

        ib_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), R.string.info_new_password, Toast.LENGTH_LONG).show();
            }
        });


        // Enter sends the request and closes the dialog straight away, but only when the
        // positive button is enabled; otherwise the rules are shown on the field. Returning true
        // consumes the key.
        et_new_password.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the "enter" key submit and close
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!btn_change.isEnabled()) {
                        et_new_password.setError(getString(R.string.info_new_password));
                        return true;
                    }
                    checkInputAndClose(et_old_password.getText().toString(), et_new_password.getText().toString());
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        openKeyboard(et_old_password);

        // Validation runs when either password text changes.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIfValid(et_old_password.getText().toString(), et_new_password.getText().toString());
            }
        };
        et_new_password.addTextChangedListener(watcher);
        et_old_password.addTextChangedListener(watcher);

        builder.setView(v)
                .setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkInputAndClose(et_old_password.getText().toString(), et_new_password.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do Nothing
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The AlertDialog's buttons exist only once the dialog is shown, which super.onStart() does.
     * Reading the button must therefore come after that call, and here rather than in
     * onCreateDialog. The button then follows the texts, which a rebuilt dialog has restored.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            btn_change = d.getButton(Dialog.BUTTON_POSITIVE);
            checkIfValid(((EditText) d.findViewById(R.id.dialog_change_pwd_et_old)).getText().toString(),
                    ((EditText) d.findViewById(R.id.dialog_change_pwd_et_new)).getText().toString());
        }
    }


    /**
     * Nothing is sent if either field is empty. The reply arrives in success or failure on this
     * fragment.
     */
    private void checkInputAndClose(String oldPassword, String newPassword) {
        if (!oldPassword.isEmpty() && !newPassword.isEmpty()) {
            RESTAPI.createService(ExpertEndpoint.class, userAccountManager).updateExpertPassword(oldPassword, newPassword, this);
        }
    }

    /**
     * btn_change is assigned in onStart; texts restored before it (the phone turned) are checked
     * there.
     */
    private void checkIfValid(String oldPassword, String newPassword) {
        if (btn_change == null)
            return;
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            btn_change.setEnabled(false);
        } else if (!newPassword.matches(REG_EX)) {
            btn_change.setEnabled(false);
        } else  {
            btn_change.setEnabled(true);
        }
    }


    /**
     * Posted so that focus and the keyboard request happen once the view is attached to the
     * window. The cursor is placed after any existing text.
     */
    private void openKeyboard(final EditText et) {

        et.post(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                et.setSelection(et.getText().length());
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }


    /**
     * Only status 200 is logged; any other status reaching this callback produces no log. A
     * failure, such as a wrong old password, is shown.
     */
    @Override
    public void success(Response response, Response response2) {
        if (response.getStatus() == 200) {
            Timber.i("Change password successfull");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.i("Change password failed %s", error.getLocalizedMessage());
        Toast.makeText(context, R.string.error_change_password, Toast.LENGTH_LONG).show();

    }
}
