/*
 * Wraps a BluetoothSPP connection to one named device and turns the incoming byte stream into
 * package objects. Received chunks are posted to a Handler, which appends them one byte at a time
 * to BUFFER and drops the buffer as soon as its start cannot begin a known packet. Once a package
 * class accepts the length, the bytes get a checksum check and then go to the
 * OnNewPackageListener. Connection callbacks report status through BT_CC_EVENTS and retry the
 * automatic connection after a disconnect while reconnect is set. stopService leaves bt null,
 * after which the null-guarded methods do nothing.
 */
package at.galvozo.galvozo.util.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothState;

import at.galvozo.galvozo.util.btpackage.BasicBluetoothPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Class that handles the bluetooth device and emits packages.
 */
public class BluetoothUtil implements BluetoothSPP.AutoConnectionListener, BluetoothSPP.BluetoothStateListener,
        BluetoothSPP.BluetoothConnectionListener, BluetoothSPP.OnDataReceivedListener {

    public static final int NEWBYTE = 0;

    /**
     * Holds the bytes of the packet being assembled. Only the handler touches it, and it is
     * cleared after each accepted length or invalid start.
     */
    List<Byte> BUFFER;
    BluetoothSPP bt;
    Context context;
    String device;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this object, and all parsing happens there.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEWBYTE:
                    byte[] array = (byte[]) msg.obj;

                    for (byte byteInput : array) {
                        BUFFER.add(byteInput);
                        // The start of the buffer is checked after every byte, so a bad sync byte
                        // or an unknown key clears it at once. For example, [22, 5] is dropped,
                        // and the next byte starts a new packet.
                        if (checkIfBufferIsValid(BUFFER)) {
                            answer = BUFFER.toArray(new Byte[BUFFER.size()]);

                            // The size check must run first, because checkIfPackage reads index 2.
                            // The buffer is cleared once the length is accepted, whether or not
                            // the checksum then passes; until then, bytes keep piling up.
                            if (checkBasicPackageRules(BUFFER) && checkIfPackage(answer)) {
                                checkIfValidPackage(answer);
                                BUFFER.clear();
                            }

                        } else {
                            //invalid buffer data
                            answer = BUFFER.toArray(new Byte[BUFFER.size()]);
                            Timber.e("checkIfBufferIsValid failed " + Arrays.toString(answer));
                            BUFFER.clear();
                            fail++;
                        }
                    }
                    break;
            }
        }
    };
    OnNewPackageListener onNewPackageListener;
    BT_CC_EVENTS bt_CCEVENTS;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Defaults to true, and stopService overwrites it. onDeviceDisconnected retries only while it
     * is true.
     */
    boolean reconnect = true;
    /**
     * Counts accepted and rejected packets; they are used only for the rate that stopService logs.
     */
    int success, fail;
    int autoConnecttries;
    /**
     * Static, so every instance shares it; it holds the last buffer snapshot handed to the checks.
     */
    static Byte[] answer;


    public BluetoothUtil(Context context, String device, OnNewPackageListener onNewPackageListener, BT_CC_EVENTS bt_CCEVENTS) {
        this.context = context;
        this.device = device;
        this.onNewPackageListener = onNewPackageListener;
        BUFFER = new ArrayList<>();
        bt = new BluetoothSPP(context);
        bluetoothAdapter = bt.getBluetoothAdapter();
        this.bt_CCEVENTS = bt_CCEVENTS;

        success = 0;
        fail = 0;
        autoConnecttries = 0;

    }

    /**
     * Check if device is paired.
     */
    public boolean checkIfDeviceIsPaired() {
        // Compares the configured name with each bonded device's name and returns true on the
        // first exact match.
        boolean result = true;

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            Timber.i("Device %s", bluetoothDevice.getName());

            if (bluetoothDevice.getName().equals(this.device)) {
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Check if Bluetooth is enabled.
     */
    public static boolean checkBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Check if Bluetooth is enabled with lib.
     */
    private boolean checkBluetoothInternal() {
        return bt != null && bt.isBluetoothEnabled();
    }

    /**
     * Discover other bluetooth devices.
     */
    public boolean startDiscover() {
        boolean result;

        // Returns false only when there is no adapter; the result does not show whether
        // startDiscovery itself succeeded.
        if (bluetoothAdapter == null) {
            result = false;
        } else {
            // If we're already discovering, cancel
            if (bluetoothAdapter.isDiscovering()) {
                // Any discovery already running is cancelled first, so a fresh one starts.
                bluetoothAdapter.cancelDiscovery();
            }

            // Request discover from BluetoothAdapter
            bluetoothAdapter.startDiscovery();

            result = true;
        }
        return result;
    }

    public void stopDiscover() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    public boolean isBluetoothEnabled() {
        return bt.isBluetoothEnabled();
    }


    /**
     * Start the bluetooth service and register the listeners.
     */
    public void startService() {
        // The library service is set up only once, but the listeners are registered again on every
        // call.
        if (!bt.isServiceAvailable()) {
            bt.setupService();
            bt.startService(false);
        }
        Timber.i("startService " + bt.isServiceAvailable());
        bt.setAutoConnectionListener(this);
        bt.setBluetoothStateListener(this);
        bt.setBluetoothConnectionListener(this);
        bt.setOnDataReceivedListener(this);
    }

    /**
     * Connect to device.
     */
    public void startAutoConnect() {
        Timber.i("startService with %s", device);
        // Resets the retry counter, including when onDeviceDisconnected calls this method.
        autoConnecttries = 0;
        if (bt != null) {
            bt.autoConnect(device);
        }
    }

    /**
     * Connect to device.
     */
    public void startConnect(Intent data) {
        Timber.i("startService " + (bt != null && bt.isServiceAvailable()));
        autoConnecttries = 0;
        Timber.i("connect to %s", device);
        // Once stopService has cleared bt, no connection is tried and a lost connection is
        // reported at once.
        if (bt != null) {
            bt.connect(data);
        } else {
            bt_CCEVENTS.connectionStatus(false);
        }
    }

    /**
     * Stop autoconnect attempts.
     */
    public void stopAutoConnect() {
        if (bt != null && bt.isAutoConnecting()) {
            bt.stopAutoConnect();
        }
    }

    /**
     * Return if device is connected.
     */
    public boolean isConnected() {
        // 3 is the connected service state
        return bt != null && bt.getServiceState() == BluetoothState.STATE_CONNECTED;
    }

    /**
     * Stop service and disconnect from device.
     */
    public void stopService(boolean reconnect) {
        // Float division keeps this from throwing when no packets were seen; the rate is then NaN.
        Timber.i("success: %s, fail: %s, rate: %s", success, fail, (success / (float) (success + fail)) * 100);
        // Stored before disconnecting; onDeviceDisconnected reads it to decide whether to
        // reconnect.
        this.reconnect = reconnect;
        stopAutoConnect();

        if (bt != null) {
            bt.disconnect();
            bt.setAutoConnectionListener(null);
            bt.setBluetoothStateListener(null);
            bt.setBluetoothConnectionListener(null);
            bt.setOnDataReceivedListener(null);
            bt.stopService();
        }
        bt = null;
    }

    public void stopService() {
        stopService(false);
    }

    /**
     * Send raw bytes to the device.
     */
    public void senData(byte[] msg) {
        if (bt != null) {
            // With false, the bytes are sent as they are, with no line ending added.
            bt.send(msg, false);
        }
    }

    /**
     * Received bluetooth data.
     */
    @Override
    public void onDataReceived(byte[] bytes, String message) {
        // The text form of the data is ignored; the byte array goes to mHandler, so parsing runs
        // on its thread.
        mHandler.obtainMessage(NEWBYTE, bytes.length, -1, bytes).sendToTarget();
    }

    /**
     * Check if package is valid.
     */
    public static boolean checkIfPackage(Byte[] data) {
        // checkPackage already applies isByteSizeValid to a fresh instance, and this checks that
        // same instance again. The result is true once the key is known and the current length is
        // accepted.
        BasicBluetoothPackage basicBluetoothPackage = BT_Response_Util.checkPackage(data);
        return basicBluetoothPackage != null && basicBluetoothPackage.isByteSizeValid(data);
    }

    /**
     * Checks custom rules.
     */
    public static boolean checkBasicPackageRules(List<Byte> BUFFER) {
        // Four bytes is the least that can hold the two sync bytes, a key and a checksum.
        return BUFFER.size() >= 4;
    }

    /**
     * Check if buffer is valid.
     */
    public static boolean checkIfBufferIsValid(List<Byte> BUFFER) {
        // Looks only at the bytes received so far. Both leading bytes must be 0x16 (22), and the
        // third must be a key in BT_Response_Util's map; an empty or shorter buffer passes.
        if (BUFFER.size() > 0 && !BUFFER.get(0).equals((byte) 0x16)) {
            return false;
        } else if (BUFFER.size() > 1 && !BUFFER.get(1).equals((byte) 0x16)) {
            return false;
        } else if (BUFFER.size() > 2 && !BT_Response_Util.checkIfValidPackageKey(BUFFER.get(2))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if bytes are valid package.
     */
    private void checkIfValidPackage(Byte[] data) {
        // Counts a success only when the checksum matches and a package class accepts the bytes;
        // every other outcome counts as a failure.
        if (BT_Response_Util.isChecksumOK(data)) {
            BasicBluetoothPackage cc_packe = BT_Response_Util.checkPackage(data);

            if (cc_packe != null) {
                sendNewPackage(cc_packe);
                success++;
            } else {
                // no package found for the key
                Timber.e("No package found %s, length: %s", data.length > 2 ? BT_Convert_Util.byteToHex(data[2]) : " nix ", data.length);
                fail++;
            }
        } else {
            // Checksum failures are logged in detail only for key 0x09; the rest are just counted.
            if (data.length > 2 && data[2].equals((byte) 0x09)) {
                Timber.e("Wrong checksum %s, length: %s", data.length > 2 ? BT_Convert_Util.byteToHex(data[2]) : " nix ", data.length);
                Timber.e(Arrays.toString(data));
            }
            fail++;
        }
    }

    public void setOnNewPackageListener(OnNewPackageListener onNewPackageListener) {
        this.onNewPackageListener = onNewPackageListener;
    }

    /**
     * Send events.
     */
    private void sendNewPackage(Object cc_package) {
        // Packages are dropped without notice while no listener is set.
        if (onNewPackageListener != null && cc_package != null) {
            onNewPackageListener.newPackage(cc_package);
        }
    }

    @Override
    public void onAutoConnectionStarted() {
        Timber.i("Autoconnect started");
    }

    @Override
    public void onNewConnection(String name, String address) {
        Timber.i("onNewConnection %s/%s, autoconnect: %s", name, address, autoConnecttries);


    }

    @Override
    public void onServiceStateChanged(int state) {
        Timber.i("onServiceStateChanged " + state);
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        Timber.i("onDeviceConnected " + name + " / " + address);
        // Reports the connection and resets the retry counter after a successful connection.
        bt_CCEVENTS.connectionStatus(true);
        autoConnecttries = 0;
    }

    @Override
    public void onDeviceDisconnected() {
        autoConnecttries++;
        Timber.i("onDeviceDisconnected");

        // Retries through startAutoConnect while reconnect is true and the counter is below 3;
        // otherwise it reports the connection as lost.
        if (reconnect && autoConnecttries < 3) {
            startAutoConnect();
        } else {
            bt_CCEVENTS.connectionStatus(false);
        }
    }

    @Override
    public void onDeviceConnectionFailed() {
        Timber.i("onDeviceConnectionFailed");
        // A failed attempt is reported at once, with no retry.
        bt_CCEVENTS.connectionStatus(false);
    }

    /**
     * Listener class for new packages.
     */
    public interface OnNewPackageListener {
        /**
         * Receives the parsed package as an Object; its concrete class is the one registered for
         * the packet's key in BT_Response_Util.
         */
        void newPackage(Object ccPackage);
    }

}
