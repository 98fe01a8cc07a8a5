/*
 * Carries commands and results between the UI and the Bluetooth service as in-process local
 * broadcasts over three actions: EVENT_CONNECTION for connection status, EVENT_REQUEST for
 * commands, EVENT_PACKAGE for data coming back. Each public request method maps to one REQ_ code
 * and goes through a private sendRequest overload, which puts the code under KEY_REQUEST and any
 * argument under KEY_REQUEST_INFO. Each result method puts one package or value under a single
 * extra. Every message ends in sendMessage on the shared LocalBroadcastManager.
 */
package at.galvozo.galvozo.util.bt;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import at.galvozo.galvozo.util.btpackage.DeleteInfoPackage;
import at.galvozo.galvozo.util.btpackage.DeleteProgressPackage;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.util.btpackage.ExceedingHeartRatePackage;
import at.galvozo.galvozo.util.btpackage.FIFPackage;
import at.galvozo.galvozo.util.btpackage.HardwareConfigPackage;
import at.galvozo.galvozo.util.btpackage.HeartRatePackage;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;
import at.galvozo.galvozo.util.btpackage.UserConfigPackage;

import timber.log.Timber;

/**
 * Class to send all communication command events between the ui and the bluetooth service
 * as local broadcasts
 *
 * Send broadcast quick access
 * {@link BT_CC_EVENTS#sendRequest(int)} ; {@link BT_CC_EVENTS#sendRequest(int, byte)}
 * {@link BT_CC_EVENTS#sendRequest(int, short)} ; {@link BT_CC_EVENTS#sendRequest(int, int)}
 * {@link BT_CC_EVENTS#sendRequest(int, boolean)} ; {@link BT_CC_EVENTS#sendRequest(int, String)}
 */
public class BT_CC_EVENTS {

    //EVENT KEYS
    private static final String PREFIX_KEY = "at.galvozo.galvozo.util.bt.BT_Local_Transmitter";
    //EVENT for connection status
    public static final String EVENT_CONNECTION = PREFIX_KEY + "EVENT_CONNECTION";
    /**
     * Boolean set by connectionStatus. A noBTenabled event carries KEY_NO_BT_ENABLED instead, so
     * the two kinds of connection event differ by which key is present.
     */
    public static final String KEY_CONNECTION = PREFIX_KEY + "CONNECTION_SUCCESS";
    public static final String KEY_NO_BT_ENABLED = PREFIX_KEY + "KEY_NO_BT_ENABLED";

    //EVENT for broadcast data
    public static final String EVENT_PACKAGE = PREFIX_KEY + "EVENT_PACKAGE";
    /**
     * Its string equals KEY_REQUEST's; sendHRPackage puts the heart rate package under KEY_REQUEST
     * on EVENT_PACKAGE, so both names reach the same extra.
     */
    public static final String KEY_PACKAGE_HR = PREFIX_KEY + "KEY_REQUEST";
    public static final String KEY_PACKAGE_FIF = PREFIX_KEY + "KEY_PACKAGE_FIF";
    public static final String KEY_PACKAGE_RECORD = PREFIX_KEY + "KEY_PACKAGE_RECORD";
    public static final String KEY_MODE_CHANGED = PREFIX_KEY + "KEY_MODE_CHANGED";
    public static final String KEY_EXAM_READY = PREFIX_KEY + "KEY_EXAM_READY";
    public static final String KEY_PACKAGE_EXCEEDINGHR = PREFIX_KEY + "KEY_PACKAGE_EXCEEDINGHR";
    public static final String KEY_PACKAGE_ECG = PREFIX_KEY + "KEY_PACKAGE_ECG";
    public static final String KEY_DELETE_INFO = PREFIX_KEY + "KEY_DELETE_INFO";
    public static final String KEY_DELETE_PROGRESS = PREFIX_KEY + "KEY_DELETE_PROGRESS";
    public static final String KEY_HARDWARE_INFO = PREFIX_KEY + "KEY_HARDWARE_INFO";
    public static final String KEY_USER_CONFIG = PREFIX_KEY + "KEY_USER_CONFIG";
    /**
     * Set to true by sendServiceClose; no package goes with it.
     */
    public static final String KEY_SERVICE_CLOSED = PREFIX_KEY + "KEY_SERVICE_CLOSED";

    //EVENT for request data (Command)
    public static final String EVENT_REQUEST = PREFIX_KEY + "EVENT_REQUEST";
    /**
     * Int extra holding one of the REQ_ codes.
     */
    public static final String KEY_REQUEST = PREFIX_KEY + "KEY_REQUEST";
    /**
     * The argument's stored type depends on the overload used, so the receiver must read it with
     * the matching getter, such as getByteExtra for setMode or getIntExtra for setMonitoringTime;
     * a mismatched getter returns its default.
     */
    public static final String KEY_REQUEST_INFO = PREFIX_KEY + "KEY_REQUEST_INFO";

