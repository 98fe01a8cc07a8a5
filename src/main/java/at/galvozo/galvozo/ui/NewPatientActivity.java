/*
 * Form screen that creates a person in the signed-in user's group. While the internal id is typed,
 * a timer debounces the text and, half a second after the last edit, asks the server whether the
 * id is acceptable; the answer sets isIdValid and an icon on the field. savePerson sends the
 * person only when the id is marked valid, the required fields are filled, a gender is chosen, and
 * height and weight parse as floats. The create request's success callback opens PersonActivity
 * for the new person and closes this screen.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Person;
import at.galvozo.galvozo.ui.picker.DatePicker;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.TextUtil;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import timber.log.Timber;

/**
 * The activity is itself the Retrofit callback for the create request, and the date picker's
 * listener that moves focus on once a date is chosen.
 */
public class NewPatientActivity extends BasicActivity implements Callback<Person>, DatePicker.OnDateSetListenerCustome
{

    @InjectView(R.id.new_person_toolbar) Toolbar toolbar;

    @InjectView(R.id.new_person_et_internal_id) EditText et_internalId;
    @InjectView(R.id.new_person_et_birthday) EditText et_birthday;
    @InjectView(R.id.new_person_et_height) EditText et_height;
    @InjectView(R.id.new_person_et_weight) EditText et_weight;
    @InjectView(R.id.new_person_rb_gender_male) RadioButton rb_male;
    @InjectView(R.id.new_person_rb_gender_female) RadioButton rb_female;
    @InjectView(R.id.new_person_et_email) EditText et_email;
    @InjectView(R.id.new_person_et_phone) EditText et_phone;

    /**
     * Labels of the required inputs, filled in the order of the ids listed here.
     */
    @InjectViews({  R.id.new_person_tv_internal_id,
                    R.id.new_person_tv_birthday,
                    R.id.new_person_tv_gender,
                    R.id.new_person_tv_height,
                    R.id.new_person_tv_weight}) TextView[] tv_requ;

