/*
 * Connects an activity to a Bluetooth device service and turns the service's local broadcasts into
 * optional listener callbacks for subclasses. onCreate reads the device name and builds the event
 * sender, onStart registers two receivers and starts the service, and onStop stops the service
 * (when stopService allows) and unregisters the receivers. Incoming broadcasts carry packages
 * under extra keys; heart-rate and ECG packages go to helper objects created by
 * setHeartRateListener and setECG, and the rest go to whichever listeners were set. Entering
 * config or record mode starts a repeating firmware request on the shared handler until the mode
 * flag is cleared.
 */
package at.galvozo.galvozo.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.bt.BT_CC_EVENTS;
import at.galvozo.galvozo.util.bt.BT_Service_Manager;
import at.galvozo.galvozo.util.btpackage.DeleteInfoPackage;
import at.galvozo.galvozo.util.btpackage.DeleteProgressPackage;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.util.btpackage.ExceedingHeartRatePackage;
import at.galvozo.galvozo.util.btpackage.FIFPackage;
import at.galvozo.galvozo.util.btpackage.HardwareConfigPackage;
import at.galvozo.galvozo.util.btpackage.HeartRatePackage;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;
import at.galvozo.galvozo.util.btpackage.UserConfigPackage;
import at.galvozo.galvozo.util.ecg.ECGUtil;
import at.galvozo.galvozo.util.ecg.HeartRateUtil;
import at.galvozo.galvozo.view.ECGChart;

import timber.log.Timber;

/**
 * This Activity starts the bluetooth service with service manager.
 * Also there are all events from available in {@link BT_CC_EVENTS}
 * <p>
 * advantages:
 * - extending classes could work directly with {@link ECGUtil} and {@link HeartRateUtil}
 * <p>
 * StopService is a member variable for the extended class. While stopService is false the BT will not be stopped.
 */
public class BluetoothActivity extends BasicActivity {

    /**
     * Intent extra key read in onCreate to pick which device the service should connect to.
     */
    private static final String KEY_DEVICE_NAME = "at.galvozo.galvozo.ui.BluetoothActivity.KEY_DEVICE_NAME";
    /**
     * 1000 * 60 * 4 = 240000 ms, so the mode-keeping poll fires every four minutes.
     */
    private static final int POLL_INTERVAL = 1000 * 60 * 4; //in milliseconds

    /**
     * Sends commands (firmware request, mode change, reconnect) to the service over the local
     * broadcast manager; created in onCreate, so it is null before then.
     */
    BT_CC_EVENTS bt_cc_events;

    // Heart rate and ECG utils:
    HeartRateUtil heartRateUtil;
    ECGUtil ecgUtil;

    // Broadcast Events:
    OnModeChangedListener onModeChangedListener;
    OnHardwareInfoListener onHardwareInfoListener;
    OnUserConfigListener onUserConfigListener;
    OnExamReadyListener onExamReadyListener;
    OnDeleteProgressListener onDeleteProgressListener;
    OnDeleteInfoListener onDeleteInfo;
    OnNewRecordInfoListener onNewRecordInfoListener;
    OnServiceClosedListener onServiceClosedListener;
    OnFiFStatusListener onFiFStatusListener;
    OnConnectionListern onConnectionListern;
    OnECGPackageListener onECGPackageListener;

    /**
     * Set true when startService reports success and afterwards mirrors the last connection
     * broadcast; stopBT resets it.
     */
    boolean connected;

    protected boolean stopService = true;

    String devicename;
    /**
     * Checked by the poll runnable to decide whether to reschedule itself; clearing it ends the
     * poll chain after at most one more run.
     */
    boolean isConfigMode = false;