    //REQUEST CONSTANTS
    public static final int REQ_DISCOVER = 1;
    /**
     * Codes 1 to 18 are each distinct, since the receiver of EVENT_REQUEST tells requests apart by
     * this int alone.
     */
    public static final int REQ_STOP = 2;
    public static final int REQ_CheckBTEnabled = 3;
    public static final int REQ_Firmware = 4;
    public static final int REQ_SET_SYSTEMTIME = 5;
    public static final int REQ_SYSTEMTIME = 6;
    public static final int REQ_SET_PATIENT_NAME = 7;
    public static final int REQ_PATIENT_NAME = 8;
    public static final int REQ_SET_MONITORING_TIME = 9;
    public static final int REQ_SET_MODE = 10;
    public static final int REQ_GET_RECORDS_INFO = 11;
    public static final int REQ_GET_FIF_FILE = 12;
    public static final int REQ_STARTEXAM = 13;
    public static final int REQ_DELETERECORDS = 14;
    public static final int REQ_DELETERECORDS_INFO = 15;
    public static final int REQ_HARDWARE_CONFIG = 16;
    public static final int REQ_USER_CONFIG = 17;
    public static final int REQ_ECG = 18;

    /**
     * Set once in the constructor and used for every broadcast; the class keeps no other state.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Class that represents the instance to communicate between ui and BT Service
     * @param localBroadcastManager
     */
    public BT_CC_EVENTS(LocalBroadcastManager localBroadcastManager){
        this.localBroadcastManager = localBroadcastManager;
    }

    /**
     * send a broadcast with the result of the connection
     * @param success connection success ?
     */
    public void connectionStatus(boolean success){
        Intent intentConnection = new Intent(EVENT_CONNECTION);
        intentConnection.putExtra(KEY_CONNECTION, success);
        sendMessage(intentConnection);
    }

    /**
     * sends a connection broadcast telling that bluetooth is not enabled
     */
    public void noBTenabled(){
        Intent intentConnection = new Intent(EVENT_CONNECTION);
        // Puts false under KEY_NO_BT_ENABLED and adds no KEY_CONNECTION extra.
        intentConnection.putExtra(KEY_NO_BT_ENABLED, false);
        sendMessage(intentConnection);
    }

    public void requestReconnect(){
        // Reconnecting sends the same discover code as a fresh search.
        sendRequest(REQ_DISCOVER);
    }

    public void requestStop(){
        sendRequest(REQ_STOP);
    }

    public void requestCheckBT(){
        sendRequest(REQ_CheckBTEnabled);
    }

    public void requestFirmware(){
        sendRequest(REQ_Firmware);
    }

    public void requestSystemtime(){
        sendRequest(REQ_SYSTEMTIME);
    }

    public void setSystemTime(){
        sendRequest(REQ_SET_SYSTEMTIME);
    }

    public void requestPatientName(){
        sendRequest(REQ_PATIENT_NAME);
    }

    public void requestRecordInfo(short index){
        // The index travels as a short.
        sendRequest(REQ_GET_RECORDS_INFO, index);
    }

    public void setECG(boolean show){sendRequest(REQ_ECG, show);}

    public void requestFifFile(short index){
        sendRequest(REQ_GET_FIF_FILE, index);
    }

    public void requestFifFile(boolean akn){
        // Shares REQ_GET_FIF_FILE with the index overload, so the receiver tells them apart only
        // by the short value. BT_Convert_Util.getShort builds it from bytes 255,255 when akn is
        // true and 255,254 when false, so these two values cannot also serve as record indexes.
        if(akn)
            sendRequest(REQ_GET_FIF_FILE, BT_Convert_Util.getShort((byte)255, (byte)255));
        else
            sendRequest(REQ_GET_FIF_FILE, BT_Convert_Util.getShort((byte)255, (byte)254));
    }

    public void requestDeleteInfo() {sendRequest(REQ_DELETERECORDS_INFO);}

    public void requestDeleteRecords() {sendRequest(REQ_DELETERECORDS);}

    public void setStartExam(String patientname) {
        // Starting an exam and setting the patient name both pass the name as a String and differ
        // only in request code.
        sendRequest(REQ_STARTEXAM, patientname);
    }

    public void setPatientName(String patientname){
        sendRequest(REQ_SET_PATIENT_NAME, patientname);
    }

    public void requestHardwareConfig(){sendRequest(REQ_HARDWARE_CONFIG);}

    public void requestUserConfig(){sendRequest(REQ_USER_CONFIG);}

    public void setMode(byte mode){
        // The mode travels as a byte.
        sendRequest(REQ_SET_MODE, mode);
    }

    /**
     * Seconds, sent as an int.
     */
    public void setMonitoringTime(int sek){sendRequest(REQ_SET_MONITORING_TIME, sek);}

