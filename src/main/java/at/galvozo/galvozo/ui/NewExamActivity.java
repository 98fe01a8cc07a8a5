/*
 * Collects the settings for a new examination of a person and sends them to the server. On start
 * it takes the Person from the intent and builds one row, with a time field and a checkbox, per
 * entry of the questionnaires string array. It also fills the planned start with the current time.
 * createExam converts the entered length and start, places each checked questionnaire on the first
 * matching time after the start, checks that it falls inside the measurement window, and posts the
 * Examination. Success or failure comes back through the Retrofit callback methods, and a 200
 * reply opens ExamCreatedActivity with the examination's tan.
 */
package at.galvozo.galvozo.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.Person;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.util.DateUtil;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class NewExamActivity extends BasicActivity implements retrofit.Callback<Examination> {

    @InjectView(R.id.new_exam_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.new_exam_ll_settings)
    LinearLayout ll_settings;

    @InjectView(R.id.new_exam_et_exam_length)
    EditText et_length;

    @InjectView(R.id.new_exam_et_planned_starttime)
    EditText et_planned_starttime;

    @InjectView(R.id.new_exam_cb_cc)
    CheckBox cb_hascc;

    /**
     * One slot per questionnaire, in string-array order. createExam reads index 0 as Q_BBS and
     * index 1 as Q_SLEEP, so the array needs at least two entries.
     */
    EditText[] ets_questionnaire_times;
    CheckBox[] qbs_questionnaire;

    LayoutInflater inflater;

    List<String> questionnaires;

    Person person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exam);

        person = (Person) getIntent().getSerializableExtra(PersonActivity.KEY_PERSON);

        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());

        setUpViews();

    }

    private void setUpViews() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        inflater = LayoutInflater.from(this);
        createAndInlcudeQuestionnaires();

        et_planned_starttime.setText(DateUtil.getCurrentDate("dd.MM.yyyy - HH:mm"));
    }

    private void createAndInlcudeQuestionnaires() {


        questionnaires = Arrays.asList(getResources().getStringArray(R.array.questionnaires));

        ets_questionnaire_times = new EditText[questionnaires.size()];
        qbs_questionnaire = new CheckBox[questionnaires.size()];

        // i counts rows from 1 for the label and the array slot. Rows are inserted at index
        // position + i, that is 3, 4 and so on, after the first three children of ll_settings;
        // those children must already exist for addView to accept the index.
        int i = 1;
        int position = 2;

        QStarttimeClickListener qStarttimeClickListener = new QStarttimeClickListener();

        for (String questionnaire : questionnaires) {

            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.inc_questionnaire_line, null);

            ((TextView) view.findViewById(R.id.new_exam_tv_quest_name)).setText(i + ". " + questionnaire);

            ets_questionnaire_times[i - 1] = ((EditText) view.findViewById(R.id.new_exam_et_quest_time));
            // Each time field starts at 08:00 and shares one listener that opens the time picker.
            ets_questionnaire_times[i - 1].setText("08:00");
            ets_questionnaire_times[i - 1].setOnClickListener(qStarttimeClickListener);

            qbs_questionnaire[i - 1] = ((CheckBox) view.findViewById(R.id.new_exam_cb_quest));
            ll_settings.addView(view, position + i);

            i++;
        }
    }


    public class QStarttimeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only questionnaire time fields get this listener, so the cast holds. The picker
            // receives the field's current text and the field itself.
            EditText et = (EditText) v;

            at.galvozo.galvozo.ui.picker.TimePicker.newInstance(et.getText().toString(), et).show(getSupportFragmentManager(), "timepicker");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marks the result as cancelled before leaving, so the caller can tell that no
                // exam was created.
                setResult(RESULT_CANCELED);
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.new_exam_et_planned_starttime)
    public void setNewStartDate(View v) {
        // Splits the "dd.MM.yyyy - HH:mm" text into date and time. Index 1 exists only while the
        // field keeps that format, as written in setUpViews and below.
        final String[] datetime = et_planned_starttime.getText().toString().split(" - ");
        at.galvozo.galvozo.ui.picker.DatePicker.newInstance(datetime[0], new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Android's date picker counts months from 0, hence the + 1. The time picker opens
                // only after a date is chosen, and the field changes only once both are set.
                final String date = DateUtil.addZero(dayOfMonth) + "." + DateUtil.addZero(monthOfYear + 1) + "." + year;
                at.galvozo.galvozo.ui.picker.TimePicker.newInstance(datetime[1], new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time = DateUtil.addZero(hourOfDay) + ":" + DateUtil.addZero(minute);
                        et_planned_starttime.setText(date + " - " + time);

                    }
                }).show(getSupportFragmentManager(), "datetimepicker");

            }
        }).show(getSupportFragmentManager(), "datetimepicker");
    }

    @OnClick(R.id.new_exam_btn_create)
    public void createExam(View v) {

        // Clears errors left by the previous attempt on both questionnaire fields before
        // validating again.
        ets_questionnaire_times[0].setError(null);
        ets_questionnaire_times[1].setError(null);

        // The length is entered in hours and stored in seconds. For example, 24 becomes 86400, and
        // the window ends 86,400,000 ms after the start. A blank or non-numeric entry is marked on
        // the field, and nothing is sent.
        int length;
        try {
            length = Integer.valueOf(et_length.getText().toString()) * 60 * 60;
        } catch (NumberFormatException e) {
            et_length.setError(getString(R.string.error_invalid_number));
            return;
        }

        // The displayed start becomes ISO-style text for the server and a millisecond timestamp
        // for the window check.
        String earliest_time = DateUtil.convertDate(et_planned_starttime.getText().toString(), "dd.MM.yyyy - HH:mm", "yyyy-MM-dd'T'HH:mm:ss");

        long starttime = DateUtil.getTSFromString(earliest_time, "yyyy-MM-dd'T'HH:mm:ss");
        // The 1000L keeps the product in long. In int it would overflow above 2,147,483 seconds,
        // roughly 596 hours.
        long starttimeMax = starttime + length * 1000L;

        List<Questionnaire> questionnaires = new ArrayList<Questionnaire>();

        // Each checked questionnaire is validated right after it is added, and the first one out
        // of range stops the whole request.
        if (qbs_questionnaire[0].isChecked()) {
            questionnaires.add(new Questionnaire(Questionnaire.Q_BBS, getQuestionnaireStarttime(ets_questionnaire_times[0].getText().toString(), earliest_time)));
            Timber.i("Questionnaire 1 time %s", questionnaires.get(0).starttime);
            if (!checkIfInStarttime(questionnaires.get(0), starttime, starttimeMax)) {
                ets_questionnaire_times[0].setError("Zeitpunkt au\u00dferhalb der Messdauer");
                Toast.makeText(this, "Fragebogen Zeitpunkt au\u00dferhalb der Messdauer", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (qbs_questionnaire[1].isChecked()) {

            questionnaires.add(new Questionnaire(Questionnaire.Q_SLEEP, getQuestionnaireStarttime(ets_questionnaire_times[1].getText().toString(), earliest_time)));

            if (!checkIfInStarttime(questionnaires.get(questionnaires.size() - 1), starttime, starttimeMax)) {
                Timber.i("Questionnaire 2 time %s", questionnaires.get(questionnaires.size() - 1).starttime);
                ets_questionnaire_times[1].setError("Zeitpunkt au\u00dferhalb der Messdauer");
                Toast.makeText(this, "Fragebogen Zeitpunkt au\u00dferhalb der Messdauer", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Examination examination = new Examination(length, questionnaires, earliest_time, cb_hascc.isChecked());

        RESTAPI.createService(ExpertEndpoint.class, userAccountManager).createExaminationForPersonInGroup(person.pid, userAccountManager.getGroup(), examination, this);

    }

    /**
     * Both bounds are inclusive. With a 20:00 start and 24 hours, 08:00 next day and 20:00 next
     * day pass, while 20:01 next day fails.
     */
    private boolean checkIfInStarttime(Questionnaire questionnaire, long starttimeMin, long startimeMax) {
        return (questionnaire.getStarttimeTs() >= starttimeMin && questionnaire.getStarttimeTs() <= startimeMax);
    }

    public static int randInt(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public void success(Examination examination, Response response) {

        // Only a 200 status moves on; any other status leaves the screen open with nothing shown.
        if (response.getStatus() == 200) {
            Intent intent = new Intent(this, ExamCreatedActivity.class);
            intent.putExtra(ExamCreatedActivity.KEY_TOKEN, examination.tan);
            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
            // ExamCreatedActivity, so that activity's result goes to whoever started this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void failure(RetrofitError error) {
        Timber.e("Create exam failed %s", error.getLocalizedMessage());
        // Logs the error and passes it to RESTAPI.checkIfNetworkError together with this activity.
        RESTAPI.checkIfNetworkError(error, this);
    }

    private static String getQuestionnaireStarttime(String starttime, String examStart) {

        // Place the questionnaire time on the exam's start day;
        // if that is not after the exam start, move it to the next day

        String dateday = DateUtil.convertDate(examStart, "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy");
        String startdateQ = DateUtil.convertDate(String.format("%s %s", dateday, starttime), "dd.MM.yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss");

        // With an exam start of 20:00, an 08:00 questionnaire first lands at 08:00 on the same
        // day, which is not after 20:00, so it moves to 08:00 next day. A 22:00 questionnaire
        // stays on the start day. A time equal to the start also moves, because the test is <=.
        if (DateUtil.getTSFromString(startdateQ, "yyyy-MM-dd'T'HH:mm:ss") <= DateUtil.getTSFromString(examStart, "yyyy-MM-dd'T'HH:mm:ss")) {
            dateday = DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, 1, "dd.MM.yyyy", DateUtil.getTSFromString(dateday, "dd.MM.yyyy"));
            startdateQ = DateUtil.convertDate(String.format("%s %s", dateday, starttime), "dd.MM.yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss");
        }

        return startdateQ;

    }
}
