/*
 * Tests the expert's examination list, filter, detail screen, report download and deletion against
 * the local API server. Each test seeds persons and examinations through the base class before or
 * after loginAsExpert, and then reaches rows through waitForRows or openExamination, which wait
 * for the right adapter to show. Uploading an examination through uploadExamination makes the
 * server evaluate it, so it then shows as finished. Expected dates come from day(), which formats
 * the same offsets either as ISO for the server or as SHOWN for the screen.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.DownloadPickerAdapter;
import at.galvozo.galvozo.adapter.EmptyListAdapter;
import at.galvozo.galvozo.adapter.ExamAdapter;
import at.galvozo.galvozo.host.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expert jobs 2 to 6: the group's examinations, the filter, an examination's details, its results
 * and its deletion.
 */
public class ExpertExaminationJobsTest extends ExpertJobTestBase {

    /**
     * The on-screen date format; for example, day(4, 8, 0, SHOWN) gives today plus four days as
     * "dd.MM.yyyy 08:00".
     */
    private static final String SHOWN = "dd.MM.yyyy HH:mm";

    /**
     * Job 2: none yet shows the empty state; pulled to refresh, the list shows each examination
     * with name, date, kind and coloured status, newest first.
     */
    @Test
    public void examinationListShowsTheGroupsExaminationsNewestFirst() throws Exception {
        MainExpertActivity main = loginAsExpert();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.examination_list_rv);
        // Before any examination exists, the list uses EmptyListAdapter with one row holding the
        // pull-to-refresh hint.
        List<View> rows = waitForRows(list, EmptyListAdapter.class, 1);
        assertEquals(main.getString(R.string.empty_pull_to_refresh), text(rows.get(0)));

        int alpha = seedPerson("Alpha-1");
        int bravo = seedPerson("Bravo-2");
        // The arguments are the person, the ISO start, the length in seconds and the CC flag,
        // followed by questionnaire pairs; the rows below show 124 as BBS and 118 as HRI-Schlaf.
        seedExamination(alpha, day(-3, 10, 0, ISO), 24 * 3600, true, 124, day(-3, 20, 0, ISO));
        // Only this examination is uploaded, so it alone shows as "Abgeschlossen" in green, while
        // the others stay "Offen" in ColorPrimary.
        uploadExamination(seedExamination(bravo, day(-5, 9, 30, ISO), 8 * 3600, false, 118, day(-5, 12, 0, ISO)));
        seedExamination(bravo, day(4, 8, 0, ISO), 24 * 3600, true);
        // The refresh listener is called directly by pullToRefresh through reflection, with no
        // swipe gesture.
        pullToRefresh(page(main, ExaminationListFragment.class).getView().findViewById(R.id.swipe_container));

