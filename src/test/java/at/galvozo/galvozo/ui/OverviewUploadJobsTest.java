/*
 * Robolectric tests of the overview after a stopped examination, run against a simulated recorder
 * and a test API server. Each test stops a running examination, then calls checkRecords before
 * downloaded, because checkRecords switches the recorder on and downloaded waits for the download
 * that follows. The tests then check the record that was chosen, the downloaded FIF file, the
 * protocol edits, and the upload. After the upload they check that the recorder is cleared and
 * shut down and that the account and exam state are reset.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.host.ApiServer;
import at.galvozo.galvozo.host.CCRecorder;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.FifFileHelper;
import at.galvozo.galvozo.util.UserAccountManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The overview after the examination: records on the recorder, the download, the protocol
 * correction; then save and upload, clearing and shutting down the recorder.
 */
public class OverviewUploadJobsTest extends RecorderJobTestBase {

    /** A short examination: the recording of a few seconds fits it. */
    private static final int SHORT = 5 * 60;

    @Test
    public void overviewReconnectsPicksTheFittingRecordAndDownloadsIt() throws Exception {
        // A five-minute examination covers the few-second recording, so the record is matched
        // without the manual choice.
        ExaminationOverviewActivity overview = stopExamination(runningExamination(SHORT, false));

        checkRecords(overview);
        // Page 3 is only reached once a fitting record has been selected; on the no-record path
        // the pager stays on page 2.
        assertEquals(3, overview.pager.getCurrentItem());
        assertEquals(overview.getString(R.string.one_records_found), text(overview.pager, R.id.check_records_tv_records_found));
        assertEquals(PATIENT, overview.selectedRecord.getPatientName());
        downloaded(overview);

        assertEquals("100%", text(overview.pager, R.id.exam_overview_tv_fif_file_download_status));
        CCRecorder.Record record = recorder.getRecords().get(0);
        // The FIF file must hold exactly the bytes of the recorder's first record, not a partial
        // or re-encoded copy.
        assertArrayEquals(record.data, Files.readAllBytes(FifFileHelper.getFifFile(app).toPath()));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.exam_overview_ib_protokoll).getVisibility());
    }

    @Test
    public void overviewTurnedBeforeTheRecorderIsOnStillGoesThroughAllItsPages() throws Exception {
        // The rotation comes before checkRecords switches the recorder on, so the recreated
        // activity has to resume its connection attempts on its own.
        ExaminationOverviewActivity overview = rotate(stopExamination(runningExamination(SHORT, false)));

        checkRecords(overview);
        assertEquals(3, overview.pager.getCurrentItem());
        assertEquals(PATIENT, overview.selectedRecord.getPatientName());
        downloaded(overview);
        assertEquals("100%", text(overview.pager, R.id.exam_overview_tv_fif_file_download_status));
    }

    @Test
    public void recordThatDoesNotFitIsPickedByHandAndTheProtocolIsCorrected() throws Exception {
        // A two-hour examination does not match the short recording, so the automatic match fails
        // and the status names the missing fit.
        ExaminationOverviewActivity overview = stopExamination(runningExamination(2 * 3600, false));
        // The start time is read before any edit, so the expected protocol times can be computed
        // from it.
        long start = new ExamManager(app).starttime;

        checkRecords(overview);
        assertEquals(overview.getString(R.string.info_no_fitting_record_found), text(overview.pager, R.id.check_records_tv_status));
        overview.findViewById(R.id.check_records_btn_manuel).performClick();
        // The tick lets the record list dialog appear before its rows are searched.
        tick();
        // The patient's name is a TextView inside a row, and the click goes to that row, its
        // parent.
        TextView name = find(latestDialog().getWindow().getDecorView(), TextView.class, PATIENT);
        ((View) name.getParent()).performClick();
        downloaded(overview);
        assertEquals(3, overview.pager.getCurrentItem());
        assertEquals("100%", text(overview.pager, R.id.exam_overview_tv_fif_file_download_status));

        // corrected and saved
        overview.findViewById(R.id.exam_overview_ib_protokoll).performClick();
        EditProtokollActivity edit = next(overview, EditProtokollActivity.class);
        String pc = edit.getString(R.string.act_pc_work);
        pickActivity(edit, 0, pc);
        // The end is set to 30 minutes after the start, so the expected entry spans exactly that
        // half hour.
        setEnd(edit, 0, start + 30 * MINUTE);
        clickMenu(edit, R.id.menu_account_save);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        back(edit, overview);
        // The expected entry is the start time and the end time joined by "-", then a space and
        // the activity name.
        String saved = hm(start) + "-" + hm(start + 30 * MINUTE) + " " + pc;
        assertEquals(Collections.singletonList(saved), protocol(overview, true));

        // changed, then left with the arrow
        overview.findViewById(R.id.exam_overview_ib_protokoll).performClick();
        edit = next(overview, EditProtokollActivity.class);
        pickActivity(edit, 0, edit.getString(R.string.act_meeting));
        setEnd(edit, 0, start + 40 * MINUTE);
        // Leaving with the toolbar arrow must cancel, so the change to a meeting and the 40-minute
        // end are discarded.
        clickUp(edit);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        back(edit, overview);
        // Only the entry saved earlier remains after the cancel.
        assertEquals(Collections.singletonList(saved), protocol(overview, true));
    }

    @Test
    public void recorderWithoutRecordsShowsTheMessage() throws Exception {
        // The recorder is swapped before checkRecords starts it, so the overview connects to the
        // empty one.
        ExaminationOverviewActivity overview = stopExamination(runningExamination(SHORT, false));
        // the patient switches on a recorder that holds no recording
        recorder = new CCRecorder(RECORDER);

        checkRecords(overview);
        // With no record to choose, the pager stays on the checking page and offers the manual
        // button.
        assertEquals(2, overview.pager.getCurrentItem());
        assertEquals(overview.getString(R.string.no_record_on_cc), text(overview.pager, R.id.check_records_tv_status));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.check_records_btn_manuel).getVisibility());
    }

    @Test
    public void uploadSendsProtocolRecordingAndPayloadThenClearsAndShutsDownTheRecorder() throws Exception {
        ExaminationOverviewActivity overview = stopExamination(runningExamination(SHORT, false));
        checkRecords(overview);
        downloaded(overview);
        // The start time and recording are captured before the upload, since the upload resets the
        // exam and empties the recorder.
        String startTime = new ExamManager(app).getStartTime();
        byte[] recording = recorder.getRecords().get(0).data;

        overview.findViewById(R.id.exam_overview_btn_save_upload).performClick();
        final UploadActivtiy upload = next(overview, UploadActivtiy.class);
        // The records being emptied marks the end of the upload flow, when the recorder is cleared
        // after a successful send.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.getRecords().isEmpty();
            }
        });
        assertEquals(View.VISIBLE, upload.findViewById(R.id.upload_tv_successfull).getVisibility());
        assertEquals(upload.getString(R.string.hint_clear_cc), text(upload.getWindow().getDecorView(), R.id.upload_tv_hint));
        // Once the upload succeeds, the app moves on to the login screen.
        LoginActivity login = next(upload, LoginActivity.class);

        ApiServer.Examination examination = server.getExamination(eId);
        assertEquals(ApiServer.STATUS_DONE, examination.status);
        // the protocol of the stopped examination was dropped: its file has no entries
        assertArrayEquals(new byte[0], examination.files.get("fileUpload"));
        assertArrayEquals(recording, examination.files.get("fileUpload1"));
        JsonObject payload = new JsonParser().parse(examination.payload).getAsJsonObject();
        // The payload's start_time must equal the start time the exam stored locally.
        assertEquals(startTime, payload.get("start_time").getAsString());

        // After clearing, the recorder is also switched off.
        assertFalse(recorder.isRunning());
        assertEquals(-1, new UserAccountManager(app).isLogin());
        assertFalse(new ExamManager(app).hasExam());
        assertFalse(login.isFinishing());
    }

    @Test
    public void lateKeepAliveAnswersAreAskedForAgainAndTheLinkStays() throws Exception {
        ExaminationOverviewActivity overview = stopExamination(runningExamination(SHORT, false));
        checkRecords(overview);
        downloaded(overview);
        // twice the phone sleeps past its next keep-alive and the three seconds it waits for the
        // answer, which comes a moment later
        for (int i = 0; i < 2; i++) {
            // The main looper jumps 244 seconds at once, so the keep-alive and its three-second
            // wait both expire before any answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(244));
            // Real time is then run so that the late answer arrives.
            runFor(300);
        }

        // If the link had been dropped, the upload could not clear the recorder and the wait below
        // would not succeed.
        overview.findViewById(R.id.exam_overview_btn_save_upload).performClick();
        next(overview, UploadActivtiy.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.getRecords().isEmpty();
            }
        });
    }

    @Test
    public void retryAfterFailedUploadSendsBothFiles() throws Exception {
        ExaminationOverviewActivity overview = stopExamination(runningExamination(SHORT, false));
        checkRecords(overview);
        downloaded(overview);
        // The port is read from the galvozo.api property, so the server can restart where the app
        // expects it.
        int port = new URL(System.getProperty("galvozo.api")).getPort();

        // Stopping the server makes the first upload fail, which shows the retry button.
        server.stop();
        overview.findViewById(R.id.exam_overview_btn_save_upload).performClick();
        UploadActivtiy upload = next(overview, UploadActivtiy.class);
        waitForVisible(upload.findViewById(R.id.upload_btn_retry));

        // The server restarts on the same port before retry is tapped.
        server.start(port);
        upload.findViewById(R.id.upload_btn_retry).performClick();
        next(upload, LoginActivity.class);
        // After the retry, both the protocol and the recording must be present under their keys.
        assertEquals(Arrays.asList("fileUpload", "fileUpload1"), new ArrayList<>(server.getExamination(eId).files.keySet()));
        // The recording part must not be empty after the retry.
        assertTrue(server.getExamination(eId).files.get("fileUpload1").length > 0);
    }

    /**
     * On the overview the patient switches the recorder on and taps on: the app connects and
     * checks the records on it, up to the overview page or the manual choice.
     */
    private void checkRecords(final ExaminationOverviewActivity overview) throws Exception {
        // meanwhile the overview has tried to reach the recorder, which was off
        runFor(300);
        // The recorder is started only after the overview's earlier connection attempts have run
        // against it switched off.
        recorder.start();
        overview.findViewById(R.id.switch_on_cc_btn_continue).performClick();
        // The wait accepts either outcome: an automatic match reaching page 3, or the manual
        // choice being offered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overview.pager.getCurrentItem() == 3
                        || overview.findViewById(R.id.check_records_btn_manuel).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for the download of the recording: save and upload shows. */
    private void downloaded(ExaminationOverviewActivity overview) throws Exception {
        waitForVisible(overview.findViewById(R.id.exam_overview_btn_save_upload));
    }

    /** Taps the arrow of the screen's toolbar. */
    private void clickUp(Activity activity) throws Exception {
        // The navigation arrow is the ImageButton inside the screen's Toolbar.
        click(find(find(activity.getWindow().getDecorView(), Toolbar.class), ImageButton.class));
    }
}
