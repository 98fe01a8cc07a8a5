/*
 * Tests the activity protocol of a running recorder examination and the ways the examination ends,
 * using RecorderJobTestBase to seed it, link the recorder and reach ExaminationActivity. Protocol
 * rows are read back as "start-end activity" strings through protocol. They are edited with
 * pickActivity, setEnd and delete, which tap a row's field and answer the dialog or time picker it
 * opens. The tests check three things: edits survive leaving and reopening the app, stopping ends
 * CCService and empties the stored protocol, and turning the phone with a dialog open does not
 * stop the flow.
 */
package at.galvozo.galvozo.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.db.ProtokollEntryDataSource;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.ExamManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity protocol of the running examination, and stopping the examination.
 */
public class ProtocolJobsTest extends RecorderJobTestBase {

    /**
     * The protocol ends with an open row whose start equals its end and whose activity is empty.
     * Setting a row's end starts the next row there, and an end past the examination's end is cut
     * back.
     */
    @Test
    public void protocolEntriesAreAddedChangedDeletedAndComeBackHeldAtTheExamEnd() throws Exception {
        ExaminationActivity exam = runningExamination(2 * 3600, false);
        long start = new ExamManager(app).starttime;
        String pc = exam.getString(R.string.act_pc_work);
        String eat = exam.getString(R.string.act_eat_drink);
        String meeting = exam.getString(R.string.act_meeting);
        // A fresh examination has only the open row.
        assertEquals(1, protocol(exam, false).size());
        // the end of the open row set and undone: still the one open row
        setEnd(exam, 0, start + 10 * MINUTE);
        find(exam.findViewById(android.R.id.content), Button.class, "ja").performClick();
        tick();
        assertEquals(1, protocol(exam, false).size());

        pickActivity(exam, 0, pc);
        setEnd(exam, 0, start + 30 * MINUTE);
        pickActivity(exam, 1, eat);
        setEnd(exam, 1, start + 60 * MINUTE);
        // Each row starts where the one before it ends; the open last row has no activity, so its
        // string ends in a space.
        assertEquals(Arrays.asList(hm(start) + "-" + hm(start + 30 * MINUTE) + " " + pc,
                hm(start + 30 * MINUTE) + "-" + hm(start + 60 * MINUTE) + " " + eat,
                hm(start + 60 * MINUTE) + "-" + hm(start + 60 * MINUTE) + " "), protocol(exam, false));

        // changed: the first ends earlier, the second is another activity
        setEnd(exam, 0, start + 20 * MINUTE);
        pickActivity(exam, 1, meeting);
        // deleted, then undone
        delete(exam, 0);
        assertEquals(2, protocol(exam, false).size());
        find(exam.findViewById(android.R.id.content), Button.class, "ja").performClick();
        tick();
        String first = hm(start) + "-" + hm(start + 20 * MINUTE) + " " + pc;
        String second = hm(start + 20 * MINUTE) + "-" + hm(start + 60 * MINUTE) + " " + meeting;
        // Moving the first end to 20 minutes also moved the second row's start, so the rows stay
        // back to back.
        assertEquals(Arrays.asList(first, second, hm(start + 60 * MINUTE) + "-" + hm(start + 60 * MINUTE) + " "),
                protocol(exam, false));

        // the patient leaves and opens the app again
        pressBack(exam);
        LoginActivity login = launch();
        // With the examination running, login leads through the main screen straight to the
        // examination.
        ExaminationActivity again = next(next(login, MainPersonActivity.class), ExaminationActivity.class);
        assertEquals(first, protocol(again, false).get(0));
        assertEquals(second, protocol(again, false).get(1));
        assertEquals(3, protocol(again, false).size());

        pickActivity(again, 2, eat);
        // The examination lasts 2 hours (2 * 3600 s), so an end at 3 hours is cut back to start
        // plus 2 hours and a toast says so.
        setEnd(again, 2, start + 3 * 60 * MINUTE);
        assertEquals(hm(start + 60 * MINUTE) + "-" + hm(start + 2 * 60 * MINUTE) + " " + eat, protocol(again, false).get(2));
        assertEquals("über der endzeit!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppingTheExamClosesTheLinkDropsTheProtocolAndOpensTheOverview() throws Exception {
        final ExaminationActivity exam = runningExamination(2 * 3600, false);
        pickActivity(exam, 0, exam.getString(R.string.act_pc_work));
        // the live ECG page: the app is linked to the recorder again
        find(exam.tabs, TextView.class, exam.getResources().getStringArray(R.array.tabs_examination_only_cc)[1]).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exam.isConnected() && !ecgFrames.isEmpty();
            }
        });

        // Taken before stopping, since the base class drops its reference once a self-stopped
        // service is destroyed.
        CCService linked = ccService();
        ExaminationOverviewActivity overview = stopExamination(exam);

        assertTrue(new ExamManager(app).isCanceled());
        // the app ended its link before the overview opened
        assertTrue(shadowOf(linked).isStoppedBySelf());
        assertFalse(exam.isConnected());
        assertEquals(0, overview.pager.getCurrentItem());
        // The data source is opened before reading and closed after.
        ProtokollEntryDataSource protocol = ProtokollEntryDataSource.getInstance(app);
        protocol.open();
        assertTrue(protocol.getAllProtokollEntry().isEmpty());
        protocol.close();
    }

    @Test
    public void turnedWithAPickerOrTheStopDialogsOpenTheExamGoesOn() throws Exception {
        ExaminationActivity exam = runningExamination(2 * 3600, false);
        String pc = exam.getString(R.string.act_pc_work);
        // the picker, turned, has lost its row: it closes and the row is tapped again
        click(rows((RecyclerView) exam.findViewById(R.id.protokoll_rv)).get(0).findViewById(R.id.adapter_protokoll_et_activity));
        // Makes sure the picker dialog is up before the screen turns.
        latestDialog();
        exam = rotate(exam);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pickActivity(exam, 0, pc);
        assertTrue(protocol(exam, false).get(0).endsWith(" " + pc));

        clickMenu(exam, R.id.menu_exam_cancel);
        latestDialog();
        exam = rotate(exam);
        click(latestDialog().findViewById(R.id.dialog_exam_cancel));
        exam = rotate(exam);
        // The patient switches the recorder off before tapping on, as stopExamination does.
        recorder.stop();
        runFor(300);
        latestDialog().findViewById(R.id.dialog_turn_off_btn_continoue).performClick();
        next(exam, ExaminationOverviewActivity.class);
        assertTrue(new ExamManager(app).isCanceled());
    }
}
