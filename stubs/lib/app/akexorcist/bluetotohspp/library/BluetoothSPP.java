package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for BluetoothSPP of the BluetoothSPP library (app.akexorcist.bluetotohspp), which no
 * registry here serves. It keeps one serial link to a device: an RFCOMM socket to the SPP UUID of
 * the bonded device of a name (autoConnect) or of an address (connect). Every read is handed on
 * as it came, in a new array, and send writes the bytes as given. All callbacks arrive on the main
 * looper; disconnect and stopService call none.
 */
public class BluetoothSPP {

    private static final String TAG = "BluetoothSPP";

    /**
     * Serial port profile, the service of devices that are not Android phones.
     */
    private static final UUID UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter bluetoothAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AutoConnectionListener autoConnectionListener;
    private BluetoothStateListener bluetoothStateListener;
    private BluetoothConnectionListener bluetoothConnectionListener;
    private OnDataReceivedListener onDataReceivedListener;

    private boolean serviceAvailable = false;
    private int state = BluetoothState.STATE_NONE;
    /**
     * The link being connected or connected, null when there is none. Only touched on the main
     * thread.
     */
    private Link link;

    public BluetoothSPP(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public void setupService() {
        serviceAvailable = true;
    }

    /**
     * Only links to devices other than Android phones (isAndroid false) are made, over the SPP
     * UUID, and only outgoing, so there is nothing to listen for here.
     */
    public void startService(boolean isAndroid) {
    }

    public void stopService() {
        disconnect();
        serviceAvailable = false;
    }

    public int getServiceState() {
        return state;
    }

    public void setAutoConnectionListener(AutoConnectionListener listener) {
        autoConnectionListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        bluetoothStateListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        bluetoothConnectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        onDataReceivedListener = listener;
    }

    /**
     * Connects to the bonded device with exactly this name; without one the connection fails.
     * Ignored while a link is being made or up.
     */
    public void autoConnect(String keywordName) {
        if (link != null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (autoConnectionListener != null) {
                    autoConnectionListener.onAutoConnectionStarted();
                }
            }
        });
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null) {
            for (final BluetoothDevice device : bondedDevices) {
                if (keywordName.equals(device.getName())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (autoConnectionListener != null) {
                                autoConnectionListener.onNewConnection(device.getName(), device.getAddress());
                            }
                        }
                    });
                    startLink(device, true);
                    return;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bluetoothConnectionListener != null) {
                    bluetoothConnectionListener.onDeviceConnectionFailed();
                }
            }
        });
    }

    /**
     * Connects to the device whose address the intent carries in EXTRA_DEVICE_ADDRESS. Ignored
     * while a link is being made or up.
     */
    public void connect(Intent data) {
        if (link != null) {
            return;
        }
        String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
        startLink(bluetoothAdapter.getRemoteDevice(address), false);
    }

    public boolean isAutoConnecting() {
        return link != null && link.auto && state == BluetoothState.STATE_CONNECTING;
    }

    /**
     * Gives up a connection attempt that autoConnect started, without a callback.
     */
    public void stopAutoConnect() {
        if (isAutoConnecting()) {
            disconnect();
        }
    }

    /**
     * Closes the link, if any, without a callback.
     */
    public void disconnect() {
        if (link != null) {
            link.cancel();
            link = null;
            state = BluetoothState.STATE_NONE;
        }
    }

    /**
     * Writes the bytes as given, with CR LF after them if asked. Null, or no link up: nothing is
     * sent.
     */
    public void send(byte[] data, boolean CRLF) {
        if (data == null || link == null || state != BluetoothState.STATE_CONNECTED) {
            return;
        }
        try {
            link.out.write(data);
            if (CRLF) {
                link.out.write(new byte[]{0x0D, 0x0A});
            }
        } catch (IOException e) {
            // A broken link ends the read as well, which reports the disconnect.
            Log.e(TAG, "send failed", e);
        }
    }

    private void startLink(BluetoothDevice device, boolean auto) {
        link = new Link(device, auto);
        setState(BluetoothState.STATE_CONNECTING);
        link.start();
    }

    private void setState(final int state) {
        if (this.state != state) {
            this.state = state;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothStateListener != null) {
                        bluetoothStateListener.onServiceStateChanged(state);
                    }
                }
            });
        }
    }

    /**
     * Connects, then reads until the link ends. Its results are posted to the main looper and
     * dropped there once the link is no longer the current one.
     */
    private class Link extends Thread {

        final BluetoothDevice device;
        final boolean auto;
        BluetoothSocket socket;
        OutputStream out;
        volatile boolean cancelled = false;

        Link(BluetoothDevice device, boolean auto) {
            this.device = device;
            this.auto = auto;
            setDaemon(true);
        }

        @Override
        public void run() {
            InputStream in;
            try {
                socket = device.createRfcommSocketToServiceRecord(UUID_OTHER_DEVICE);
                // A running discovery slows the connection down.
                bluetoothAdapter.cancelDiscovery();
                socket.connect();
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                close();
                post(new Runnable() {
                    @Override
                    public void run() {
                        link = null;
                        setState(BluetoothState.STATE_NONE);
                        if (bluetoothConnectionListener != null) {
                            bluetoothConnectionListener.onDeviceConnectionFailed();
                        }
                    }
                });
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    setState(BluetoothState.STATE_CONNECTED);
                    if (bluetoothConnectionListener != null) {
                        bluetoothConnectionListener.onDeviceConnected(device.getName(), device.getAddress());
                    }
                }
            });

            byte[] buffer = new byte[1024];
            try {
                int count;
                while (!cancelled && (count = in.read(buffer)) >= 0) {
                    final byte[] data = Arrays.copyOf(buffer, count);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDataReceivedListener != null) {
                                onDataReceivedListener.onDataReceived(data, new String(data));
                            }
                        }
                    });
                }
            } catch (IOException e) {
                // the link dropped
            }
            close();
            post(new Runnable() {
                @Override
                public void run() {
                    link = null;
                    setState(BluetoothState.STATE_NONE);
                    if (bluetoothConnectionListener != null) {
                        bluetoothConnectionListener.onDeviceDisconnected();
                    }
                }
            });
        }

        /**
         * Runs the task on the main looper while this is still the current link.
         */
        private void post(final Runnable task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && link == Link.this) {
                        task.run();
                    }
                }
            });
        }

        void cancel() {
            cancelled = true;
            close();
        }

        private void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    public interface AutoConnectionListener {
        void onAutoConnectionStarted();

        void onNewConnection(String name, String address);
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }
}
