/*
 * Runs as a started Android service that keeps one Bluetooth link, through BluetoothUtil, to a
 * device picked by name. Requests arrive as local EVENT_REQUEST broadcasts, and mRequestReceiver
 * turns each into data sent over the link. Parsed replies come back through newPackage, which
 * forwards them as events through bt_CCEVENTS and sometimes asks for the next step. The reply
 * flags, startExam, currentMode and request_records are written on one side and read on the other,
 * and by 3 s checks posted on mHandel. onCreate must run before onStartCommand, because it builds
 * the broadcast manager and the event helper that both use.
 */
package at.galvozo.galvozo.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.akexorcist.bluetotohspp.library.BluetoothState;

import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.util.bt.BT_CC_EVENTS;
import at.galvozo.galvozo.util.bt.BT_Request_Util;
import at.galvozo.galvozo.util.bt.BluetoothUtil;
import at.galvozo.galvozo.util.btpackage.DeleteInfoPackage;
import at.galvozo.galvozo.util.btpackage.DeleteProgressPackage;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.util.btpackage.ErrorPackage;
import at.galvozo.galvozo.util.btpackage.ExceedingHeartRatePackage;
import at.galvozo.galvozo.util.btpackage.FIFPackage;
import at.galvozo.galvozo.util.btpackage.FirmewarePackage;
import at.galvozo.galvozo.util.btpackage.HardwareConfigPackage;
import at.galvozo.galvozo.util.btpackage.HeartRatePackage;
import at.galvozo.galvozo.util.btpackage.PatientNamePackage;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;
import at.galvozo.galvozo.util.btpackage.StatusPackage;
import at.galvozo.galvozo.util.btpackage.SystemTimePackage;
import at.galvozo.galvozo.util.btpackage.UserConfigPackage;
import at.galvozo.galvozo.util.btpackage.response.SetMode;
import at.galvozo.galvozo.util.btpackage.response.SetMonitorTime;
import at.galvozo.galvozo.util.btpackage.response.SetPatientName;
import at.galvozo.galvozo.util.btpackage.response.SetSystemTime;

import timber.log.Timber;

public class CCService extends Service implements BluetoothUtil.OnNewPackageListener {

    /**
     * Sent by the keep-alive task as the monitoring time while the device is in monitor mode.
     */
    private static final int MONITORTIME = 300;
    /**
     * 4 * 60 * 1000 = 240000 ms, so the keep-alive repeats every four minutes while it is on.
     */
    private static final int KEEP_ALIVE_INTERVAL = 4 * 60 * 1000;
    /**
     * Counts firmware requests since the last firmware answer. When a 3 s check finds no answer and
     * the count has reached 4, the link is stopped and the count reset.
     */
    public int initRequestCount = 0;

    public static final int BT_CONNECTION_SUCCESSFULL = 0;

    /**
     * Mode codes sent with setMode and received in SetMode replies. MODE_CHECK is only the start
     * value of currentMode before any mode reply arrives.
     */
    public static final byte MODE_MONITOR = 0;
    public static final byte MODE_RECORD = 1;
    public static final byte MODE_KOMMUNIKATION = 2;
    public static final byte MODE_CHECK = -1;
    public static final byte MODE_SHUTDOWN = 3;

    /**
     * Each reply flag is cleared when its request is sent and set when the matching reply arrives
     * in newPackage. The 3 s check posted with the request asks again while the flag is still
     * false.
     */
    boolean gotfirstanswer = false;
    boolean gotSystemtime = false;
    boolean gotPatientName = false;
    /**
     * Set by a start-exam request and cleared when checkIfExamReady reports ready. While it is
     * true, name, time and mode replies drive the exam setup.
     */
    boolean startExam = false;

    /**
     * Changes only on a SetMode reply, so it holds the mode the device confirmed, not the one last
     * asked for.
     */
    byte currentMode = MODE_CHECK;

    /**
     * Armed by a record info request for index 0. An error code 2 or 3 then closes the list and
     * clears it.
     */
    boolean request_records = false;


