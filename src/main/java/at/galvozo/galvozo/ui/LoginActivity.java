package at.galvozo.galvozo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.AuthorizationEndpoint;
import at.galvozo.galvozo.api.models.response.AccessToken;
import at.galvozo.galvozo.api.models.response.Userinfo;
import at.galvozo.galvozo.db.ClearDataSource;
import at.galvozo.galvozo.util.UserAccountManager;
import at.galvozo.galvozo.util.ViewUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.sql.SQLException;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Login screen. A TAN alone logs in a person, and a username plus password logs in an expert. The
 * activity is also the Retrofit callback for the token request on both paths.
 */
public class LoginActivity extends BasicActivity implements retrofit.Callback<AccessToken> {

    /**
     * Static, so it is created once when the class loads and is bound to that thread's looper.
     * clearAll runs there.
     */
    static Handler mHandel = new Handler();
    @InjectView(R.id.login_et_password)
     EditText et_password;
    @InjectView(R.id.login_et_username)
     EditText et_username;
    @InjectView(R.id.login_et_examcode)
     EditText et_examcode;
    @InjectView(R.id.login_progress)
    ProgressBarCircularIndeterminate progress;
    @InjectView(R.id.login_btn_login)
    Button btn_login;
    /**
     * clear Runnable, deletes all stored data
     * <p/>
     * only used for Tan based Login
     */
    ClearDataSource clearDataSource;
    /**
     * Reads clearDataSource only when it runs, so login() must assign the field before posting
     * this. close() is in finally so the source is closed even when deleteAll throws.
     */
    Runnable clearAll = new Runnable() {
        @Override
        public void run() {
            try {
                clearDataSource.open();
                clearDataSource.deleteAll();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                clearDataSource.close();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check if user is already logged in
        int usertype = userAccountManager.isLogin();
        Timber.i("usertype %s", usertype);
        // isLogin() values: 1 is an expert and 2 is a person. Anything outside 1..2 counts as not
        // logged in.
        if (usertype > 0 && usertype < 3) {
            // user is logged in start respective MainActivity
            if (usertype == UserAccountManager.TYPE_PERSON)
                startActivity(new Intent(this, MainPersonActivity.class));
            else if (usertype == UserAccountManager.TYPE_EXPERT)
                startActivity(new Intent(this, MainExpertActivity.class));
            // finish() only schedules the close, so the rest of onCreate still runs and the login
            // layout is still set up.
            finish();
        }
        // user is not logged in
        noLogin();
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        enableTint((ViewGroup) et_password.getParent());
        setUpViews();
    }

    @Override
    public void onBackPressed() {
        /** don't log out user, just move app into Background*/
        moveTaskToBack(true);
        // Moving the task back first keeps the task alive. No logout happens here, so the next
        // onCreate can forward to the main screen again.
        finish();
    }

    /**
     * Tests if user is an expert or a person and continues logic for correctly matching type (TAN --> person; Username + Password --> Expert)
     * After that it starts Network logic

     * @param v Button clck
     */
    public void login(View v) {
        //Remove all previous validation based Error messages
        et_password.setError(null);
        et_username.setError(null);
        et_examcode.setError(null);
        // Fetched on every attempt because clearAll dereferences this field.
        clearDataSource = ClearDataSource.getInstance(LoginActivity.this);
        // The username decides the path: empty means TAN or nothing, non-empty means expert. The
        // text watchers disable the other fields once one path has input.
        if (et_username.getText().toString().isEmpty()) {
             /*Username is empty --> Person Login */
            if (et_examcode.getText().toString().isEmpty()) {
                // Username and TAN are both empty, so nothing is sent and the login button is
                // shown again.
                setLogin(false);
            } else {
                /** TAN has some input **/
                /*delete all Exam related Data to prevent retrieving old Exam*/
                mHandel.post(clearAll);


                /**Sending Network Call**/
                RESTAPI.createService(AuthorizationEndpoint.class, userAccountManager).getAccessTokenTan(
                        "tan", "Android", "CLIENT_SECRET"
                        , et_examcode.getText().toString(),
                        LoginActivity.this);
            }
        } else {
            /*TAN is empty  -->> Expert Login*/
                if (checkInputExpert()) {
                    /**Show Progress bar in Login button**/
                    setLogin(true);
                    /**Sending Network Call**/
                    RESTAPI.createService(AuthorizationEndpoint.class, userAccountManager).getAccessTokenPassword(
                            "password", "Android", "CLIENT_SECRET", et_username.getText().toString(),
                            et_password.getText().toString(), LoginActivity.this);
                }
        }
    }

    /**
     * tests if all fields are correctly filled
     *
     * @return bool field Values
     */
    private boolean checkInputExpert() {
        /**valid Inputs?**/
        boolean ret = true;
        // Only the password is checked here, because the caller has already seen a non-empty
        // username.
        if (et_password.getText().toString().isEmpty()) {
            ret = false;
            et_password.setError(getString(R.string.error_no_password));
        }
        return ret;
    }

    /**
     * SHows ProgressBar and hides Login button
     *
     * @param login visible or not
     */
    private void setLogin(boolean login) {
        progress.setVisibility(login ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the button's space in the layout while the progress circle shows. GONE
        // would let the fields below move.
        btn_login.setVisibility(login ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * setup all views until onCreate has finished
     */
    private void setUpViews() {
        /*add a listener to onChagne to have the control to disable input fields if it is unfeasible to use one of them*/
        seOnTextChangeListener(et_username);
        seOnTextChangeListener(et_password);
        seOnTextChangeListener(et_examcode);
        // Both editor listeners below share this one InputMethodManager.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                boolean handled = false;
                // The action id is compared against R.id.login, and IME_NULL covers the Enter key
                // of a hardware keyboard. Passing null is fine because login() never reads its
                // View.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    imm.hideSoftInputFromWindow(exampleView.getWindowToken(), 0);
                    login(null);
                    handled = true;
                }
                // Returning true marks the action as handled, so the editor's default handling is
                // skipped.
                return handled;
            }
        });
        // Same handling as the password field, so a TAN can be submitted straight from the
        // keyboard.
        et_examcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    imm.hideSoftInputFromWindow(exampleView.getWindowToken(), 0);
                    login(null);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * TODO implement
     *
     * @param v
     */
    public void lostPassword(View v) {
        Timber.i("Passwort vergessen");
        Toast.makeText(this, "Passwort vergessen", Toast.LENGTH_SHORT).show();
    }

    /**
     * Listener that checks if exam code is used and if then user and password fields are disabled.
     *
     * @param et EditText to set Listener on --> has to be one of the views pints in this class
     */
    private void seOnTextChangeListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A field with text disables the other path. The fields are enabled again only
                // once username and password are empty, so a TAN "ab" cut to "a" keeps them off.
                if (charSequence.length() > 0) {
                    // Ids are compared because et is always one of the three injected fields.
                    if (et.getId() == et_examcode.getId()) {
                        ViewUtils.setViewEnabled(et_password, false);
                        ViewUtils.setViewEnabled(et_username, false);
                    } else {
                        ViewUtils.setViewEnabled(et_examcode, false);
                    }

                } else if (et_username.getText().length() == 0 && et_password.getText().length() == 0) {
                    ViewUtils.setViewEnabled(et_password, true);
                    ViewUtils.setViewEnabled(et_username, true);
                    ViewUtils.setViewEnabled(et_examcode, true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    /**
     * Gets User info and then starts correct Activity
     */
    public void success(AccessToken accessToken, Response response) {
        Timber.i("Got access token");
        /**save user Data**/
        if (response.getStatus() == 200) {
            // The token is stored before the user info service is created from userAccountManager,
            // so this order must stay.
            userAccountManager.setAccessToken(accessToken);
            RESTAPI.createService(AuthorizationEndpoint.class, userAccountManager).getUserInfo(new retrofit.Callback<Userinfo>() {
                @Override
                public void success(Userinfo userinfo, Response response) {
                    Timber.i("Got user info");
                    // role picks the main screen. An unknown role shows an error, hides the
                    // progress and returns before the user info is saved.
                    if (userinfo.role.equals("expert")) {
                        startActivity(new Intent(LoginActivity.this, MainExpertActivity.class));
                    } else if (userinfo.role.equals("person")) {
                        startActivity(new Intent(LoginActivity.this, MainPersonActivity.class));
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.error_login_unknow, Toast.LENGTH_SHORT).show();
                        setLogin(false);
                        return;
                    }
                    // For a TAN login the username field is empty, so an empty name is saved with
                    // the user info.
                    String username = et_username.getText().toString();
                    userAccountManager.setUserInfo(userinfo, username);
                    setLogin(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    Timber.e("getUserInfo failed --> %s", error.getMessage());
                    setLogin(false);
                }
            });
        } else {
            // A non-200 response here only hides the progress. No error is shown to the user.
            setLogin(false);
        }

    }

    @Override
    /**
     * Shows correct Error message if the inputs are not correct and it was an "unauthorized" response (HTTP 401)
     */
    public void failure(RetrofitError error) {
        setLogin(false);
        //Test if its a Network thing; a 401 here is a wrong login, not an expired session to log out
        if (error.getKind() == RetrofitError.Kind.NETWORK)
            RESTAPI.checkIfNetworkError(error, this);
        // Field errors are set only for HTTP 401. Other failures are left to checkIfNetworkError.
        // When both paths have text, the username and password errors win.
        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
            if (!et_username.getText().toString().isEmpty()) {
                et_username.setError(getString(R.string.error_wrong_login));
                et_password.setError(getString(R.string.error_wrong_login));
            } else if (!et_examcode.getText().toString().isEmpty()) {
                et_examcode.setError(getString(R.string.error_wrong_tan));
            }
        }
    }
}
