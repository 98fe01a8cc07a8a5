package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import at.galvozo.galvozo.ApiJobTestBase;
import at.galvozo.galvozo.R;
import at.galvozo.galvozo.host.ApiServer;
import at.galvozo.galvozo.host.CCRecorder;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.bt.BT_Request_Util;
import at.galvozo.galvozo.util.bt.BT_Service_Manager;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patient jobs with the recorder: the recorder stand-in bonded and the examination seeded as the
 * expert creates it, and a phone that runs on in small steps, starting, running and ending the
 * app's CCService and moving from screen to screen as Android does.
 */
public abstract class RecorderJobTestBase extends ApiJobTestBase {

    protected static final String RECORDER = "CC-1440035";
    protected static final String PATIENT = "PAT-CC1";
    protected static final long MINUTE = 60000L;
    /** One step: 20 ms of real time, in which the phone's clock runs 50 ms on. */
    private static final int TICK = 20;
    private static final int PHONE_TICK = 50;

    protected Context app;
    protected CCRecorder recorder;
    protected int eId;
    /** what the recorder sent, as the app passes it on: mode answers and ECG frames */
    protected final List<Byte> modes = new ArrayList<>();
    protected final List<ECGNewPackage> ecgFrames = new ArrayList<>();

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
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
        app = RuntimeEnvironment.getApplication();
        newProcess();
        recorder = new CCRecorder(RECORDER);
        LocalBroadcastManager.getInstance(app).registerReceiver(packages,
                new IntentFilter("at.galvozo.galvozo.util.bt.BT_Local_TransmitterEVENT_PACKAGE"));
    }

    @After
    public void endRecorder() {
        recorder.stop();
        newProcess();
    }

    /**
     * The app's process ends between tests, Robolectric's does not: what the app and its libraries
     * keep in static fields starts afresh (whether CCService runs, the local broadcast receivers of
     * the last test's screens and services, Butter Knife's click lock).
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(BT_Service_Manager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Creates a person and an examination with the recorder, as the expert's NewExamActivity
     * sends it: the given length and, if asked, the BBS questionnaire an hour after the start.
     * @return the TAN
     */
    protected String seedExamination(int durationSec, boolean questionnaire) throws Exception {
        Properties settings = ApiServer.loadSettings(ApiServer.DEFAULT_SETTINGS);
        String token = call("POST", "auth", "application/x-www-form-urlencoded", "grant_type=password&client_id=Android"
                + "&client_secret=CLIENT_SECRET&username=" + settings.getProperty("username")
                + "&password=" + settings.getProperty("password"), null).get("access_token").getAsString();
        int pid = call("POST", "groups/" + settings.getProperty("group_id"), "application/x-www-form-urlencoded",
                "internal_id=" + PATIENT + "&birthday=1970-01-01&weight=70&height=175&gender=m&email=-&phonenumber=-", token)
                .get("pid").getAsInt();
        String iso = "yyyy-MM-dd'T'HH:mm:ss";
        long start = DateUtil.getCurrantMinuteTs();
        List<Questionnaire> questionnaires = new ArrayList<>();
        if (questionnaire)
            questionnaires.add(new Questionnaire(Questionnaire.Q_BBS, DateUtil.getDateString(start + 3600000L, iso)));
        Examination examination = new Examination(durationSec, questionnaires, DateUtil.getDateString(start, iso), true);
        JsonObject created = call("POST", "persons/" + pid + "/examinations?gid=" + settings.getProperty("group_id"),
                "application/json", examination.getJSONString(), token);
        eId = created.get("e_id").getAsInt();
        return created.get("tan").getAsString();
    }

    private static JsonObject call(String method, String path, String type, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("galvozo.api") + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", type);
        if (token != null)
            connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(path, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        in.close();
        return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
    }

    // the phone

    /**
     * Runs the phone on for one step: the main looper's clock and the services. The phone's
     * delays (a second before the next page, three before a request is sent again) pass faster
     * than real time; the recorder answers in real time, within a few steps.
     */
    protected void tick() throws InterruptedException {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PHONE_TICK));
        runServices();
        Thread.sleep(TICK);
    }

    /** Runs the phone on until the condition holds; fails after 20 seconds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            tick();
        }
    }

    /** Runs the phone on for the given time. */
    protected void runFor(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /**
     * CCService as Android runs it: a start request reaches the running service or creates one,
     * and a service that stopped itself is destroyed.
     */
    private void runServices() {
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

    /** The running CCService, null if none runs. */
    protected CCService ccService() {
        return service == null ? null : service.get();
    }

    // the screens

    /** The login screen as the launcher opens it. */
    protected LoginActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LoginActivity.class);
        return open(LoginActivity.class, launcher);
    }

    /**
     * Builds the activity as Android does: the services it starts in onStart run before it
     * shows, and one that finishes in onCreate goes no further.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        T activity = controller.get();
        if (activity.isFinishing()) {
            controller.destroy();
        } else {
            controller.start();
            runServices();
            controller.postCreate(null).resume().visible();
        }
        controllers.put(activity, controller);
        tick();
        return activity;
    }

    /**
     * Follows the activity the screen started: the screen pauses, the next one opens, and the
     * screen then stops (and goes if it finished).
     */
    protected <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = controllers.get(from);
        boolean covered = previous != null && !from.isDestroyed();
        if (covered)
            previous.pause();
        T activity = open(type, intent);
        if (covered) {
            previous.stop();
            if (from.isFinishing())
                previous.destroy();
        }
        tick();
        return activity;
    }

    /**
     * Back to the screen below after the one on top, started for a result, finished: the result
     * reaches the screen below before it resumes, as Android does.
     */
    protected void back(Activity top, Activity below, int resultCode) throws Exception {
        assertTrue(top.isFinishing());
        assertEquals(resultCode, shadowOf(top).getResultCode());
        ActivityController<? extends Activity> controller = controllers.get(top);
        controller.pause();
        ActivityController<? extends Activity> previous = controllers.get(below);
        previous.restart().start();
        runServices();
        shadowOf(below).receiveResult(top.getIntent(), resultCode, shadowOf(top).getResultIntent());
        previous.resume();
        controller.stop().destroy();
        tick();
    }

    /** Back on a screen that finishes on it: it pauses, stops and goes. */
    protected void pressBack(Activity activity) throws Exception {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controllers.get(activity).pause().stop().destroy();
        tick();
    }

    /** Types the TAN, taps login and waits for the patient's main screen with the examination. */
    protected MainPersonActivity loginWithTan(String tan) throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.login_et_examcode)).setText(tan);
        login.findViewById(R.id.login_btn_login).performClick();
        final MainPersonActivity main = next(login, MainPersonActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.exam_detail_btn_start).getVisibility() == View.VISIBLE;
            }
        });
        return main;
    }

    /** Logs in and taps start: the QR screen. */
    protected QRScanActivity startExamination(String tan) throws Exception {
        MainPersonActivity main = loginWithTan(tan);
        main.findViewById(R.id.exam_detail_btn_start).performClick();
        return next(main, QRScanActivity.class);
    }

    /** Types the recorder's name in the manual entry and adopts it. */
    protected void enterName(QRScanActivity qr, String name) throws Exception {
        qr.findViewById(R.id.qr_btn_manual).performClick();
        tick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_cc_picker_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tick();
    }

    /** From the QR screen to the mount screens, connected: the mount page shows. */
    protected MountCCActivity connect(QRScanActivity qr) throws Exception {
        enterName(qr, RECORDER);
        final MountCCActivity mount = next(qr, MountCCActivity.class);
        waitUntil(new Callable<Boolean>() {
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
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mount.pager.getCurrentItem() == 2 && !text(mount.pager, R.id.ecg_tv_bpm).isEmpty();
            }
        });
        return mount;
    }

    /** An earlier session, from another phone, left the recorder recording. */
    protected void leaveRecording() throws Exception {
        final BluetoothSPP phone = new BluetoothSPP(app);
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        phone.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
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
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.size() >= 5;
            }
        });
        assertEquals(CCService.MODE_RECORD, answer.toByteArray()[3]);
        phone.stopService();
        // the recorder notices the phone has gone
        runFor(500);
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
        latestDialog().findViewById(R.id.dialog_exam_cancel).performClick();
        tick();
        Dialog turnOff = latestDialog();
        recorder.stop();
        runFor(300);
        turnOff.findViewById(R.id.dialog_turn_off_btn_continoue).performClick();
        return next(exam, ExaminationOverviewActivity.class);
    }

    /**
     * On the overview the patient switches the recorder on and taps on: the app connects and
     * checks the records on it, up to the overview page or the manual choice.
     */
    protected void checkRecords(final ExaminationOverviewActivity overview) throws Exception {
        // meanwhile the overview has tried to reach the recorder, which was off
        runFor(300);
        recorder.start();
        overview.findViewById(R.id.switch_on_cc_btn_continue).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overview.pager.getCurrentItem() == 3
                        || overview.findViewById(R.id.check_records_btn_manuel).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for the download of the recording: save and upload shows. */
    protected void downloaded(final ExaminationOverviewActivity overview) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overview.findViewById(R.id.exam_overview_btn_save_upload).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The rows of the protocol the screen shows as "start-end activity", from the row views of
     * the editable protocol or, with overview true, of the overview's.
     */
    protected static List<String> protocol(Activity activity, boolean overview) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(overview ? R.id.exam_overview_rv_protokoll : R.id.protokoll_rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            rows.add(text(row, overview ? R.id.adapter_protokoll_overview_tv_start : R.id.adapter_protokoll_tv_start) + "-"
                    + text(row, overview ? R.id.adapter_protokoll_overview_tv_end : R.id.adapter_protokoll_et_end) + " "
                    + text(row, overview ? R.id.adapter_protokoll_overview_tv_activity : R.id.adapter_protokoll_et_activity));
        }
        return rows;
    }

    /** The view of the list item, laid out as the list would. */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the activity of the protocol row and picks the one of that name. */
    protected void pickActivity(Activity activity, int row, String name) throws Exception {
        item((RecyclerView) activity.findViewById(R.id.protokoll_rv), row).findViewById(R.id.adapter_protokoll_et_activity).performClick();
        tick();
        RecyclerView activities = (RecyclerView) latestDialog().findViewById(R.id.dialog_activity_rv);
        for (int i = 0; i < activities.getAdapter().getItemCount(); i++) {
            TextView item = (TextView) item(activities, i).findViewById(R.id.adapter_activity_tv);
            if (item.getText().toString().equals(name)) {
                item.performClick();
                tick();
                return;
            }
        }
        fail("no activity " + name);
    }

    /** Taps the end of the protocol row and sets the time of day. */
    protected void setEnd(Activity activity, int row, long time) throws Exception {
        item((RecyclerView) activity.findViewById(R.id.protokoll_rv), row).findViewById(R.id.adapter_protokoll_et_end).performClick();
        tick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        String[] hm = DateUtil.getDateString(time, "HH:mm").split(":");
        picker.updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tick();
    }

    /** Taps delete on the protocol row. */
    protected void delete(Activity activity, int row) throws Exception {
        item((RecyclerView) activity.findViewById(R.id.protokoll_rv), row).findViewById(R.id.adapter_protokoll_ib_delete).performClick();
        tick();
    }

    protected static String hm(long time) {
        return DateUtil.getDateString(time, "HH:mm");
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Taps the item in the options menu of the screen's toolbar. */
    protected void clickMenu(Activity activity, int itemId) throws Exception {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        assertNotNull(toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        tick();
    }

    /** Taps the arrow of the screen's toolbar. */
    protected void clickUp(Activity activity) throws Exception {
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        find(toolbar, ImageButton.class).performClick();
        tick();
    }

    /** The first view of the type in the tree. */
    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first view of the type in the tree that shows the text. */
    protected static <V extends TextView> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