    public static final int BT_CONNECTION_FAILED = 1;
    /**
     * Static, so the 3 s retry checks and the keep-alive task share one Handler. Anything posted
     * here outlives the request that posted it.
     */
    static Handler mHandel = new Handler();
    BluetoothUtil bluetoothUtil;
    /**
     * Event helper created in onCreate. Outgoing events and follow-up requests go through it.
     */
    BT_CC_EVENTS bt_CCEVENTS;
    String devicename;
    /**
     * Intent extra keys read by onStartCommand for the device name and the Examination.
     */
    public static final String KEY_DEVICE_NAME = "at.galvozo.galvozo.ui.BluetoothActivity.KEY_DEVICE_NAME";
    public static final String KEY_EXAMINATION = "at.galvozo.galvozo.ui.BluetoothActivity.KEY_EXAMINATION";

    LocalBroadcastManager localBroadcastManager;
    Examination examination;

    public CCService() {
        Timber.tag("CCService");
    }


    @Override
    public IBinder onBind(Intent intent) {
        Timber.i("onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, which Android passes when it restarts a sticky service, leaves both
        // fields as they were.
        if (intent != null) {
            devicename = intent.getStringExtra(KEY_DEVICE_NAME);
            examination = (Examination) intent.getSerializableExtra(KEY_EXAMINATION);
        }

        // A missing name becomes an empty string before it goes to BluetoothUtil.
        if (devicename == null || devicename.isEmpty()) {
            devicename = "";
        }

        // A missing name or examination is reported as no connection, yet the link setup below
        // still runs.
        if (devicename == null || devicename.isEmpty() || examination == null) {
            bt_CCEVENTS.connectionStatus(false);
        }


        Timber.i("onStartCommand %s", devicename);
        // A start command to the running service replaces its link and its receiver.
        if (bluetoothUtil != null) {
            bluetoothUtil.stopService();
            localBroadcastManager.unregisterReceiver(mRequestReceiver);
        }
        // The service is both the package listener and the owner. bt_CCEVENTS receives the link's
        // events.
        bluetoothUtil = new BluetoothUtil(this, devicename, this, bt_CCEVENTS);
        // The result is not used here. When Bluetooth is off, the call only emits the noBTenabled
        // and disconnected events.
        checkBluetooth();
        bluetoothUtil.startService();
        // The receiver is registered after the link has started, so requests arriving from here on
        // reach the new BluetoothUtil.
        localBroadcastManager.registerReceiver(mRequestReceiver, new IntentFilter(BT_CC_EVENTS.EVENT_REQUEST));

        // START_STICKY asks Android to recreate the service after it is killed and then call this
        // method with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("onCreate");
        // Both objects must exist before onStartCommand or onDestroy runs; Android ensures this by
        // calling onCreate first.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        bt_CCEVENTS = new BT_CC_EVENTS(localBroadcastManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy");
        localBroadcastManager.unregisterReceiver(mRequestReceiver);
        // Whatever ends the service, the keep-alive, the discovery and the link end with it.
        mHandel.removeCallbacks(keepAliveTask);
        removeIntentFilter();
        bluetoothUtil.stopService();
        // Listeners learn that the service has closed only after the link is already stopped.
        bt_CCEVENTS.sendServiceClose();
    }


    private void stopService() {
        Timber.i("stopService");
        // The ECG stop request goes out first, while the link is still up. stopSelf at the end
        // leads Android to call onDestroy.
        setECG(false);
        bt_CCEVENTS.connectionStatus(false);
        bluetoothUtil.stopService();
        removeIntentFilter();
        stopSelf();

    }

    public boolean checkBluetooth() {
        // Returns true when Bluetooth is on. Otherwise it emits noBTenabled and a disconnected
        // status, then returns false.
        boolean result = false;
        if (checkIfBTEnabled()) {
            result = true;
        } else {
            bt_CCEVENTS.noBTenabled();
            bt_CCEVENTS.connectionStatus(false);
        }
        return result;
    }

    @Override
    public void newPackage(Object cc_package) {

        // Matches by exact class with equals, so a subclass of a listed package type is only
        // logged by the last branch.
        Timber.i("Got Package with %s", cc_package.getClass());

        if (cc_package.getClass().equals(FirmewarePackage.class)) {
            // Stops the 3 s firmware retry from sending again, and an answer starts the count anew.
            gotfirstanswer = true;
            initRequestCount = 0;
            FirmewarePackage firmewarePackage = (FirmewarePackage) cc_package;
            Timber.i("Version %s, HWtype %s", firmewarePackage.getFirmwareVersion(), firmewarePackage.getHardwareType());
        } else if (cc_package.getClass().equals(HeartRatePackage.class)) {
            bt_CCEVENTS.sendHRPackage((HeartRatePackage) cc_package);
        } else if (cc_package.getClass().equals(ExceedingHeartRatePackage.class)) {
            bt_CCEVENTS.sendExceedingHRPackage((ExceedingHeartRatePackage) cc_package);
        } else if (cc_package.getClass().equals(ECGNewPackage.class)) {
            bt_CCEVENTS.sendECGPackage((ECGNewPackage) cc_package);
        } else if (cc_package.getClass().equals(SetSystemTime.class)) {
            // The device has confirmed the new time. Reading it back makes the SystemTimePackage
            // branch below set gotSystemtime and advance the exam check.
            Timber.i("system time set");
            //check clock
            bt_CCEVENTS.requestSystemtime();
        } else if (cc_package.getClass().equals(SystemTimePackage.class)) {
            gotSystemtime = true;
            Timber.i("got time %s", ((SystemTimePackage) cc_package).getDateString());
            checkIfExamReady();
        } else if (cc_package.getClass().equals(SetPatientName.class)) {
            // As with the time, the name is read back after the device confirms setting it, and
            // that reply sets gotPatientName.
            Timber.i("patient name set");
            bt_CCEVENTS.requestPatientName();
        } else if (cc_package.getClass().equals(PatientNamePackage.class)) {
            // The flag is set before checkIfExamReady runs, so the check sees this reply.
            gotPatientName = true;
            checkIfExamReady();
            Timber.i("got name %s", ((PatientNamePackage) cc_package).getPatientName());
        } else if (cc_package.getClass().equals(SetMode.class)) {
            SetMode setModePackage = (SetMode) cc_package;
            currentMode = setModePackage.mode;
            // Communication and monitor modes keep the link alive. Any other mode clears the
            // keep-alive flag.
            setKeepAlive(setModePackage.mode == MODE_KOMMUNIKATION || setModePackage.mode == MODE_MONITOR);
            bt_CCEVENTS.sendModeChanged(setModePackage.mode);
            Timber.i("got mode answer %s", setModePackage.mode);
            checkIfExamReady();
        } else if (cc_package.getClass().equals(RecordInfoPackage.class)) {
            // Each record info reply asks for the next index, so index 4 leads to a request for 5.
            // The walk stops when the device answers with an error instead.
            RecordInfoPackage recordInfoPackage = (RecordInfoPackage) cc_package;
            Timber.i("got record infp %s", recordInfoPackage.toString());
            bt_CCEVENTS.sendRecordsPackage(recordInfoPackage);
            // nächsten Eintrag abfragen
            bt_CCEVENTS.requestRecordInfo((short) (recordInfoPackage.index + 1));
        } else if (cc_package.getClass().equals(FIFPackage.class)) {
            // Each chunk reply is forwarded as download status and, unless isLast, the next chunk
            // is requested. A file therefore arrives one request per package.
            FIFPackage fifPackage = (FIFPackage) cc_package;
            Timber.i("got fif package  %s", fifPackage.toString());
            bt_CCEVENTS.sendDownLoadStatusPackage(fifPackage);
            // wenn noch nicht fertig, nächstes Paket
            if (!fifPackage.isLast()) {
                bt_CCEVENTS.requestFifFile(true);
            }
        } else if (cc_package.getClass().equals(SetMonitorTime.class)) {
            // The monitoring-time reply is only logged.
            SetMonitorTime setMonitorTime = (SetMonitorTime) cc_package;
            Timber.i("GOT MontorTime %s", setMonitorTime.toString());
        } else if (!cc_package.getClass().equals(StatusPackage.class)) {
            // StatusPackage replies skip this whole block and are neither forwarded nor logged.
            if (cc_package.getClass().equals(DeleteProgressPackage.class)) {
                Timber.i("GOT delte status %s", cc_package.toString());
                bt_CCEVENTS.sendDeleteStatus((DeleteProgressPackage) cc_package);
            } else if (cc_package.getClass().equals(DeleteInfoPackage.class)) {
                Timber.i("GOT delte info %s", cc_package.toString());
                bt_CCEVENTS.sendDeleteInfo((DeleteInfoPackage) cc_package);
            } else if (cc_package.getClass().equals(HardwareConfigPackage.class)) {
                Timber.i("GOT hardware info %s", cc_package.toString());
                bt_CCEVENTS.sendHardwareConfig((HardwareConfigPackage) cc_package);
            } else if (cc_package.getClass().equals(UserConfigPackage.class)) {
                Timber.i("GOT hardware info %s", cc_package.toString());
                bt_CCEVENTS.sendUserConfig((UserConfigPackage) cc_package);
            } else if (cc_package.getClass().equals(ErrorPackage.class)) {
                ErrorPackage errorPackage = (ErrorPackage) cc_package;
                Timber.e("GOT ERROR %s, %s, %s", cc_package.toString(), errorPackage.errorCode, request_records);
                // error codes 2 and 3 end the record list
                if (request_records && (errorPackage.errorCode == 2 || errorPackage.errorCode == 3)) {
                    // A RecordInfoPackage with index -1 tells listeners the list is complete.
                    // Clearing the flag keeps a later error 2 or 3 from sending a second marker.
                    bt_CCEVENTS.sendRecordsPackage(new RecordInfoPackage((short) -1));
                    request_records = false;
                }
            } else {
                // Any other package type is only logged.
                Timber.i(cc_package.getClass() + " // " + cc_package.toString());
            }
        }
    }

    private boolean checkIfBTEnabled() {
        return bluetoothUtil.isBluetoothEnabled();
    }


    private void startDiscover() {
        // found is cleared before each attempt, so a match from an earlier discovery does not
        // count.
        Timber.i("Start discover");
        found = false;
        // wenn schon verbunden nicht neu verbinden
        if (!bluetoothUtil.isConnected()) {

            // A paired device is reached by auto-connect without a scan; only an unpaired one
            // needs discovery.
            if (bluetoothUtil.checkIfDeviceIsPaired()) {
                bluetoothUtil.startAutoConnect();
            } else {

                // Receivers are registered before the scan starts, so no found-device broadcast is
                // missed.
                setIntentFilter();

                // ToDo: schneller pollen dass device schneller gefunden wird
                if (!bluetoothUtil.startDiscover()) {

                    //TODO: better error handling if failed
                    Timber.e("Discover failed");
                    bt_CCEVENTS.connectionStatus(false);
                }
            }
        }
    }


    public void sendMessages() {

    }

    /**
     * Set when discovery sees the device name, and read when discovery finishes to decide whether
     * to report failure.
     */
    boolean found;

    // The BroadcastReceiver that listens for discovered devices and
    // for the end of discovery
    private final BroadcastReceiver mDiscoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // device gefunden
                Timber.i("ACTION_FOUND %s, %s", device.getName(), device.getAddress());

                // wenn gerät in reichweite ist
                if (device.getName() != null && device.getName().equals(devicename) && device.getAddress() != null) {
                    // Discovery hat device gefunden
                    // connect


                    found = true;
                    // The address goes to startConnect as an intent extra under
                    // BluetoothState.EXTRA_DEVICE_ADDRESS.
                    Intent intent2 = new Intent();
                    intent2.putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, device.getAddress());

                    bluetoothUtil.startConnect(intent2);
                    // Unregistering and stopping discovery right after the first match keeps a
                    // second broadcast for the same name from starting another connect.
                    removeIntentFilter();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // nochmal probiern oder abbrechen?
                Timber.i("ACTION_DISCOVERY_FINISHED");

                removeIntentFilter();
                // Failure is reported only when nothing matched and the device is not paired. For
                // a paired device, the outcome is left to the connect attempt.
                if (!found) {
                    if (!bluetoothUtil.checkIfDeviceIsPaired()) {
                        bt_CCEVENTS.connectionStatus(false);
                    }
                }
            }
        }
    };

    private void setIntentFilter() {
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Both actions go to the same receiver, which removeIntentFilter later unregisters in one
        // call.
        registerReceiver(mDiscoverReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mDiscoverReceiver, filter);
    }

    private void removeIntentFilter() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Ignoring it lets this run after a match, at discovery end, from stopService and onDestroy.
        try {
            unregisterReceiver(mDiscoverReceiver);
        } catch (IllegalArgumentException exc) {
            // ignore
        }
        // Discovery is stopped even when the receiver was already unregistered.
        bluetoothUtil.stopDiscover();
    }


    private BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BT_CC_EVENTS.EVENT_REQUEST)) {

                // The int code picks the action, and a missing code reads as -1, which matches no
                // case. Each request carries its value in KEY_REQUEST_INFO, with a type that
                // depends on the request.
                int requ = intent.getIntExtra(BT_CC_EVENTS.KEY_REQUEST, -1);

                switch (requ) {

                    // check bluetooth
                    case BT_CC_EVENTS.REQ_CheckBTEnabled:
                        // The result is dropped; the events emitted when Bluetooth is off serve as
                        // the reply.
                        checkBluetooth();
                        break;

                    //requests

                    // search device
                    case BT_CC_EVENTS.REQ_DISCOVER:
                        startDiscover();
                        break;
                    // stop service
                    case BT_CC_EVENTS.REQ_STOP:
                        stopService();
                        break;

                    // get firmware
                    case BT_CC_EVENTS.REQ_Firmware:
                        // Each request posts its own 3 s check. The flag is cleared before
                        // sending, so the check passes only on a firmware reply that arrives after
                        // this request.
                        initRequestCount++;

                        Timber.i("requestFirmware %s", initRequestCount);
                        gotfirstanswer = false;
                        bluetoothUtil.senData(BT_Request_Util.FIRMWARE_REQUEST);
                        mHandel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!gotfirstanswer) {
                                    if (initRequestCount < 4) {
                                        bt_CCEVENTS.requestFirmware();
                                    } else {
                                        // noch nix emfangen, abbruch, gerät wirder nicvht passen
                                        bluetoothUtil.stopService(true);
                                        initRequestCount = 0;
                                    }
                                }
                            }
                        }, 3000);
                        break;

                    // set system time
                    case BT_CC_EVENTS.REQ_SET_SYSTEMTIME:
                        Timber.i("request set systemtime");

                        // The device's SetSystemTime reply triggers the read-back in newPackage.
                        bluetoothUtil.senData(BT_Request_Util.setSystemTime());
                        break;
                    // get system time
                    case BT_CC_EVENTS.REQ_SYSTEMTIME:
                        Timber.i("request get systemtime");

                        //todo: message nur senden wenn verbindung OK
                        gotSystemtime = false;
                        // Because gotSystemtime was just cleared, the 3 s check passes only on a
                        // reply to this request. Unlike the firmware check, it keeps no count and
                        // asks again whenever no SystemTimePackage has arrived.
                        bluetoothUtil.senData(BT_Request_Util.SYSTEMTIME_REQUEST);
                        // nach 3 sec noch mal
                        mHandel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!gotSystemtime) {
                                    bt_CCEVENTS.requestSystemtime();
                                }
                            }
                        }, 3000);
                        break;

                    // set patient name
                    case BT_CC_EVENTS.REQ_SET_PATIENT_NAME:
                        Timber.i("request set patient name");
                        String patientname = intent.getStringExtra(BT_CC_EVENTS.KEY_REQUEST_INFO);
                        // A missing or empty name sends nothing.
                        if (patientname != null && !patientname.isEmpty()) {
                            bluetoothUtil.senData(BT_Request_Util.setPatientName(patientname));
                        }
                        break;

                    // get patient name
                    case BT_CC_EVENTS.REQ_PATIENT_NAME:
                        Timber.i("request get patient name");

                        //todo: message nur senden wenn verbindung OK
                        gotPatientName = false;

                        // Uses the same 3 s recheck as the system time, keyed on gotPatientName
                        // and with no count.
                        bluetoothUtil.senData(BT_Request_Util.PATIENTNAME_REQUEST);
                        // nach 3 sec noch mal
                        mHandel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!gotPatientName) {
                                    bt_CCEVENTS.requestPatientName();
                                }
                            }
                        }, 3000);
                        break;

                    // set monitor time
                    case BT_CC_EVENTS.REQ_SET_MONITORING_TIME:

                        // A missing extra gives -1 and sends nothing; 0 and above are sent.
                        int monitortime = intent.getIntExtra(BT_CC_EVENTS.KEY_REQUEST_INFO, -1);

                        Timber.i("equest set patient name\" %s", monitortime);
                        if (monitortime > -1) {
                            bluetoothUtil.senData(BT_Request_Util.setMonitoTime(monitortime));
                        }
                        break;

                    // set mode
                    case BT_CC_EVENTS.REQ_SET_MODE:
                        // 0x10 is only the missing-value default and matches no MODE_ constant.
                        // Any other byte received, including MODE_CHECK (-1), is sent.
                        byte mode = intent.getByteExtra(BT_CC_EVENTS.KEY_REQUEST_INFO, (byte) 0x10);
                        if (mode != 0x10) {
                            bluetoothUtil.senData(BT_Request_Util.setMode(mode));
                        }
                        break;

                    // get record info
                    case BT_CC_EVENTS.REQ_GET_RECORDS_INFO:
                        // Index 0 starts a listing and arms request_records; a negative or missing
                        // index sends nothing. For example, 0 sends getRecordInfo(0), and each
                        // reply then asks for 1, 2 and so on in newPackage.
                        short index = intent.getShortExtra(BT_CC_EVENTS.KEY_REQUEST_INFO, (short) -1);
                        Timber.i("Request Record info %s", index);
                        if (index == 0) {
                            request_records = true;
                        }
                        if (index > -1) {
                            bluetoothUtil.senData(BT_Request_Util.getRecordInfo(index));
                        }
                        break;

                    // get fif file
                    case BT_CC_EVENTS.REQ_GET_FIF_FILE:
                        // The bound is -3, so a missing extra (-1) and -2 are sent, as well as 0
                        // and up. Only -3 and below are dropped.
                        short indexFile = intent.getShortExtra(BT_CC_EVENTS.KEY_REQUEST_INFO, (short) -1);
                        Timber.i("ß %s", indexFile);
                        if (indexFile > -3) {
                            bluetoothUtil.senData(BT_Request_Util.getFifFile(indexFile, true));
                        }
                        break;

                    // start exam
                    case BT_CC_EVENTS.REQ_STARTEXAM:
                        // A non-empty name sets startExam and asks to set the name. The
                        // SetPatientName reply, the name read-back and checkIfExamReady then carry
                        // the setup on. An empty name leaves startExam unchanged.
                        String patientnameStart = intent.getStringExtra(BT_CC_EVENTS.KEY_REQUEST_INFO);
                        if (patientnameStart != null && !patientnameStart.isEmpty()) {
                            startExam = true;
                            bt_CCEVENTS.setPatientName(patientnameStart);
                        }
                        break;

                    // delete records
                    case BT_CC_EVENTS.REQ_DELETERECORDS:
                        Timber.i("delete Records ");
                        bluetoothUtil.senData(BT_Request_Util.DELETE_RECORDS);
                        break;

                    // delete records info
                    case BT_CC_EVENTS.REQ_DELETERECORDS_INFO:
                        Timber.i("delete Records info");
                        bluetoothUtil.senData(BT_Request_Util.DELETE_RECORDS_INFO);
                        break;

                    // get hardware config
                    case BT_CC_EVENTS.REQ_HARDWARE_CONFIG:
                        Timber.i("get hardware config");
                        bluetoothUtil.senData(BT_Request_Util.HARDWARE_CONFIG);
                        break;

                    // get user config
                    case BT_CC_EVENTS.REQ_USER_CONFIG:
                        Timber.i("get user config");
                        bluetoothUtil.senData(BT_Request_Util.USER_CONFIG);
                        break;

                    // set ecg
                    case BT_CC_EVENTS.REQ_ECG:
                        // A missing extra reads as false and sends the ECG stop request.
                        boolean showecg = intent.getBooleanExtra(BT_CC_EVENTS.KEY_REQUEST_INFO, false);
                        Timber.i("set ecg");
                        setECG(showecg);
                        break;

                }

            }
        }
    };


    public void setECG(boolean start) {
        bluetoothUtil.senData(start ? BT_Request_Util.ECG_START_REQUEST : BT_Request_Util.ECG_STOP_REQUEST);
    }

    //todo: sobald mind eine stunde kein hearrate package und bluetooth commuiation empfangen wurde, disconnect senden
    // todo: damit restevice eine neue instanz erzeugen kann
    // todo: device reconnect

    public void setKeepAlive(boolean keepAlive) {
        // The running task reads this flag before rescheduling. Setting it to false removes
        // nothing, so a pending run still happens once and is then not reposted.
        this.keepAlive = keepAlive;
        if (keepAlive) {
            // One keep-alive chain at a time: a pending one is replaced.
            mHandel.removeCallbacks(keepAliveTask);
            // Posting with no delay sends the first keep-alive at once; the task then repeats
            // every 240000 ms.
            mHandel.post(keepAliveTask);
        }
    }

    boolean keepAlive;

    Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // In monitor mode it renews the monitoring time with MONITORTIME. In any other mode it
            // asks for the firmware.
            Timber.i("---SEND KEEP ALIVE %s", currentMode == MODE_MONITOR);
            // je nach modus ein anderer request
            if (currentMode == MODE_MONITOR) {
                bt_CCEVENTS.setMonitoringTime(MONITORTIME);
            } else {
                bt_CCEVENTS.requestFirmware();
            }

            // nochmal wenn bestehende verbindung
            if (keepAlive) {
                mHandel.postDelayed(this, KEEP_ALIVE_INTERVAL);
            }
        }
    };



    /**
     * Runs only after start exam was requested, and is called again by each answer. For example,
     * with the name confirmed but no time yet it sets the time. Once the time is also confirmed it
     * sets record mode. When record mode is confirmed it reports ready and ends the chain.
     */
    public void checkIfExamReady(){
        if(startExam){
            Timber.i("checkIfExamReady %s, %s, %s", gotPatientName, gotSystemtime, currentMode);

            // currentMode changes only on a SetMode reply, so this branch needs the device to
            // confirm record mode, not just the request for it.
            if(currentMode == MODE_RECORD && gotSystemtime && gotPatientName){

                // The chain is done; later mode, name or time answers no longer run it.
                startExam = false;
                bt_CCEVENTS.sendExamReady(true);

            } else if (gotSystemtime && gotPatientName) {
                // record modus setzen
                bt_CCEVENTS.setMode(MODE_RECORD);
            } else if(gotPatientName){
                // systemzeit setzen
                bt_CCEVENTS.setSystemTime();
            } else {
                // noch nicht bereit
                bt_CCEVENTS.sendExamReady(false);
            }
        }
    }

}