    /**
     * Set false on every edit of the id and true only by a positive server answer for the current
     * text, so savePerson refuses an id whose check is still pending.
     */
    boolean isIdValid = false;
    Drawable idValid;
    Drawable idInvalid;
    // A cancelled java.util.Timer cannot schedule again, which is why afterTextChanged replaces
    // it; onDestroy cancels the last one.
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_patient);
        // Injection must follow setContentView, because the fields are looked up in the layout it
        // inflates, and every later step uses them.
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        setUpViews();
    }

    private void setUpViews()
    {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        TextUtil.highlightRequired(tv_requ, getBaseContext());

        // Gaining focus also opens the picker, so reaching the field without a click still shows
        // it.
        et_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus())
                    pickDate((EditText) v);
            }
        });
        et_internalId.addTextChangedListener(new TextWatcher() {

            private final long DELAY = 500;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Debounce: each edit cancels the pending check and schedules a new one 500 ms
                // later. Typing "A12" quickly sends a single check, 500 ms after the last key.
                // The id is read here, on the main thread, as the edit left it.
                final String id = s.toString();
                // Reset before scheduling, so a save pressed during the 500 ms wait or while the
                // request runs is rejected.
                isIdValid = false;
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer's background thread, not on the main thread.
                                checkID(id);
                            }
                        },
                        DELAY
                );
            }
        });
        idValid = getResources().getDrawable(R.drawable.ic_ok_grey);
        idInvalid = getResources().getDrawable(R.drawable.ic_invalid);
    }

    /**
     * Asks the server, within the user's group, whether id is acceptable. The field counts as
     * valid only when the response status is 200 and checkInternalIdAnswer accepts the body.
     */
    private void checkID(final String id)
    {
        // The id text is the one of the edit; an answer for a text since edited is dropped, as
        // the check of the new text follows.
        RESTAPI.createService(ExpertEndpoint.class, userAccountManager)
                .checkID(userAccountManager.getGroup(),
                        id,
                        new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                if (id.equals(et_internalId.getText().toString()))
                                    setInternalIdValid(response.getStatus() == 200 && checkInternalIdAnswer(response));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Network errors are reported through the shared helper, and the
                                // field is then marked invalid, so an unreachable server blocks
                                // saving.
                                RESTAPI.checkIfNetworkError(error, NewPatientActivity.this);
                                if (id.equals(et_internalId.getText().toString()))
                                    setInternalIdValid(false);
                            }
                        });
    }

    /**
     * Clears any error text left by savePerson, then swaps the icon at the field's end: a grey
     * tick when valid, the invalid icon otherwise.
     */
    private void setInternalIdValid(boolean isValid)
    {
        et_internalId.setError(null);
        isIdValid = isValid;
        et_internalId.setCompoundDrawablesWithIntrinsicBounds(null, null , isValid ? idValid: idInvalid, null);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item  ) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @OnClick(R.id.new_person_et_birthday)
    public void pickDate(EditText view)
    {
        String date = view.getText().toString();
        // An empty field opens the picker at a fixed default date; otherwise the picker starts
        // from the field's current text. The field itself is passed on as the picker's target
        // view.
        if(date.isEmpty())
            date = "01.01.1980";
        DatePicker.newInstance(date, view, this).show(getSupportFragmentManager(), "datepicker");
    }

    @OnClick(R.id.new_person_btn_change_pwd)
    public void savePerson(View v)
    {
        // An id that is unchecked or rejected stops the save here, before any field checks. The
        // error text shown is cleared again by the next check result.
        if (!isIdValid)
        {
            et_internalId.setError(getString(R.string.invalid_internal_id));
            et_internalId.requestFocus();
        }
        else if(TextUtil.isFilled(et_internalId, TextUtil.getErrorEmptyTextView(R.string.internal_id, this.getBaseContext()))
                && TextUtil.isFilled(et_birthday, TextUtil.getErrorEmptyTextView(R.string.birthday, this.getBaseContext()))
                && TextUtil.isFilled(et_height, TextUtil.getErrorEmptyTextView(R.string.height, this.getBaseContext()))
                && TextUtil.isFilled(et_weight, TextUtil.getErrorEmptyTextView(R.string.weight, this.getBaseContext())))
        {
            if (rb_male.isChecked() || rb_female.isChecked())
            {
                Person person = new Person();
                // The field's day.month.year text is converted to the year-month-day pattern with
                // a time part, which is the form the request carries.
                person.birthday = DateUtil.convertDate(et_birthday.getText().toString(), "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss");
                person.internal_id = et_internalId.getText().toString();
                // Only emptiness is checked above; a text that does not parse as a Java float
                // ("1.75", not "1,75") is marked on its field, and nothing is sent.
                EditText number = et_height;
                try {
                    person.height = Float.valueOf(et_height.getText().toString());
                    number = et_weight;
                    person.weight = Float.valueOf(et_weight.getText().toString());
                } catch (NumberFormatException e) {
                    number.setError(getString(R.string.error_invalid_number));
                    number.requestFocus();
                    return;
                }
                // Gender is "m" when the male button is checked, otherwise "w"; the check above
                // guarantees that one of the two is checked.
                person.gender = rb_male.isChecked() ? "m":"w";
                // Optional contact fields left empty are sent as "-" rather than as an empty
                // string.
                person.email = et_email.getText().toString().isEmpty() ? "-":et_email.getText().toString();
                person.phonenumber = et_phone.getText().toString().isEmpty() ? "-":et_phone.getText().toString();
                // The activity is passed as the callback, so success or failure below handles the
                // outcome.
                RESTAPI.createService(ExpertEndpoint.class, userAccountManager)
                        .createPersonInGroup(userAccountManager.getGroup(), person.getFieldMap(), this);
            }else
            {
                // Both buttons get the error because neither one is checked.
                rb_male.setError(getString(R.string.error_fill_gender));
                rb_female.setError(getString(R.string.error_fill_gender));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending id check from firing after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void closeActivity(Person newPerson)
    {
        // RESULT_OK goes to the activity that started this one. PersonActivity is then opened for
        // the new person before this screen finishes.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, PersonActivity.class);
        intent.putExtra(PersonActivity.KEY_PERSON, newPerson);
        startActivity(intent);
        finish();
    }

    @Override
    public void success(Person person, Response response) {
        Timber.i("Person created %s", person.toString());
        closeActivity(person);
    }

    @Override
    public void failure(RetrofitError error) {
        // Failure only reports and logs, and the form stays open with its input so the user can
        // save again. The error body is logged only when a response exists.
        RESTAPI.checkIfNetworkError(error, this);
        Timber.e("person creation failed %s", error.getLocalizedMessage());
        if(error.getResponse() != null)
            Timber.e(" failed %s", RESTAPI.bodyAsString(error.getResponse()));
    }

    private boolean checkInternalIdAnswer(Response response)
    {
        // The body is read as a TypedByteArray, and its bytes, decoded with the platform charset,
        // must read exactly "true". Any other text, such as "True" or " true", counts as invalid,
        // as does a missing response or body.
        if (response == null || response.getBody() == null)
        {
            return false;
        }
        return new String(((TypedByteArray)response.getBody()).getBytes()).equals("true");
    }

    @Override
    public void dateSet() {
        // Once a date is set, focus moves to the height field, the next required input.
        et_height.requestFocus();
    }

}
