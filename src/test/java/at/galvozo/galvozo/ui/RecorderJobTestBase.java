package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import at.galvozo.galvozo.ApiJobTestBase;
import at.galvozo.galvozo.R;
import at.galvozo.galvozo.host.CCRecorder;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patient jobs with the recorder: the recorder stand-in bonded and the examination seeded as the
 * expert creates it, and a phone that runs on in small steps, starting, running and ending the
 * app's CCService.
 */
public abstract class RecorderJobTestBase extends ApiJobTestBase {

    protected static final String RECORDER = "CC-1440035";
    protected static final String PATIENT = "PAT-CC1";
    protected static final long MINUTE = 60000L;
    /** In one step of real time the phone's clock runs 50 ms on. */
    private static final int PHONE_TICK = 50;

    protected CCRecorder recorder;
    protected int eId;
    /** what the recorder sent, as the app passes it on: mode answers and ECG frames */
    protected final List<Byte> modes = new ArrayList<>();
    protected final List<ECGNewPackage> ecgFrames = new ArrayList<>();

    private ServiceController<CCService> service;
    private int startId;

    private final BroadcastReceiver packages = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("at.galvozo.galvozo.util.bt.BT_Local_TransmitterKEY_MODE_CHANGED"))
                modes.add(intent.getByteExtra("at.galvozo.galvozo.util.bt.BT_Local_TransmitterKEY_MODE_CHANGED", (byte) 0));
            if (intent.hasExtra("at.galvozo.galvozo.util.bt.BT_Local_TransmitterKEY_PACKAGE_ECG"))
                ecgFrames.add((ECGNewPackage) intent.getParcelableExtra("at.galvozo.galvozo.util.bt.BT_Local_TransmitterKEY_PACKAGE_ECG"));
        }
    };

    @Before
    public void pairRecorder() {
        recorder = new CCRecorder(RECORDER);
        LocalBroadcastManager.getInstance(app).registerReceiver(packages,
                new IntentFilter("at.galvozo.galvozo.util.bt.BT_Local_TransmitterEVENT_PACKAGE"));
    }

    @After
    public void endRecorder() {
        recorder.stop();
    }

    /**
     * Creates a person and an examination with the recorder, as the expert's NewExamActivity
     * sends it: the given length and, if asked, the BBS questionnaire an hour after the start.
     * @return the TAN
     */
    protected String seedExamination(int durationSec, boolean questionnaire) throws Exception {
        long start = DateUtil.getCurrantMinuteTs();
        Object[] bbs = {Questionnaire.Q_BBS, DateUtil.getDateString(start + 3600000L, ISO)};
        eId = seedExamination(seedPerson(PATIENT), DateUtil.getDateString(start, ISO), durationSec, true,
                questionnaire ? bbs : new Object[0]);
        return server.getExamination(eId).tan;
    }

    // the phone

    /**
     * Runs the phone on for one step: the main looper's clock and the services. The phone's
     * delays (a second before the next page, three before a request is sent again) pass faster
     * than real time; the recorder answers in real time, within a few steps.
     */
    @Override
    protected void tick() throws InterruptedException {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PHONE_TICK));
        runServices();
        Thread.sleep(TICK);
    }

    /**
     * CCService as Android runs it: a start request reaches the running service or creates one,
     * and a service that stopped itself is destroyed.
     */
    @Override
    protected void runServices() {
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CCService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null)
                    service = Robolectric.buildService(CCService.class, intent).create();
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** The system ends the running CCService, as it does to free memory. */
    protected void endService() {
        service.destroy();
        service = null;
    }

    /** The running CCService, null if none runs. */
    protected CCService ccService() {
        return service == null ? null : service.get();
    }

    // the screens

    /** Logs in and taps start: the QR screen. */
    protected QRScanActivity startExamination(String tan) throws Exception {
        MainPersonActivity main = loginWithTan(tan);
        main.findViewById(R.id.exam_detail_btn_start).performClick();
        return next(main, QRScanActivity.class);
    }

    /** Types the recorder's name in the manual entry and adopts it. */
    protected void enterName(QRScanActivity qr, String name) throws Exception {
        click(qr.findViewById(R.id.qr_btn_manual));
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_cc_picker_et)).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** From the QR screen to the mount screens, connected: the mount page shows. */
    protected MountCCActivity connect(QRScanActivity qr) throws Exception {
        enterName(qr, RECORDER);
        final MountCCActivity mount = next(qr, MountCCActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mount.pager.getCurrentItem() == 1;
            }
        });
        return mount;
    }

    /** The patient has mounted the electrodes and taps on: the live ECG with the heart rate. */
    protected MountCCActivity showEcg(final MountCCActivity mount) throws Exception {
        for (Fragment page : mount.getSupportFragmentManager().getFragments()) {
            if (page instanceof MountCCFragment)
                find(page.getView(), Button.class).performClick();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mount.pager.getCurrentItem() == 2 && !text(mount.pager, R.id.ecg_tv_bpm).isEmpty();
            }
        });
        return mount;
    }

    /** The examination running: started with the recorder connected and its ECG shown. */
    protected ExaminationActivity runningExamination(int durationSec, boolean questionnaire) throws Exception {
        recorder.start();
        MountCCActivity mount = showEcg(connect(startExamination(seedExamination(durationSec, questionnaire))));
        mount.findViewById(R.id.ecg_btn_start_examination).performClick();
        return next(mount, ExaminationActivity.class);
    }

    /**
     * Stops the examination from the menu; when the app asks for it, the patient switches the
     * recorder off and taps on: the overview.
     */
    protected ExaminationOverviewActivity stopExamination(ExaminationActivity exam) throws Exception {
        clickMenu(exam, R.id.menu_exam_cancel);
        click(latestDialog().findViewById(R.id.dialog_exam_cancel));
        Dialog turnOff = latestDialog();
        recorder.stop();
        runFor(300);
        turnOff.findViewById(R.id.dialog_turn_off_btn_continoue).performClick();
        return next(exam, ExaminationOverviewActivity.class);
    }

    // the protocol

    /**
     * The rows of the protocol the screen shows as "start-end activity", from the row views of
     * the editable protocol or, with overview true, of the overview's.
     */
    protected static List<String> protocol(Activity activity, boolean overview) {
        List<String> rows = new ArrayList<>();
        for (View row : rows((RecyclerView) activity.findViewById(overview ? R.id.exam_overview_rv_protokoll : R.id.protokoll_rv))) {
            rows.add(text(row, overview ? R.id.adapter_protokoll_overview_tv_start : R.id.adapter_protokoll_tv_start) + "-"
                    + text(row, overview ? R.id.adapter_protokoll_overview_tv_end : R.id.adapter_protokoll_et_end) + " "
                    + text(row, overview ? R.id.adapter_protokoll_overview_tv_activity : R.id.adapter_protokoll_et_activity));
        }
        return rows;
    }

    /** The view of the row of the editable protocol. */
    private static View row(Activity activity, int row) {
        return rows((RecyclerView) activity.findViewById(R.id.protokoll_rv)).get(row);
    }

    /** Taps the activity of the protocol row and picks the one of that name. */
    protected void pickActivity(Activity activity, int row, String name) throws Exception {
        click(row(activity, row).findViewById(R.id.adapter_protokoll_et_activity));
        for (View item : rows((RecyclerView) latestDialog().findViewById(R.id.dialog_activity_rv))) {
            if (text(item, R.id.adapter_activity_tv).equals(name)) {
                click(item.findViewById(R.id.adapter_activity_tv));
                return;
            }
        }
        fail("no activity " + name);
    }

    /** Taps the end of the protocol row and sets the time of day. */
    protected void setEnd(Activity activity, int row, long time) throws Exception {
        click(row(activity, row).findViewById(R.id.adapter_protokoll_et_end));
        String[] hm = hm(time).split(":");
        pickTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
    }

    /** Taps delete on the protocol row. */
    protected void delete(Activity activity, int row) throws Exception {
        click(row(activity, row).findViewById(R.id.adapter_protokoll_ib_delete));
    }

    protected static String hm(long time) {
        return DateUtil.getDateString(time, "HH:mm");
    }
}
