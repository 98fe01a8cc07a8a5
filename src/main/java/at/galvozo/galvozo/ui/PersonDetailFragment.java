/*
 * Shows one person's details in form fields, lets the user edit them from the menu and sends the
 * edits to the server. onCreateView binds the views, fills them from person and requests fresh
 * data. success replaces person and refills the fields only while not editing. The edit menu item
 * toggles: the first tap unlocks the fields and shows gender as radio buttons; the second tap runs
 * savePerson, which validates the form, copies the fields into person, leaves edit mode and posts
 * an update. The host, through OnPersonNameChangedListener, learns of each mode change and
 * receives the name text when editing ends.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Person;
import at.galvozo.galvozo.ui.picker.DatePicker;
import at.galvozo.galvozo.util.TextUtil;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * The fragment is both the callback for its own person request and the refresh listener, so a pull
 * reloads the same person.
 */
public class PersonDetailFragment extends SwipeFragment implements Callback<Person>, SwipeRefreshLayout.OnRefreshListener {

    @InjectView (R.id.person_detail_et_birthday) EditText et_birthday;
    @InjectView (R.id.person_detail_et_email) EditText et_email;
    @InjectView (R.id.person_detail_et_gender) EditText et_gender;
    @InjectView (R.id.person_detail_et_height) EditText et_heigth;
    @InjectView (R.id.person_detail_et_weight) EditText et_weight;
    @InjectView (R.id.person_detail_et_phone) EditText et_phone;
    @InjectView (R.id.person_detail_et_internal_id) EditText et_internal_id;
    @InjectView (R.id.person_detail_et_unique_person_id) EditText et_unique_person_id;
    @InjectView(R.id.person_detail_rg_gender)
    RadioGroup rg_gender;
    @InjectView(R.id.person_detail_rb_gender_male)
    RadioButton rb_gender_male;
    @InjectView(R.id.person_detail_rb_gender_female)
    RadioButton rb_gender_female;

    /**
     * The person shown on screen. A successful load replaces it, and savePerson writes the inputs
     * into it before sending.
     */
    Person person;
    /**
     * Boxed Boolean, set to false in onCreate. onOptionsItemSelected, pickDate and success unbox
     * it, so none of them may run before onCreate.
     */
    Boolean editmode;
    /**
     * Set in onCreateOptionsMenu. setEditeMode swaps its icon, so a mode change relies on the menu
     * having been created.
     */
    MenuItem menu_edit;

    boolean isTablet;
    /**
     * When this is null, setEditeMode changes nothing at all: no fields, radio buttons or icon.
     */
    OnPersonNameChangedListener onPersonNameChangedListener;

    public PersonDetailFragment() {
    }

    /**
     * Fields are assigned directly rather than through arguments. After the system recreates the
     * fragment, only person comes back (via saved state) and isTablet is false; onCreate takes the
     * listener from the host activity.
     */
    public static PersonDetailFragment getInstance(Person person, boolean isTablet, OnPersonNameChangedListener onPersonNameChangedListener){
        PersonDetailFragment personDetailFragment = new PersonDetailFragment();
        personDetailFragment.person = person;
        personDetailFragment.isTablet = isTablet;
        personDetailFragment.onPersonNameChangedListener = onPersonNameChangedListener;
        return personDetailFragment;
    }

