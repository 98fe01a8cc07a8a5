package app.akexorcist.bluetotohspp.library;

/**
 * Stands in for BluetoothState of the BluetoothSPP library (app.akexorcist.bluetotohspp), which no
 * registry here serves: the service states of BluetoothSPP and the key of the address extra that
 * BluetoothSPP.connect(Intent) reads.
 */
public class BluetoothState {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