    /**
     * Bare request: no KEY_REQUEST_INFO extra is added, so a receiver reading it gets the getter's
     * default.
     */
    private void sendRequest(int request){
        Intent intentRequest = new Intent(EVENT_REQUEST);
        intentRequest.putExtra(KEY_REQUEST, request);
        sendMessage(intentRequest);
    }

    /**
     * The overloads below differ only in the Java type of info, which fixes the stored extra type.
     * A plain int literal picks the int overload, so byte and short values must be typed or cast,
     * as the public methods do.
     */
    private void sendRequest(int request, byte info){
        Intent intentRequest = new Intent(EVENT_REQUEST);
        intentRequest.putExtra(KEY_REQUEST, request);
        intentRequest.putExtra(KEY_REQUEST_INFO, info);
        sendMessage(intentRequest);
    }

    private void sendRequest(int request, short info){
        Intent intentRequest = new Intent(EVENT_REQUEST);
        intentRequest.putExtra(KEY_REQUEST, request);
        intentRequest.putExtra(KEY_REQUEST_INFO, info);
        sendMessage(intentRequest);
    }

    private void sendRequest(int request, int info){
        Intent intentRequest = new Intent(EVENT_REQUEST);
        intentRequest.putExtra(KEY_REQUEST, request);
        intentRequest.putExtra(KEY_REQUEST_INFO, info);
        sendMessage(intentRequest);
    }

    private void sendRequest(int request, boolean info){
        Intent intentRequest = new Intent(EVENT_REQUEST);
        intentRequest.putExtra(KEY_REQUEST, request);
        intentRequest.putExtra(KEY_REQUEST_INFO, info);
        sendMessage(intentRequest);
    }

    private void sendRequest(int request, String info){
        Intent intentRequest = new Intent(EVENT_REQUEST);
        intentRequest.putExtra(KEY_REQUEST, request);
        intentRequest.putExtra(KEY_REQUEST_INFO, info);
        sendMessage(intentRequest);
    }

    public void sendHRPackage(HeartRatePackage heartRatePackage){
        // Each package method puts exactly one extra on EVENT_PACKAGE, so receivers find the
        // content by checking which key is present.
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_REQUEST, heartRatePackage);
        sendMessage(intentRequest);
    }

    public void sendDownLoadStatusPackage(FIFPackage fifPackage){
        Timber.i("broadcast fif package");
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_PACKAGE_FIF, fifPackage);
        sendMessage(intentRequest);
    }

    public void sendRecordsPackage(RecordInfoPackage recordInfoPackage){
        Timber.i("broadcast fif package");
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        // Record info packages go under KEY_PACKAGE_RECORD.
        intentRequest.putExtra(KEY_PACKAGE_RECORD, recordInfoPackage);
        sendMessage(intentRequest);
    }

    public void sendModeChanged(byte mode){
        Timber.i("broadcast new mode");
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        // The new mode is reported as a byte, the same type setMode sends.
        intentRequest.putExtra(KEY_MODE_CHANGED, mode);
        sendMessage(intentRequest);
    }

    public void sendExamReady(boolean ready){
        Timber.i("sendExamReady %s",ready);
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_EXAM_READY, ready);
        sendMessage(intentRequest);
    }

    public void sendExceedingHRPackage(ExceedingHeartRatePackage exceedingHeartRatePackage){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_PACKAGE_EXCEEDINGHR, exceedingHeartRatePackage);
        sendMessage(intentRequest);
    }

    public void sendECGPackage(ECGNewPackage ecgNewPackage){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_PACKAGE_ECG, ecgNewPackage);
        sendMessage(intentRequest);
    }

    public void sendDeleteInfo(DeleteInfoPackage deleteInfoPackage){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_DELETE_INFO, deleteInfoPackage);
        sendMessage(intentRequest);
    }

    public void sendDeleteStatus(DeleteProgressPackage deleteProgressPackage){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_DELETE_PROGRESS, deleteProgressPackage);
        sendMessage(intentRequest);
    }

    public void sendHardwareConfig(HardwareConfigPackage hardwareConfigPackage){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_HARDWARE_INFO, hardwareConfigPackage);
        sendMessage(intentRequest);
    }

    public void sendUserConfig(UserConfigPackage userConfigPackage){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        intentRequest.putExtra(KEY_USER_CONFIG, userConfigPackage);
        sendMessage(intentRequest);
    }

    public void sendServiceClose(){
        Intent intentRequest = new Intent(EVENT_PACKAGE);
        // The one package event whose value is fixed rather than passed in.
        intentRequest.putExtra(KEY_SERVICE_CLOSED, true);
        sendMessage(intentRequest);
    }

    private void sendMessage(Intent intent){
        // LocalBroadcastManager delivers only within this app's process; sendBroadcast returns at
        // once and the receivers run later on the main thread.
        localBroadcastManager.sendBroadcast(intent);
    }
}