    /**
     * Shared by both mode setters and the poll; onStop and the mode setters clear all its pending
     * callbacks at once.
     */
    Handler handler = new Handler();
    /**
     * Passed to every service start; nothing in this class assigns it, so it stays null unless a
     * subclass sets it.
     */
    Examination examination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        devicename = getIntent().getStringExtra(KEY_DEVICE_NAME);
        // A missing extra and an empty name both end up as an empty string, so devicename is not
        // null after onCreate.
        if (devicename == null || devicename.isEmpty()) {
            devicename = "";
        }
        bt_cc_events = new BT_CC_EVENTS(LocalBroadcastManager.getInstance(this));
        connected = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are registered before the service start so that broadcasts sent once the
        // service runs can reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectonReceiver,
                new IntentFilter(BT_CC_EVENTS.EVENT_CONNECTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(mPackageReceiver,
                new IntentFilter(BT_CC_EVENTS.EVENT_PACKAGE));
        // Only a successful start marks the activity connected and asks for the firmware; on
        // failure connected stays false until a connection broadcast says otherwise.
        if (BT_Service_Manager.startService(this, devicename, examination)) {
            connected = true;
            bt_cc_events.requestFirmware();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When a subclass sets stopService to false the Bluetooth service outlives this activity,
        // but the receivers below are still unregistered.
        if (stopService) {
            stopBT();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectonReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPackageReceiver);
        // Drops any pending poll so firmware requests do not keep firing while the activity is
        // stopped.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets local state even when stopService is false: config mode off, disconnected, ECG helper
     * stopped; only the service shutdown itself depends on the flag.
     */
    protected void stopBT() {
        isConfigMode = false;
        connected = false;
        // Passing null stops the current ECG helper's updates and discards it.
        setECG(null);
        if (stopService) {
            BT_Service_Manager.stopService(bt_cc_events);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver mConnectonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles two independent extras; one intent may update the connection state and also
            // ask to enable Bluetooth.
            if (intent.getAction().equals(BT_CC_EVENTS.EVENT_CONNECTION)) {// Event for connection
                if (intent.hasExtra(BT_CC_EVENTS.KEY_CONNECTION)) {
                    // A missing or non-boolean value reads as false, so the activity treats it as
                    // disconnected.
                    connected = intent.getBooleanExtra(BT_CC_EVENTS.KEY_CONNECTION, false);
                    Timber.i("mConnectonReceiver %s", connected);

                    if (onConnectionListern != null) {
                        onConnectionListern.connectionStatus(connected);
                    }
                    // Every reconnect triggers a fresh firmware request, the same one onStart
                    // sends after a successful start.
                    if (connected) {
                        bt_cc_events.requestFirmware();
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_NO_BT_ENABLED)) {
                    Intent enableBtintent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Opens the system prompt to turn Bluetooth on; 385 is the request code the
                    // result comes back with.
                    startActivityForResult(enableBtintent, 385);
                }
            }
        }
    };

    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is checked separately in this fixed order, so one broadcast can deliver
            // several packages and fire several listeners.
            if (intent.getAction().equals(BT_CC_EVENTS.EVENT_PACKAGE)) {
                // Heart-rate data is dropped when no heart-rate listener has been set, since
                // heartRateUtil is only created by setHeartRateListener.
                if (intent.hasExtra(BT_CC_EVENTS.KEY_PACKAGE_HR) && heartRateUtil != null) {
                    heartRateUtil.setNewPackage((HeartRatePackage) intent.getParcelableExtra(BT_CC_EVENTS.KEY_PACKAGE_HR));
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_PACKAGE_EXCEEDINGHR) && heartRateUtil != null) {
                    heartRateUtil.setExceedingHeartRatePackage((ExceedingHeartRatePackage) intent.getParcelableExtra(BT_CC_EVENTS.KEY_PACKAGE_EXCEEDINGHR));
                }
                // The ECG listener is only called when an ECG chart is set; without ecgUtil the
                // package is not forwarded to onECGPackageListener either.
                if (intent.hasExtra(BT_CC_EVENTS.KEY_PACKAGE_ECG) && ecgUtil != null) {
                    ECGNewPackage ecgPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_PACKAGE_ECG);
                    ecgUtil.newECGPackage(ecgPackage);

                    if (onECGPackageListener != null) {
                        onECGPackageListener.newECGPackage(ecgPackage);
                    }
                }

                if (intent.hasExtra(BT_CC_EVENTS.KEY_MODE_CHANGED)) {
                    // 0xAA is the default returned when the extra cannot be read, so a mode byte
                    // equal to 0xAA is treated as missing and not forwarded.
                    byte mode = intent.getByteExtra(BT_CC_EVENTS.KEY_MODE_CHANGED, (byte) 0xAA);
                    if (mode != (byte) 0xAA && onModeChangedListener != null) {   // check if default value
                        onModeChangedListener.newMode(mode);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_EXAM_READY)) {
                    // The extra's boolean is passed on as is; a value that cannot be read arrives
                    // as false.
                    boolean ready = intent.getBooleanExtra(BT_CC_EVENTS.KEY_EXAM_READY, false);
                    if (onExamReadyListener != null) {
                        onExamReadyListener.onExamReady(ready);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_SERVICE_CLOSED) && onServiceClosedListener != null) {
                    onServiceClosedListener.serviceClosed();
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_PACKAGE_RECORD)) {
                    RecordInfoPackage recordInfoPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_PACKAGE_RECORD);
                    Timber.i("Got records %s", recordInfoPackage);
                    // The package is logged first, so a null package still shows up in the log
                    // even though no listener is called.
                    if (recordInfoPackage != null && onNewRecordInfoListener != null) {
                        onNewRecordInfoListener.newRecordInfo(recordInfoPackage);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_DELETE_INFO)) {
                    DeleteInfoPackage deleteInfoPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_DELETE_INFO);
                    if (deleteInfoPackage != null && onDeleteInfo != null) {
                        onDeleteInfo.deleteAble(deleteInfoPackage);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_DELETE_PROGRESS)) {
                    DeleteProgressPackage deleteProgressPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_DELETE_PROGRESS);
                    if (deleteProgressPackage != null && onDeleteProgressListener != null) {
                        onDeleteProgressListener.deleteStatus(deleteProgressPackage);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_HARDWARE_INFO)) {
                    HardwareConfigPackage hardwareConfigPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_HARDWARE_INFO);
                    if (hardwareConfigPackage != null && onHardwareInfoListener != null) {
                        onHardwareInfoListener.hardwareInfo(hardwareConfigPackage);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_USER_CONFIG)) {
                    UserConfigPackage userConfigPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_USER_CONFIG);
                    if (userConfigPackage != null && onUserConfigListener != null) {
                        onUserConfigListener.userConfig(userConfigPackage);
                    }
                }
                if (intent.hasExtra(BT_CC_EVENTS.KEY_PACKAGE_FIF)) {
                    Timber.i("Got new fif package");
                    FIFPackage fifPackage = intent.getParcelableExtra(BT_CC_EVENTS.KEY_PACKAGE_FIF);
                    // Unlike the other package branches, the value is passed on without a null
                    // check, so the listener receives whatever was read.
                    if (onFiFStatusListener != null) {
                        onFiFStatusListener.newFiFStatus(fifPackage);
                    }
                }
            }
        }
    };


    public boolean isConnected() {
        return connected;
    }

    /**
     * Each non-null listener gets a fresh HeartRateUtil, so any state held by the previous one is
     * discarded; null switches heart-rate handling off.
     */
    public void setHeartRateListener(HeartRateUtil.HeartRateListener heartRateListener) {
        if (heartRateListener != null) {
            heartRateUtil = new HeartRateUtil();
            heartRateUtil.setHeartRateListener(heartRateListener);
        } else {
            heartRateUtil = null;
        }
    }

    /**
     * A non-null chart replaces the helper with a new ECGUtil bound to it; null stops updates of
     * the current helper before dropping it.
     */
    public void setECG(ECGChart ecgChart) {
        if (ecgChart != null) {
            ecgUtil = new ECGUtil(ecgChart);
        } else {
            if (ecgUtil != null) {
                ecgUtil.stopUpdate();
            }
            ecgUtil = null;
        }
    }

    public void setOnFiFStatusListener(OnFiFStatusListener onFiFStatusListener) {
        this.onFiFStatusListener = onFiFStatusListener;
    }

    public void setOnNewRecordInfoListener(OnNewRecordInfoListener onNewRecordInfoListener) {
        this.onNewRecordInfoListener = onNewRecordInfoListener;
    }

    public void setOnConnectionListern(OnConnectionListern onConnectionListern) {
        this.onConnectionListern = onConnectionListern;
    }

    public void setOnModeChangedListener(OnModeChangedListener onModeChangedListener) {
        this.onModeChangedListener = onModeChangedListener;
    }

    public void setOnExamReadyListener(OnExamReadyListener onExamReadyListener) {
        this.onExamReadyListener = onExamReadyListener;
    }

    public void setOnServiceClosedListener(OnServiceClosedListener onServiceClosedListener) {
        this.onServiceClosedListener = onServiceClosedListener;
    }

    public void setOnDeleteInfo(OnDeleteInfoListener onDeleteInfo) {
        this.onDeleteInfo = onDeleteInfo;
    }

    public void setOnDeleteProgressListener(OnDeleteProgressListener onDeleteProgressListener) {
        this.onDeleteProgressListener = onDeleteProgressListener;
    }

    public void setOnHardwareInfoListener(OnHardwareInfoListener onHardwareInfoListener) {
        this.onHardwareInfoListener = onHardwareInfoListener;
    }

    public void setOnUserConfigListener(OnUserConfigListener onUserConfigListener) {
        this.onUserConfigListener = onUserConfigListener;
    }

    public void setOnECGPackageListener(OnECGPackageListener onECGPackageListener) {
        this.onECGPackageListener = onECGPackageListener;
    }

    /**
     * Starts the service again (its result is ignored and connected is not changed here) and then
     * asks it to reconnect to the stored device.
     */
    public void reconnect() {
        BT_Service_Manager.startService(this, devicename, examination);
        bt_cc_events.requestReconnect();
    }

    /**
     * Stores the new name and requests a reconnect without starting the service, unlike the
     * no-argument version.
     */
    public void reconnect(String devicename) {
        this.devicename = devicename;
        bt_cc_events.requestReconnect();
    }

    public String getDevicename() {
        // Guards against a null name set through setDevicename.
        return devicename != null ? devicename : "";
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    /**
     * true switches the device to communication mode and starts the four-minute firmware poll;
     * false stops the poll and clears every pending handler callback.
     */
    public void setIntoConfigMode(boolean configMode) {
        isConfigMode = configMode;

        if (configMode) {
            bt_cc_events.setMode(CCService.MODE_KOMMUNIKATION);// Set into Config Mode

            handler.postDelayed(PollToStayInConfigMode, POLL_INTERVAL);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same flow as setIntoConfigMode but switches to record mode; both share isConfigMode and the
     * poll, so either setter with false ends the poll started by the other.
     */
    public void setIntoRecord(boolean configMode) {
        isConfigMode = configMode;

        if (configMode) {
            bt_cc_events.setMode(CCService.MODE_RECORD);// Set to record mode

            handler.postDelayed(PollToStayInConfigMode, POLL_INTERVAL);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Example: entering config mode at minute 0 sends firmware requests at minutes 4, 8, 12 and so
     * on until isConfigMode is false or the handler is cleared.
     */
    Runnable PollToStayInConfigMode = new Runnable() {
        @Override
        public void run() {
            // The request is sent before the flag check, so one request still goes out on the run
            // that follows clearing the flag if the callback was not removed.
            bt_cc_events.requestFirmware();
            if (isConfigMode) {
                handler.postDelayed(PollToStayInConfigMode, POLL_INTERVAL);
            }
        }
    };

    //region Interfaces

    public interface OnModeChangedListener {
        /**
         * Receives the mode byte from the service; never called with 0xAA.
         */
        void newMode(byte mode);
    }

    public interface OnECGPackageListener {
        void newECGPackage(ECGNewPackage ecgNewPackage);
    }

    public interface OnExamReadyListener {
        /**
         * The flag comes straight from the exam-ready extra, defaulting to false.
         */
        void onExamReady(boolean b);
    }

    public interface OnServiceClosedListener {
        void serviceClosed();
    }

    public interface OnConnectionListern {
        /**
         * Called on every connection broadcast, for both connects and disconnects, before any
         * firmware request.
         */
        void connectionStatus(boolean connected);
    }

    public interface OnNewRecordInfoListener {
        void newRecordInfo(RecordInfoPackage recordInfoPackage);
    }

    public interface OnDeleteInfoListener {
        void deleteAble(DeleteInfoPackage deleteInfoPackage);
    }

    public interface OnDeleteProgressListener {
        void deleteStatus(DeleteProgressPackage deleteProgressPackage);
    }

    public interface OnHardwareInfoListener {
        void hardwareInfo(HardwareConfigPackage hardwareConfigPackage);
    }

    public interface OnUserConfigListener {
        void userConfig(UserConfigPackage userConfigPackage);
    }

    public interface OnFiFStatusListener {
        /**
         * May receive null, as the FIF branch does not check the package.
         */
        void newFiFStatus(FIFPackage fifPackage);
    }
    //endregion Interfaces
}