        // The starts are day +4, -3 and -5, so newest first puts Bravo-2 at +4 on top and Bravo-2
        // at -5 at the bottom.
        rows = waitForRows(list, ExamAdapter.class, 3);
        int blue = main.getResources().getColor(R.color.ColorPrimary);
        int green = main.getResources().getColor(R.color.green);
        assertRow(rows.get(0), "Bravo-2", day(4, 8, 0, SHOWN), "- CC+TP", "Offen", blue);
        assertRow(rows.get(1), "Alpha-1", day(-3, 10, 0, SHOWN), "- CC+TP, BBS", "Offen", blue);
        assertRow(rows.get(2), "Bravo-2", day(-5, 9, 30, SHOWN), "- HRI-Schlaf", "Abgeschlossen", green);
    }

    /**
     * Job 3: a period over a month's end and a status narrow the list to the matching
     * examinations, by date newest first, and the filter line shows them.
     */
    @Test
    public void filterNarrowsTheListToPeriodAndStatus() throws Exception {
        // All four dates lie in next year, so the chosen period does not depend on today's date.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        int pid = seedPerson("Alpha-1");
        // Of 28.01, 05.02, 03.02 and 20.02, the period 25.01 to 10.02 drops 20.02, and status
        // "Offen" drops the uploaded 03.02, which leaves two rows.
        seedExamination(pid, year + "-01-28T10:00:00", 24 * 3600, false);
        seedExamination(pid, year + "-02-05T10:00:00", 24 * 3600, false);
        uploadExamination(seedExamination(pid, year + "-02-03T10:00:00", 24 * 3600, false));
        seedExamination(pid, year + "-02-20T10:00:00", 24 * 3600, false);

        MainExpertActivity main = loginAsExpert();
        click(main.findViewById(R.id.examination_list_btn_filter));
        FilterExaminationActivity filter = next(main, FilterExaminationActivity.class);
        // The end date is picked before the start date, so the filter screen must accept the two
        // fields in either order.
        click(filter.findViewById(R.id.filter_et_to));
        // pickDate takes months as 1-12 and subtracts one for the dialog.
        pickDate(year, 2, 10);
        click(filter.findViewById(R.id.filter_et_from));
        pickDate(year, 1, 25);
        ((Spinner) filter.findViewById(R.id.filter_sp_status)).setSelection(1);
        click(filter.findViewById(R.id.filter_btn_adopt));
        assertTrue(filter.isFinishing());

        // back to the list in the framework's order: restart, the result, resume
        back(filter, main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.examination_list_rv);
        List<View> rows = waitForRows(list, ExamAdapter.class, 2);
        // The two remaining rows are ordered newest first: 05.02 above 28.01.
        assertEquals("05.02." + year + " 10:00", text(rows.get(0), R.id.adapter_exam_tv_date));
        assertEquals("28.01." + year + " 10:00", text(rows.get(1), R.id.adapter_exam_tv_date));
        // The filter line joins the two dates with an en dash.
        assertEquals("Zeitraum: 25.01." + year + " – 10.02." + year, text(main.findViewById(R.id.filter_status_tv_period)));
        assertEquals("Status: Offen", text(main.findViewById(R.id.filter_status_tv_status)));
    }

    /**
     * Job 4: a tapped examination shows its planned start, length, recorder, TAN and
     * questionnaire times.
     */
    @Test
    public void examinationDetailShowsItsSettings() throws Exception {
        int pid = seedPerson("Alpha-1");
        // Two questionnaires are seeded: type 124 at day +1 20:00 and type 118 at day +2 08:00.
        int eId = seedExamination(pid, day(1, 10, 0, ISO), 24 * 3600, true, 124, day(1, 20, 0, ISO), 118, day(2, 8, 0, ISO));
        ExaminationDetailActivity detail = openExamination(loginAsExpert(), 0);

        final TextView tan = (TextView) detail.findViewById(R.id.exam_detail_tv_tan);
        // The detail data loads asynchronously, and a non-empty TAN field marks its arrival.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tan.getText().length() > 0;
            }
        });
        assertEquals(server.getExamination(eId).tan, text(tan));
        assertEquals("Alpha-1", detail.getSupportActionBar().getTitle());
        assertEquals(day(1, 10, 0, SHOWN), text(detail.findViewById(R.id.exam_detail_et_planned_starttime)));
        // The length of 24 * 3600 seconds is shown in hours.
        assertEquals("24 Stunden", text(detail.findViewById(R.id.exam_detail_et_exam_length)));
        assertTrue(((CheckBox) detail.findViewById(R.id.exam_detail_cb_cc)).isChecked());
        ViewGroup questionnaires = (ViewGroup) detail.findViewById(R.id.exam_detail_ll_settings);
        // The settings layout holds one child per questionnaire, in the seeded order.
        assertEquals(2, questionnaires.getChildCount());
        assertEquals("BBS", text(questionnaires.getChildAt(0), R.id.exam_detail_tv_questionaire_name));
        assertEquals("20:00", text(questionnaires.getChildAt(0), R.id.exam_detail_tv_questionaire_time));
        assertEquals("HRI-Schlaf", text(questionnaires.getChildAt(1), R.id.exam_detail_tv_questionaire_name));
        assertEquals("08:00", text(questionnaires.getChildAt(1), R.id.exam_detail_tv_questionaire_time));
    }

    /**
     * Job 5: a finished examination lists its PDF report, which is saved and opened with a view
     * intent; a finished one whose report is not made yet gives the no-results message.
     */
    @Test
    public void finishedExaminationsReportIsDownloadedAndOpened() throws Exception {
        int pid = seedPerson("Alpha-1");
        // This examination is uploaded, so the server has evaluated it and holds its report.
        int done = seedExamination(pid, day(-1, 10, 0, ISO), 24 * 3600, false);
        uploadExamination(done);
        int pending = seedExamination(pid, day(-2, 10, 0, ISO), 24 * 3600, false);
        // evaluated, its report not made yet
        server.getExamination(pending).status = ApiServer.STATUS_DONE;
        MainExpertActivity main = loginAsExpert();

        // Row 0 is the day -1 examination, which is newer than the pending one at day -2.
        ExaminationDetailActivity detail = openExamination(main, 0);
        // For a finished examination the start button is shown with the download_results label.
        View download = waitForVisible(detail.findViewById(R.id.exam_detail_btn_start));
        assertEquals(detail.getString(R.string.download_results), text(download));
        click(download);
        // The download opens an AlertDialog whose list offers the reports, one row per report.
        RecyclerView picker = (RecyclerView) waitForDialog(AlertDialog.class).findViewById(R.id.dialog_activity_rv);
        List<View> reports = waitForRows(picker, DownloadPickerAdapter.class, 1);
        assertEquals("Report (PDF)", text(reports.get(0)));
        click(reports.get(0));

        // Picking the report saves it and starts a view intent, which waitForStarted returns.
        Intent view = waitForStarted(detail);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = new File(view.getData().getPath());
        // The saved file is named after the examination id, for example report_7.pdf for id 7.
        assertEquals("report_" + done + ".pdf", file.getName());
        // The saved bytes must equal the report the server holds for that examination.
        assertArrayEquals(server.getExamination(done).report, Files.readAllBytes(file.toPath()));

        // After going back, row 1 of the list is the pending examination.
        detail.onBackPressed();
        detail = openExamination(main, 1);
        click(waitForVisible(detail.findViewById(R.id.exam_detail_btn_start)));
        // The no-results answer arrives asynchronously as a toast, so the test waits for any toast
        // before checking its text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(detail.getString(R.string.no_results_yet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 6: an open examination is deleted after the confirmation; the server no longer has it,
     * the success message shows and the screen closes.
     */
    @Test
    public void openExaminationIsDeletedAfterConfirmation() throws Exception {
        int pid = seedPerson("Alpha-1");
        // A future, unfinished examination, so the detail screen offers deletion.
        int eId = seedExamination(pid, day(1, 10, 0, ISO), 24 * 3600, true);
        final ExaminationDetailActivity detail = openExamination(loginAsExpert(), 0);

        click(waitForVisible(detail.findViewById(R.id.exam_detail_btn_delete)));
        // The confirmation uses the material-design Dialog class and not an AlertDialog, so
        // waitForDialog is given that class.
        com.gc.materialdesign.widgets.Dialog confirm = waitForDialog(com.gc.materialdesign.widgets.Dialog.class);
        assertEquals(detail.getString(R.string.delete_exam), text(confirm.getButtonAccept()));
        click(confirm.getButtonAccept());
        // The screen finishes only after the server has answered the delete, so that is the point
        // to wait for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The server no longer finds the id, and the screen returns RESULT_OK to the list that
        // opened it.
        assertNull(server.getExamination(eId));
        assertEquals(detail.getString(R.string.delete_examination_successfull), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** Taps the examination list's row and opens the detail screen it starts. */
    private ExaminationDetailActivity openExamination(MainExpertActivity main, int row) throws Exception {
        // openRow waits for at least one ExamAdapter row before tapping the given row.
        return openRow(main, R.id.examination_list_rv, ExamAdapter.class, row, ExaminationDetailActivity.class);
    }

    /**
     * Besides the four texts, the status text's current colour is compared, which tells open rows
     * from finished ones.
     */
    private static void assertRow(View row, String name, String date, String type, String status, int colour) {
        assertEquals(name, text(row, R.id.adapter_exam_tv_name));
        assertEquals(date, text(row, R.id.adapter_exam_tv_date));
        assertEquals(type, text(row, R.id.adapter_exam_tv_type));
        assertEquals(status, text(row, R.id.adapter_exam_tv_status));
        assertEquals(colour, ((TextView) row.findViewById(R.id.adapter_exam_tv_status)).getCurrentTextColor());
    }
}
