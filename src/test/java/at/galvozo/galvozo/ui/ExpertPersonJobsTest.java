/*
 * Tests the expert's person list, the new-patient form, the person screen with its details and
 * examinations, and the new-examination form, all against the local API server. Tests seed persons
 * and examinations, log in, switch to the persons tab through showPersons and open a person
 * through openPerson. Fields are then typed or picked through the date and time dialogs. Results
 * are checked on the server's stored records and on the rebuilt lists, with deliverResult handing
 * a finished form's result back to the screen that started it. Races between typing and server
 * answers are staged by holding answers on the main looper, using idle and waitForAnswer.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.EmptyListAdapter;
import at.galvozo.galvozo.adapter.PersonAdapter;
import at.galvozo.galvozo.adapter.PersonExamAdapter;
import at.galvozo.galvozo.host.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert jobs 7 to 10: the group's persons, a new patient, a person's details and examinations,
 * and a new examination for the person.
 */
public class ExpertPersonJobsTest extends ExpertJobTestBase {

    /**
     * Job 7: the persons sorted by internal id with the letter column; the search narrows them as
     * one types.
     */
    @Test
    public void personsAreSortedWithLettersAndNarrowedBySearch() throws Exception {
        // The persons are seeded out of order and in mixed case, and the expected order Alpha-1,
        // anton-3, bravo-2, Carl-4 shows that sorting ignores case.
        seedPerson("bravo-2");
        seedPerson("Alpha-1");
        seedPerson("Carl-4");
        seedPerson("anton-3");
        MainExpertActivity main = loginAsExpert();
        showPersons(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.person_list_rv);
        RecyclerView letters = (RecyclerView) main.findViewById(R.id.person_list_rv_sticky);

        assertEquals(Arrays.asList("Alpha-1", "anton-3", "bravo-2", "Carl-4"), names(waitForRows(list, PersonAdapter.class, 4)));
        // The letter column has one row per person, and the row is left blank when the letter
        // repeats, so anton-3 gets "" under Alpha-1's "A".
        assertEquals(Arrays.asList("A", "", "B", "C"), texts(rows(letters)));

        SearchView search = (SearchView) menuItem(main, R.id.menu_main_expert_search).getActionView();
        // The rows are read right after setQuery with no wait, so the search must narrow the list
        // at once; only anton-3 and bravo-2 contain an "o".
        search.setQuery("o", false);
        assertEquals(Arrays.asList("anton-3", "bravo-2"), names(rows(list)));
        // Each person left over is the first of its letter, so both rows show a letter again.
        assertEquals(Arrays.asList("A", "B"), texts(rows(letters)));
        // "on" matches anton-3 but not bravo-2, which has an "o" without an "n" after it.
        search.setQuery("on", false);
        assertEquals(Arrays.asList("anton-3"), names(rows(list)));
        // An empty query brings back all four persons.
        search.setQuery("", false);
        assertEquals(4, rows(list).size());
    }

    /**
     * Job 8: the internal id is checked as it is typed; saved, the person is on the server, opens
     * in the person screen and the list shows it.
     */
    @Test
    public void newPatientIsCheckedCreatedOpenedAndListed() throws Exception {
        MainExpertActivity main = loginAsExpert();
        showPersons(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.person_list_rv);
        // An empty group shows the EmptyListAdapter's single row before the form is opened.
        waitForRows(list, EmptyListAdapter.class, 1);
        click(main.findViewById(R.id.person_list_btn_add_person));
        NewPatientActivity form = next(main, NewPatientActivity.class);

        type(form, R.id.new_person_et_internal_id, "MUS-001");
        // The id check is asynchronous, and a check mark means the server found "MUS-001" free.
        waitForIdIcon(form, true);
        click(form.findViewById(R.id.new_person_et_birthday));
        // 24 December 1980, picked in the dialog, reaches the server as "1980-12-24T00:00:00".
        pickDate(1980, 12, 24);
        type(form, R.id.new_person_et_height, "180");
        type(form, R.id.new_person_et_weight, "70.5");
        click(form.findViewById(R.id.new_person_rb_gender_male));
        // This is the form's save button, the same view the next test calls save.
        click(form.findViewById(R.id.new_person_btn_change_pwd));

        // Saving opens the new person's screen and finishes the form.
        PersonActivity person = next(form, PersonActivity.class);
        assertEquals("MUS-001", person.getSupportActionBar().getTitle());
        assertTrue(form.isFinishing());
        ApiServer.Person created = server.getPersons().get(0);
        assertEquals("MUS-001", created.internal_id);
        assertEquals("1980-12-24T00:00:00", created.birthday);
        assertEquals(180f, created.height, 0);
        assertEquals(70.5f, created.weight, 0);
        assertEquals("m", created.gender);
        // No mail is typed, yet the server stores "-" as the email.
        assertEquals("-", created.email);

        // The form's result is handed to the main screen, which reloads the list with the new
        // person.
        deliverResult(main, form.getIntent(), form);
        assertEquals(Arrays.asList("MUS-001"), names(waitForRows(list, PersonAdapter.class, 1)));
    }