    /**
     * Restores person only when none was passed in. The activity becomes the listener only when
     * none was set. Edit mode always starts off, even after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (person == null && savedInstanceState != null) {
            person = (Person) savedInstanceState.getSerializable(PersonActivity.KEY_PERSON);
        }
        if (onPersonNameChangedListener == null && getActivity() instanceof OnPersonNameChangedListener) {
            onPersonNameChangedListener = (OnPersonNameChangedListener) getActivity();
        }

        editmode = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is shared with PersonActivity, and onCreate reads person back under it.
        outState.putSerializable(PersonActivity.KEY_PERSON, person);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_person, menu);
        menu_edit = menu.findItem(R.id.menu_person_edit);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The edit item is a two-state button. Outside edit mode it enters edit mode. Inside, it calls
     * savePerson, which leaves edit mode only when the required fields are filled, so an invalid
     * form stays editable.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_person_edit:
                if (editmode) {
                    savePerson();
                } else {
                    editmode = !editmode;
                    setEditeMode(editmode);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * ButterKnife.inject must run before setUpViews, which writes to the injected fields.
     * loadPerson then fetches fresh data on every rebuild of the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_detail, container, false);
        ButterKnife.inject(this, view);

        setUpViews();

        loadPerson();

        return view;
    }

    private void setUpViews() {
        // getResources needs an attached fragment, so a response arriving after detach returns
        // here without touching the views.
        if (getActivity() == null) return;

        if (person != null) {
            et_birthday.setText(person.getBirthday());
            et_email.setText(person.email);
            // Only "m" shows the male string; any other gender value shows female.
            et_gender.setText(person.gender.equals("m")
                    ? getResources().getString(R.string.male)
                    : getResources().getString(R.string.female));
            // Height and weight are cast to int before formatting, so any fractional part is
            // dropped from what the unit strings show.
            et_heigth.setText(String.format(getResources().getString(R.string.height_with_cm), (int) person.height));
            et_weight.setText(String.format(getResources().getString(R.string.weight_with_kg), (int) person.weight));
            et_phone.setText(person.phonenumber);
            et_internal_id.setText(person.getName());
            et_unique_person_id.setText(person.uniquePersonId);
        }
    }

    /**
     * Switches the screen between view and edit mode in one pass and disables pull-to-refresh
     * while editing. Entering edit mode strips the units so height and weight hold bare numbers.
     * Leaving edit mode parses those numbers back into person and adds the units again: the text
     * "180" becomes height 180, shown through the cm format.
     */
    private void setEditeMode(boolean editMode) {
        if(onPersonNameChangedListener != null) {

            swipeRefreshLayout.setEnabled(!editMode);
            // A new cancel handler is passed on each change, so the host can offer a cancel action
            // that restores the stored values.
            onPersonNameChangedListener.isPersonInEditableMode(editMode, new onCancelListener());

            // Gender appears as read-only text outside edit mode and as the radio group inside it;
            // exactly one of the two is visible.
            et_gender.setVisibility(editMode ? View.GONE : View.VISIBLE);
            rg_gender.setVisibility(editMode ? View.VISIBLE : View.GONE);
            if(!editMode) {
                et_gender.setText(person.gender.equals("m")
                        ? getResources().getString(R.string.male)
                        : getResources().getString(R.string.female));
            }else{
                if(person.getGender().equals("m")) {
                    rb_gender_male.setChecked(true);
                }else{
                    rb_gender_female.setChecked(true);
                }
            }

            // Birthday and the unique ID are not unlocked. Birthday changes only through the
            // picker opened by its click handler.
            enableEditText(et_email, editMode);
            enableEditText(et_heigth, editMode);
            enableEditText(et_weight, editMode);
            enableEditText(et_phone, editMode);
            enableEditText(et_internal_id, editMode);

            if(editMode) {

                et_heigth.setText(String.valueOf((int) person.height));
                et_weight.setText(String.valueOf((int)person.weight));
            }else{

                // Parsing requires the bare numbers left by edit mode, which is why savePerson and
                // onCancelListener put plain numbers in these fields before leaving.
                person.height = Integer.valueOf(et_heigth.getText().toString());
                person.weight = Integer.valueOf(et_weight.getText().toString());

                et_heigth.setText(String.format(getResources().getString(R.string.height_with_cm), (int) person.height));
                et_weight.setText(String.format(getResources().getString(R.string.weight_with_kg), (int) person.weight));
            }

            if (editMode) {
                menu_edit.setIcon(R.drawable.ic_done);
            } else {
                menu_edit.setIcon(R.drawable.ic_edit);
            }

            // The name is reported only when leaving edit mode, so both save and cancel pass on
            // the internal ID field's current text.
            if(!editMode) onPersonNameChangedListener.newPersonName(et_internal_id.getText().toString());

        }
    }

