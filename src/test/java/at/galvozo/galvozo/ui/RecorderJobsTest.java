/*
 * Covers the steps from naming the recorder to the running recording: the QR screen, the Bluetooth
 * link to the CCRecorder, mounting with the live ECG, and starting the recording. Most tests start
 * the recorder and chain the base class's startExamination, connect, showEcg and
 * runningExamination, each of which waits until its screen or page is reached. The app's mode
 * answers and ECG frames collect in modes and ecgFrames through the base class's broadcast
 * receiver. The recorder's own records are read after recorder.stop().
 */
package at.galvozo.galvozo.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.host.CCRecorder;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.bt.BT_Request_Util;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.view.ECGChart;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Identify the recorder, connect, mount and watch the live ECG, start the recording.
 */
public class RecorderJobsTest extends RecorderJobTestBase {

    /**
     * Extra keys under which the QR screen hands the name and examination to MountCCActivity; they
     * must match the app's keys exactly.
     */
    private static final String KEY_DEVICE_NAME = "at.galvozo.galvozo.ui.BluetoothActivity.KEY_DEVICE_NAME";
    private static final String KEY_EXAM = "at.galvozo.galvozo.ui.ExaminationDetailFragment.KEY_EXAM";

    /**
     * A blank name starts nothing; a typed name or a scanned QR code opens MountCCActivity with
     * that name and the seeded examination.
     */
    @Test
    public void qrScreenTakesTheRecorderNameTypedOrScanned() throws Exception {
        QRScanActivity qr = startExamination(seedExamination(3600, false));

        enterName(qr, "  ");
        assertNull(shadowOf(qr).getNextStartedActivity());

        enterName(qr, RECORDER);
        Intent typed = shadowOf(qr).getNextStartedActivity();
        assertEquals(MountCCActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals(RECORDER, typed.getStringExtra(KEY_DEVICE_NAME));
        assertEquals(eId, ((Examination) typed.getSerializableExtra(KEY_EXAM)).e_id);

        // Hands a scan result straight to the screen, as the scanner would.
        qr.handleResult(new Result(RECORDER, null, null, BarcodeFormat.QR_CODE));
        MountCCActivity mount = next(qr, MountCCActivity.class);
        assertEquals(RECORDER, mount.getDevicename());
        assertEquals(mount.getString(R.string.info_connect_cc, RECORDER), text(mount.pager, R.id.connect_tv_info));
    }

    /**
     * Once connected, the first mode the app sets is monitor mode, and ECG frames arrive.
     */
    @Test
    public void connectingSetsMonitorModeAndEcgOnAndMovesToMounting() throws Exception {
        recorder.start();
        MountCCActivity mount = connect(startExamination(seedExamination(3600, false)));

        assertEquals(mount.getString(R.string.info_connection_cc_success), text(mount.pager, R.id.connect_tv_status));
        assertEquals(Byte.valueOf(CCService.MODE_MONITOR), modes.get(0));
        assertFalse(ecgFrames.isEmpty());
        assertTrue(mount.isConnected());
    }

    /**
     * After the system destroys CCService, no more ECG frames arrive.
     */
    @Test
    public void linkEndsWithTheServiceWhenTheSystemEndsIt() throws Exception {
        recorder.start();
        connect(startExamination(seedExamination(3600, false)));

        endService();
        // Gives the link 300 ms to close before the frames are cleared, so frames sent before the
        // end do not count.
        runFor(300);
        ecgFrames.clear();
        runFor(500);
        assertTrue(ecgFrames.isEmpty());
    }

    /**
     * A name no device carries ends the scan in failure with a retry button; retry scans again and
     * shows the progress wheel.
     */
    @Test
    public void unknownRecorderNameShowsFailureAndRetryLooksAgain() throws Exception {
        recorder.start();
        QRScanActivity qr = startExamination(seedExamination(3600, false));
        enterName(qr, "CC-0000000");
        final MountCCActivity mount = next(qr, MountCCActivity.class);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isDiscovering());

        // the scan ends without the device
        adapter.cancelDiscovery();
        // The test ends the scan itself and sends the broadcast that marks discovery as finished.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitForVisible(mount.findViewById(R.id.connect_cc_btn_retry));
        assertEquals(mount.getString(R.string.info_connection_cc_failed), text(mount.pager, R.id.connect_tv_status));
        // The pager stays on the connect page.
        assertEquals(0, mount.pager.getCurrentItem());
        assertFalse(mount.isConnected());

        mount.findViewById(R.id.connect_cc_btn_retry).performClick();
        tick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.INVISIBLE, mount.findViewById(R.id.connect_cc_btn_retry).getVisibility());
        assertEquals(View.VISIBLE, mount.findViewById(R.id.connect_progresswheel).getVisibility());
    }

    /**
     * Every sample of every frame moves the chart's write position, and the heart rate is shown.
     */
    @Test
    public void mountedElectrodesShowTheLiveEcgWithEverySampleAndTheHeartRate() throws Exception {
        recorder.start();
        final MountCCActivity mount = showEcg(connect(startExamination(seedExamination(3600, false))));

        final ECGChart chart = (ECGChart) mount.findViewById(R.id.ecg_ecgview);
        final int points = ReflectionHelpers.<int[]>getField(chart, "pointValues").length;
        int drawn = ReflectionHelpers.getField(chart, "currentPoint");
        final int frames = ecgFrames.size();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ecgFrames.size() >= frames + 10;
            }
        });
        int samples = 0;
        for (ECGNewPackage frame : ecgFrames.subList(frames, ecgFrames.size()))
            samples += frame.bytesPerPackage / 2;
        int now = ReflectionHelpers.getField(chart, "currentPoint");
        // The write position wraps round: with 500 points, drawn at 480 and 40 new samples, it is
        // at (480 + 40) % 500 = 20.
        assertEquals((drawn + samples) % points, now);
        // the chart narrower than the point it writes at, as in a split screen
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<Integer>getField(chart, "currentPoint") > points / 2;
            }
        });
        // Narrows the chart to a third of its width while the write position is past the middle,
        // then draws it into a bitmap of the old size; the draw must not throw.
        chart.layout(0, 0, chart.getWidth() / 3, chart.getHeight());
        runFor(300);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));

        assertEquals("75", text(mount.pager, R.id.ecg_tv_bpm));
    }

    /**
     * Starting the recording switches to record mode, stores the examination and device name, and
     * opens the examination with all three tabs. The recorder gets one record with the patient's
     * name.
     */
    @Test
    public void startingTheRecordingWritesPatientAndTimeAndOpensTheRunningExam() throws Exception {
        recorder.start();
        MountCCActivity mount = showEcg(connect(startExamination(seedExamination(3600, true))));

        long clicked = System.currentTimeMillis();
        mount.findViewById(R.id.ecg_btn_start_examination).performClick();
        ExaminationActivity exam = next(mount, ExaminationActivity.class);

        assertEquals(Byte.valueOf(CCService.MODE_RECORD), modes.get(modes.size() - 1));
        // With a questionnaire the examination has three pages, titled from tabs_examination_all.
        assertEquals(3, exam.pager.getAdapter().getCount());
        String[] tabs = exam.getResources().getStringArray(R.array.tabs_examination_all);
        for (int i = 0; i < tabs.length; i++)
            assertEquals(tabs[i], exam.pager.getAdapter().getPageTitle(i));
        ExamManager examManager = new ExamManager(app);
        assertEquals(eId, examManager.examination.e_id);
        assertEquals(RECORDER, examManager.devicename);

        recorder.stop();
        List<CCRecorder.Record> records = recorder.getRecords();
        assertEquals(1, records.size());
        assertEquals(PATIENT, records.get(0).getPatientName());
        // The recording begins within five seconds of the tap and not before the examination's
        // stored start time.
        assertTrue(Math.abs(records.get(0).start - clicked) < 5000);
        assertTrue(records.get(0).start >= examManager.starttime);
    }

    /**
     * The recorder is already recording. The first continue shows the manual-picking hint; the
     * second goes on to the examination and leaves the recording as it was.
     */
    @Test
    public void recorderAlreadyRecordingAsksWhetherToGoOn() throws Exception {
        MountCCActivity mount = askWhetherToGoOn();
        android.app.Dialog dialog = latestDialog();
        dialog.findViewById(R.id.dialog_wrong_cc_continoue).performClick();
        tick();
        assertEquals(mount.getString(R.string.wrong_cc_hint_manuel_picking), text(dialog.getWindow().getDecorView(), R.id.dialog_wrong_cc_hint));
        dialog.findViewById(R.id.dialog_wrong_cc_continoue).performClick();
        ExaminationActivity exam = next(mount, ExaminationActivity.class);

        assertEquals(eId, new ExamManager(app).examination.e_id);
        // the running recording goes on: no name written, no new recording
        recorder.stop();
        assertEquals(1, recorder.getRecords().size());
        // The recording started from the other phone carries an empty patient name.
        assertEquals("", recorder.getRecords().get(0).getPatientName());
    }

    @Test
    public void ecgTabOfTheRunningExamWithQuestionnairesShowsTheLiveEcg() throws Exception {
        final ExaminationActivity exam = runningExamination(3600, true);
        String ecg = exam.getResources().getStringArray(R.array.tabs_examination_all)[2];

        find(exam.tabs, TextView.class, ecg).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exam.isConnected() && !ecgFrames.isEmpty();
            }
        });
        assertEquals(2, exam.pager.getCurrentItem());
    }

    /**
     * The same question must come back after leaving, returning and turning the phone.
     */
    @Test
    public void recorderAlreadyRecordingAsksAgainOnTheTurnedScreen() throws Exception {
        MountCCActivity mount = askWhetherToGoOn();

        // the patient leaves the app, comes back and at once turns the phone
        leaveAndReturn(mount);
        MountCCActivity turned = rotate(mount);
        // Gives the turned screen time to show the dialog again.
        runFor(600);
        android.app.Dialog dialog = latestDialog();
        dialog.findViewById(R.id.dialog_wrong_cc_continoue).performClick();
        tick();
        dialog.findViewById(R.id.dialog_wrong_cc_continoue).performClick();
        next(turned, ExaminationActivity.class);
        assertEquals(eId, new ExamManager(app).examination.e_id);
    }

    /** The recorder, left recording, is reached and start is tapped: the app asks whether to go on. */
    private MountCCActivity askWhetherToGoOn() throws Exception {
        // The recorder is brought up and another phone leaves it recording before this app
        // connects.
        recorder.start();
        leaveRecording();
        final MountCCActivity mount = showEcg(connect(startExamination(seedExamination(3600, false))));
        mount.findViewById(R.id.ecg_btn_start_examination).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The question is the dialog fragment tagged WrongCCModeDialog.
                return mount.getSupportFragmentManager().findFragmentByTag("WrongCCModeDialog") != null;
            }
        });
        return mount;
    }

    /** An earlier session, from another phone, left the recorder recording. */
    private void leaveRecording() throws Exception {
        // A second BluetoothSPP acts as the other phone.
        final BluetoothSPP phone = new BluetoothSPP(app);
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        phone.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                // The mode request is sent only once the link is up.
                phone.send(BT_Request_Util.setMode(CCService.MODE_RECORD), false);
            }

            @Override
            public void onDeviceDisconnected() {
            }

            @Override
            public void onDeviceConnectionFailed() {
            }
        });
        phone.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                answer.write(data, 0, data.length);
            }
        });
        phone.autoConnect(RECORDER);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least five bytes before the answer is read.
                return answer.size() >= 5;
            }
        });
        // The fourth byte of the answer must be the record mode.
        assertEquals(CCService.MODE_RECORD, answer.toByteArray()[3]);
        // Ends the other phone's link.
        phone.stopService();
        // the recorder notices the phone has gone
        runFor(500);
    }
}