    /**
     * An empty birthday, height and weight, a weight that is no number and a missing gender each
     * give their error; a taken internal id is refused, also when the answer for the id typed
     * before comes after the edit; nothing is created.
     */
    @Test
    public void newPatientRefusesEmptyFieldsMissingGenderAndTakenId() throws Exception {
        seedPerson("TAKEN-1");
        MainExpertActivity main = loginAsExpert();
        showPersons(main);
        click(main.findViewById(R.id.person_list_btn_add_person));
        NewPatientActivity form = next(main, NewPatientActivity.class);
        View save = form.findViewById(R.id.new_person_btn_change_pwd);

        // A free id is set first, so the errors that follow come from the other fields.
        type(form, R.id.new_person_et_internal_id, "FREE-1");
        waitForIdIcon(form, true);
        // Each tap on save shows only the first missing field, in the order birthday, height,
        // weight and gender, so the fields are filled one by one between taps.
        click(save);
        assertError(form, R.id.new_person_et_birthday, "Geburtsdatum darf nicht leer sein");
        // The birthday is typed as "24.12.1980" here, and not picked, and the form accepts that
        // text.
        type(form, R.id.new_person_et_birthday, "24.12.1980");
        click(save);
        assertError(form, R.id.new_person_et_height, "Größe darf nicht leer sein");
        type(form, R.id.new_person_et_height, "180");
        click(save);
        assertError(form, R.id.new_person_et_weight, "Gewicht darf nicht leer sein");
        type(form, R.id.new_person_et_weight, "70");
        click(save);
        // A missing gender is marked on both radio buttons.
        assertError(form, R.id.new_person_rb_gender_male, form.getString(R.string.error_fill_gender));
        assertError(form, R.id.new_person_rb_gender_female, form.getString(R.string.error_fill_gender));

        click(form.findViewById(R.id.new_person_rb_gender_female));
        // A comma decimal such as "70,5" is refused as an invalid number, while "70.5" is taken.
        type(form, R.id.new_person_et_weight, "70,5");
        click(save);
        assertError(form, R.id.new_person_et_weight, form.getString(R.string.error_invalid_number));
        type(form, R.id.new_person_et_weight, "70.5");

        type(form, R.id.new_person_et_internal_id, "TAKEN-1");
        // A cross appears once the server reports that "TAKEN-1" is already in use.
        waitForIdIcon(form, false);
        click(save);
        assertError(form, R.id.new_person_et_internal_id, form.getString(R.string.invalid_internal_id));

        // the answer for "FREE-2" waits while the id becomes "TAKEN-1" again
        type(form, R.id.new_person_et_internal_id, "FREE-2");
        // idle runs the typing's queued work, and waitForAnswer then lets real time pass until the
        // server's answer for "FREE-2" is queued on the held main looper.
        idle();
        waitForAnswer();
        // The id becomes "TAKEN-1" before the older "FREE-2" answer is handled, and that late
        // answer must not mark the new id as valid.
        type(form, R.id.new_person_et_internal_id, "TAKEN-1");
        idle();
        click(save);
        assertError(form, R.id.new_person_et_internal_id, form.getString(R.string.invalid_internal_id));

        idle();
        // Only the seeded "TAKEN-1" exists afterwards, so none of the refused saves created a
        // person.
        assertEquals(1, server.getPersons().size());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /**
     * Job 9: a person's details are shown, edited and saved on the server, and the person's
     * examinations are listed.
     */
    @Test
    public void personIsShownEditedOnServerAndItsExaminationsListed() throws Exception {
        int pid = seedPerson("Alpha-1");
        // One open examination with BBS and one uploaded HRI-Schlaf examination, so the person's
        // list shows both statuses.
        seedExamination(pid, day(-1, 10, 0, ISO), 24 * 3600, true, 124, day(-1, 20, 0, ISO));
        uploadExamination(seedExamination(pid, day(-3, 9, 0, ISO), 8 * 3600, false, 118, day(-3, 12, 0, ISO)));
        PersonActivity person = openPerson(loginAsExpert(), 0);

        final View details = page(person, PersonDetailFragment.class).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The unique person id "G1-000001" arrives with the server's answer and marks the
                // point at which the details have loaded.
                return "G1-000001".equals(text(details, R.id.person_detail_et_unique_person_id));
            }
        });
        assertEquals("Alpha-1", text(details, R.id.person_detail_et_internal_id));
        assertEquals("24.12.1980", text(details, R.id.person_detail_et_birthday));
        assertEquals("männlich", text(details, R.id.person_detail_et_gender));
        // In view mode, height and weight carry their units, "cm" and "kg".
        assertEquals("180 cm", text(details, R.id.person_detail_et_height));
        assertEquals("70 kg", text(details, R.id.person_detail_et_weight));
        assertEquals("p@example.org", text(details, R.id.person_detail_et_email));
        assertEquals("0664 1234", text(details, R.id.person_detail_et_phone));

        RecyclerView exams = (RecyclerView) person.findViewById(R.id.person_examination_list_rv);
        // The person's examinations are listed newest first: day -1 before day -3.
        List<View> rows = waitForRows(exams, PersonExamAdapter.class, 2);
        assertEquals(day(-1, 10, 0, "dd.MM.yyyy HH:mm"), text(rows.get(0), R.id.adapter_person_exam_tv_date));
        assertEquals("CC+TP, BBS", text(rows.get(0), R.id.adapter_person_exam_tv_type));
        assertEquals("Offen", text(rows.get(0), R.id.adapter_person_exam_tv_status));
        assertEquals("HRI-Schlaf", text(rows.get(1), R.id.adapter_person_exam_tv_type));
        assertEquals("Abgeschlossen", text(rows.get(1), R.id.adapter_person_exam_tv_status));

        // The first tap on the edit item opens the fields for editing and shows the height without
        // its unit; the second tap saves.
        clickMenu(person, R.id.menu_person_edit);
        EditText height = (EditText) details.findViewById(R.id.person_detail_et_height);
        assertEquals("180", text(height));
        height.setText("182");
        ((EditText) details.findViewById(R.id.person_detail_et_phone)).setText("0664 9999");
        click(details.findViewById(R.id.person_detail_rb_gender_female));
        clickMenu(person, R.id.menu_person_edit);

        // The save goes to the server asynchronously, so the test waits for the stored height of
        // 182.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getPersons().get(0).height == 182f;
            }
        });
        ApiServer.Person saved = server.getPersons().get(0);
        assertEquals("0664 9999", saved.phonenumber);
        assertEquals("w", saved.gender);
        // The birthday was not edited and is sent back unchanged.
        assertEquals("1980-12-24T00:00:00", saved.birthday);
        assertEquals("182 cm", text(height));
        assertEquals("weiblich", text(details, R.id.person_detail_et_gender));
        // After the save, the fields show units again and are disabled.
        assertFalse(height.isEnabled());
    }

    /**
     * After the phone turned, edit still switches the fields to numbers; a cancelled edit brings
     * back the stored values and name; a reload answering during an edit leaves the input alone;
     * a save the server refuses (the internal id is taken) is shown.
     */
    @Test
    public void personEditWorksAfterTurnCancelReloadAndRefusal() throws Exception {
        seedPerson("Alpha-1");
        seedPerson("Bravo-2");
        // The screen is rotated before anything else, so every step below runs on the rebuilt
        // screen.
        PersonActivity person = rotate(openPerson(loginAsExpert(), 0));
        final View details = page(person, PersonDetailFragment.class).getView();
        final EditText height = (EditText) details.findViewById(R.id.person_detail_et_height);
        EditText internalId = (EditText) details.findViewById(R.id.person_detail_et_internal_id);
        // The height shows "180 cm" only after the rebuilt screen has loaded the person again.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "180 cm".equals(text(height));
            }
        });

        clickMenu(person, R.id.menu_person_edit);
        assertEquals("180", text(height));
        height.setText("");
        internalId.setText("Alpha-9");
        // Going back during an edit asks what to do with the changes; cancel drops them and
        // restores the stored height, internal id and title.
        person.onBackPressed();
        click(latestDialog().findViewById(R.id.dialog_edit_cancel));
        assertEquals("180 cm", text(height));
        assertEquals("Alpha-1", text(internalId));
        assertEquals("Alpha-1", person.getSupportActionBar().getTitle());

        // The refresh's answer is held until edit is opened, so it arrives during the edit and
        // must not overwrite the field's bare "180".
        pullToRefresh(details.findViewById(R.id.swipe_container));
        waitForAnswer();
        clickMenu(person, R.id.menu_person_edit);
        assertEquals("180", text(height));

        // "Bravo-2" belongs to the other seeded person, so the server refuses the save and the app
        // shows error_save_person.
        internalId.setText("Bravo-2");
        clickMenu(person, R.id.menu_person_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.error_save_person).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The first stored person still has "Alpha-1", so the refused save changed nothing.
        assertEquals("Alpha-1", server.getPersons().get(0).internal_id);
    }

    /**
     * Job 10: a new examination with start, length, recorder and questionnaire times is created;
     * the TAN screen shows the server's TAN in place of the form, and "finished" brings the
     * person's list, which then holds the examination.
     */
    @Test
    public void newExaminationShowsItsTanAndJoinsThePersonsList() throws Exception {
        int pid = seedPerson("Alpha-1");
        PersonActivity person = openPerson(loginAsExpert(), 0);
        RecyclerView exams = (RecyclerView) person.findViewById(R.id.person_examination_list_rv);
        // Until an examination is created, the person's list shows the empty adapter's single row.
        waitForRows(exams, EmptyListAdapter.class, 1);
        click(person.findViewById(R.id.person_btn_new_exam));
        NewExamActivity form = next(person, NewExamActivity.class);

        // The start is tomorrow at 10:00, picked through the date and time dialogs.
        setStart(form, 1, 10);
        type(form, R.id.new_exam_et_exam_length, "24");
        click(form.findViewById(R.id.new_exam_cb_cc));
        // qbs_questionnaire[0] is the BBS questionnaire (type 124), and its time is set to 20:00.
        click(form.qbs_questionnaire[0]);
        click(form.ets_questionnaire_times[0]);
        pickTime(20, 0);
        // The second questionnaire (type 118) keeps its preset time, which reaches the server as
        // 08:00 on the day after the start.
        click(form.qbs_questionnaire[1]);
        click(form.findViewById(R.id.new_exam_btn_create));

        ExamCreatedActivity created = next(form, ExamCreatedActivity.class);
        // The form forwards its result, so the person screen gets its answer from the TAN screen.
        assertTrue((created.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(form.isFinishing());
        ApiServer.Examination examination = server.getExaminations().get(0);
        assertEquals(pid, examination.pid);
        assertEquals(day(1, 10, 0, ISO), examination.earliest_time);
        // The length of 24 typed hours is stored as 24 * 3600 seconds.
        assertEquals(24 * 3600, examination.measurement_settings.get(0).duration);
        assertTrue(examination.has_cc_measurement);
        assertEquals(124, examination.questionnaire_settings.get(0).type);
        assertEquals(day(1, 20, 0, ISO), examination.questionnaire_settings.get(0).starttime);
        assertEquals(118, examination.questionnaire_settings.get(1).type);
        assertEquals(day(2, 8, 0, ISO), examination.questionnaire_settings.get(1).starttime);
        // The TAN screen shows the TAN the server gave the new examination.
        assertEquals(examination.tan, text(created.findViewById(R.id.person_created_tv_tan)));

        click(created.findViewById(R.id.exam_created_btn_finished));
        assertTrue(created.isFinishing());
        // forwarded: the answer to the person screen's request for the form
        deliverResult(person, form.getIntent(), created);
        List<View> rows = waitForRows(exams, PersonExamAdapter.class, 1);
        assertEquals(day(1, 10, 0, "dd.MM.yyyy HH:mm"), text(rows.get(0), R.id.adapter_person_exam_tv_date));
        // The type lists the recorder and both questionnaires in order.
        assertEquals("CC+TP, BBS, HRI-Schlaf", text(rows.get(0), R.id.adapter_person_exam_tv_type));
        assertEquals("Offen", text(rows.get(0), R.id.adapter_person_exam_tv_status));
    }

    /**
     * An empty length, and a questionnaire time outside the measurement, are marked on their field
     * with the message, for either questionnaire, and nothing is created.
     */
    @Test
    public void questionnaireTimeOutsideTheMeasurementIsRefused() throws Exception {
        seedPerson("Alpha-1");
        PersonActivity person = openPerson(loginAsExpert(), 0);
        click(person.findViewById(R.id.person_btn_new_exam));
        NewExamActivity form = next(person, NewExamActivity.class);
        String outside = "Zeitpunkt au\u00dferhalb der Messdauer";

        // With the length field empty, create marks it with error_invalid_number.
        click(form.findViewById(R.id.new_exam_btn_create));
        assertEquals(form.getString(R.string.error_invalid_number), form.et_length.getError().toString());

        // 10:00 to 12:00 the next day
        setStart(form, 1, 10);
        type(form, R.id.new_exam_et_exam_length, "2");
        click(form.qbs_questionnaire[0]);
        click(form.ets_questionnaire_times[0]);
        // With a two-hour length, the measurement ends at 12:00, so 20:00 lies outside it.
        pickTime(20, 0);
        click(form.findViewById(R.id.new_exam_btn_create));
        assertEquals(outside, form.ets_questionnaire_times[0].getError().toString());
        // The toast puts "Fragebogen " before the same message.
        assertEquals("Fragebogen " + outside, ShadowToast.getTextOfLatestToast());

        // the sleep questionnaire's 08:00 falls on the day after
        click(form.qbs_questionnaire[0]);
        // The tap above unchecks BBS, and this one checks HRI-Schlaf, so only the second
        // questionnaire is checked now.
        click(form.qbs_questionnaire[1]);
        click(form.findViewById(R.id.new_exam_btn_create));
        // The unchecked questionnaire's error is gone, and only the second questionnaire's time is
        // marked.
        assertNull(form.ets_questionnaire_times[0].getError());
        assertEquals(outside, form.ets_questionnaire_times[1].getError().toString());

        // idle runs any queued work first, so a request sent by mistake would have reached the
        // server before the check.
        idle();
        assertTrue(server.getExaminations().isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Taps the person list's row and opens the person screen it starts. */
    private PersonActivity openPerson(MainExpertActivity main, int row) throws Exception {
        showPersons(main);
        // openRow waits for PersonAdapter rows before tapping the given row.
        return openRow(main, R.id.person_list_rv, PersonAdapter.class, row, PersonActivity.class);
    }

    /** Taps the main screen's persons tab. */
    private void showPersons(MainExpertActivity main) throws Exception {
        // The tab layout's first child holds the tab views, and index 1 is the persons tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_expert_tablayout)).getChildAt(0);
        click(tabs.getChildAt(1));
    }

    /** Picks the planned start, days from today at hour:00, through the date and time dialogs. */
    private void setStart(NewExamActivity form, int days, int hour) throws Exception {
        // Today is moved by days so that the date dialog and the expected text use the same day,
        // even across a month's end.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        click(form.findViewById(R.id.new_exam_et_planned_starttime));
        pickDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
        pickTime(hour, 0);
        // The start field uses its own format with " - " between date and time.
        assertEquals(day(days, hour, 0, "dd.MM.yyyy - HH:mm"), text(form.findViewById(R.id.new_exam_et_planned_starttime)));
    }

    /** Runs real time on, the main looper held, until a server answer waits on it. */
    private static void waitForAnswer() throws InterruptedException {
        // Returns as soon as the main looper has work queued, or after 20 seconds with no failure,
        // and leaves the queued answer unhandled.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(TICK);
    }

    /** Waits for the id field's check mark (valid) or cross (taken or empty). */
    private void waitForIdIcon(final NewPatientActivity form, final boolean valid) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView id = (TextView) form.findViewById(R.id.new_person_et_internal_id);
                // Index 2 of getCompoundDrawables is the right-hand drawable, and it is compared
                // by identity with the form's two icons.
                return id.getCompoundDrawables()[2] == (valid ? form.idValid : form.idInvalid);
            }
        });
    }

    private static void assertError(Activity activity, int id, String error) {
        CharSequence shown = ((TextView) activity.findViewById(id)).getError();
        // A missing error becomes null, so assertEquals reports the expected message and not a
        // NullPointerException.
        assertEquals(error, shown == null ? null : shown.toString());
    }

    /**
     * Reads the name text of each person row, in list order.
     */
    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.adapter_person_tv_name));
        }
        return names;
    }

    /**
     * Reads each row's whole text, as used for the letter column.
     */
    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row));
        }
        return texts;
    }
}