    /**
     * The && chain stops at the first field that TextUtil.isFilled rejects, checking birthday,
     * then height, then weight. When any check fails, nothing is copied, nothing is sent and edit
     * mode stays on.
     */
    public void savePerson(){
        if(TextUtil.isFilled(et_birthday,
                TextUtil.getErrorEmptyTextView(
                        R.string.birthday,
                        getActivity().getBaseContext()))
                && TextUtil.isFilled(et_heigth,
                TextUtil.getErrorEmptyTextView(
                        R.string.height,
                        getActivity().getBaseContext()))
                && TextUtil.isFilled(et_weight,
                TextUtil.getErrorEmptyTextView(
                        R.string.weight,
                        getActivity().getBaseContext()))){

            person.setBirthday(et_birthday.getText().toString());
            person.height = Integer.valueOf(et_heigth.getText().toString());
            person.weight = Integer.valueOf(et_weight.getText().toString());
            // Any state other than the male button being checked is saved as "w".
            person.gender = rb_gender_male.isChecked() ? "m" : "w";
            person.email = et_email.getText().toString();
            person.phonenumber = et_phone.getText().toString();
            person.internal_id = et_internal_id.getText().toString();

            // Edit mode ends before the request is sent, so the screen shows the new values; a
            // failure is shown, and the values stay in person for another edit and save.
            editmode = !editmode;
            setEditeMode(editmode);

            Timber.i("load Person %s", person.pid);
            // Sends person's field map. The Person returned on success is only logged and never
            // replaces the fragment's person.
            RESTAPI.createService(ExpertEndpoint.class, ((BasicActivity) getActivity()).userAccountManager).updatePersonInfo(person.pid, person.getFieldMap(), new Callback<Person>() {
                @Override
                public void success(Person person, Response response) {
                    Timber.i("Update Person successfull %s", person.toString());
                }

                @Override
                public void failure(RetrofitError error) {
                    Timber.e("Update Person failed %s", error.getLocalizedMessage());
                    // The Toast appears only when checkIfNetworkError returns false and the
                    // fragment is still attached.
                    if (!RESTAPI.checkIfNetworkError(error, getActivity()) && getActivity() != null)
                        Toast.makeText(getActivity(), R.string.error_save_person, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Does nothing outside edit mode, so taps on the birthday field are ignored while viewing. An
     * empty field opens the picker at 01.01.1980. The picker is handed the EditText itself, and
     * person takes the field's text only in savePerson.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.person_detail_et_birthday)
    public void pickDate(EditText et){
        if(editmode) {
            String date = et.getText().toString();
            if(date.isEmpty()){
                date = "01.01.1980";
            }
            DatePicker.newInstance(date, et).show(getActivity().getSupportFragmentManager(), "datepicker");
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads the stored person's data from the server.
        loadPerson();
    }

    /**
     * All four flags change together, so a locked field takes neither taps nor focus, and an
     * unlocked one takes both.
     */
    private void enableEditText(EditText editText, boolean enable) {
        editText.setEnabled(enable);
        editText.setClickable(enable);
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
    }

    private void loadPerson() {
        // Without a person there is no pid to ask for, so no request is made. The fragment itself
        // receives the result.
        if (person != null) {
            Timber.i("load Person %s", person.pid);
            RESTAPI.createService(ExpertEndpoint.class, ((BasicActivity) getActivity()).userAccountManager).getPersonInfo(person.pid, PersonDetailFragment.this);
        }
    }

    @Override
    public void success(Person person, Response response) {
        // The refresh indicator stops on every response, but the data is applied only for status
        // 200 and outside edit mode, so an answer arriving while editing leaves the input alone.
        stopRefresh(false);
        Timber.i("get person info success %s", response.getStatus());

        if (response.getStatus() == 200 && !editmode) {

            this.person = person;

            setUpViews();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // The fields keep their current values; only the indicator stops and the error is passed
        // to the network check.
        stopRefresh(true);
        Timber.e("get person info fail %s", error.getLocalizedMessage());
        RESTAPI.checkIfNetworkError(error, getActivity());
    }

    /**
     * Flips editmode back and rebuilds the fields from person. The numbers and the name are put
     * back from person first, so setEditeMode reads back the stored values, not the cancelled ones.
     */
    private class onCancelListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            editmode = !editmode;
            et_heigth.setText(String.valueOf((int) person.height));
            et_weight.setText(String.valueOf((int) person.weight));
            et_internal_id.setText(person.getName());
            setEditeMode(editmode);
            setUpViews();
        }
    }

    /**
     * Implemented by the host. isPersonInEditableMode receives each mode change together with the
     * cancel handler. newPersonName receives the internal ID field's text after edit mode ends.
     */
    public interface OnPersonNameChangedListener{
        void newPersonName(String name);
        void isPersonInEditableMode(boolean isInEditMode, View.OnClickListener onCancelListener);
    }

}
