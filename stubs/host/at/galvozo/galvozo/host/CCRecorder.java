package at.galvozo.galvozo.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.CRC16;
import at.galvozo.galvozo.util.bt.BT_Convert_Util;
import at.galvozo.galvozo.util.bt.BT_Response_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the ECG recorder ("CC") at the other end of the app's Bluetooth link, for the app
 * running under Robolectric. It is a bonded device of the given name, and while switched on it
 * sits at the other end of the RFCOMM socket the app opens to it (Robolectric's shadow socket:
 * what it writes to the socket's input feeder the app reads, what the app writes it reads from
 * the output sink). It answers the app's requests with frames of the layout the app's
 * btpackage classes parse: 0x16 0x16, key, payload, byte sum.
 * <p>
 * It samples an ECG at 250 Hz all the time it is on: streamed as ECG and heart rate frames while
 * the app has switched the ECG on, stored while it is in record mode. A recording runs from the
 * switch into record mode to the switch out of it, or to the recorder being switched off, and
 * carries the patient name and the clock the app set. Deleting clears the records; mode 3 switches
 * it off.
 * <p>
 * One thread per switch-on, ticking every 20 ms; stop() ends it. One recorder at a time: Robolectric
 * gives all devices the same socket.
 */
public class CCRecorder {

    /**
     * Serial port profile, the service the app connects to.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final byte HEADER = 0x16;

    // Requests, byte 2 of the frames BT_Request_Util builds.
    private static final byte CMD_SET_ECG = 0x20;
    private static final byte CMD_FIRMWARE = 0x21;
    private static final byte CMD_PATIENT_NAME = 0x23;
    private static final byte CMD_SET_SYSTEM_TIME = 0x24;
    private static final byte CMD_SYSTEM_TIME = 0x25;
    private static final byte CMD_SET_PATIENT_NAME = 0x27;
    private static final byte CMD_SET_MONITOR_TIME = 0x29;
    private static final byte CMD_SET_MODE = 0x40;
    private static final byte CMD_RECORD_INFO = 0x42;
    private static final byte CMD_FIF = 0x43;
    private static final byte CMD_DELETE_RECORDS = 0x44;
    private static final byte CMD_HARDWARE_CONFIG = 0x4B;
    private static final byte CMD_DELETE_INFO = 0x4C;

    /**
     * A reply carries the key of its request with the top bit set; firmware is answered as 0xAC.
     */
    private static final int REPLY = 0x80;
    private static final byte KEY_FIRMWARE = (byte) 0xAC;
    // Frames the recorder sends on its own.
    private static final byte KEY_ECG = 0x07;
    private static final byte KEY_HEART_RATE = 0x10;
    private static final byte KEY_ERROR = 0x2F;

    // ErrorPackage codes
    private static final byte ERROR_WRONG_INDEX = 2;

    // DeleteProgressPackage states
    private static final byte DELETE_START = 1;
    private static final byte DELETE_DONE = 2;
    private static final byte DELETE_RUNNING = 3;

    private static final byte FIRMWARE_HIGH = 1;
    private static final byte FIRMWARE_LOW = 0;
    private static final byte HARDWARE_TYPE = 1;
    private static final int MAX_MONITOR_TIME = 24 * 60 * 60;
    private static final byte CONFIG_VERSION = 1;
    /**
     * i_dig_min_acc to ui_rate_raw in the order HardwareConfigPackage reads them.
     */
    private static final short[] CALIBRATION = {-2048, -2000, 2047, 2000, 25, 4095, 4200, -32768, -5000, 32767, 5000, 250};
    private static final short DELETES_PER_SEC = 20;
    private static final int SECTOR_SIZE = 512;

    private static final int TICK_MS = 20;
    private static final short SAMPLE_RATE = 250;
    private static final int SAMPLES_PER_TICK = SAMPLE_RATE * TICK_MS / 1000;
    private static final int HEART_RATE = 75;
    private static final int SAMPLES_PER_BEAT = SAMPLE_RATE * 60 / HEART_RATE;
    /**
     * Where in each beat the R peak lies, see sample().
     */
    private static final int R_PEAK = SAMPLES_PER_BEAT * 2 / 5;
    private static final int ECG_FRAME_BYTES = 40;
    private static final int FIF_BLOCK_BYTES = 512;

    private final String name;
    private final BluetoothDevice device;

    private volatile boolean running = false;
    private Thread thread;

    private BluetoothSocket socket;
    private InputStream fromApp;
    private OutputStream toApp;
    private final byte[] requests = new byte[64];
    private int requestsFill;

    private byte mode;
    private boolean ecgOn;
    private byte[] patientName = new byte[20];
    /**
     * Device clock minus host clock, set by the app's set-time request.
     */
    private long clockOffset = 0;

    private int sampleIndex;
    private int beatIndex;
    private final ByteArrayOutputStream ecgPayload = new ByteArrayOutputStream();
    private int ecgPayloadStart;

    private ByteArrayOutputStream recording;
    private byte[] recordingName;
    private long recordingStart;
    private final List<Record> records = new ArrayList<>();

    private short fifIndex;
    private Record fifRecord;
    private int fifBlock;

    /**
     * Sectors to erase and ms spent on it, while deleting.
     */
    private int deleteSectors;
    private int deleteElapsed = -1;

    /**
     * A recording on the recorder: samples at 250 Hz, int16 little-endian as in the ECG frames.
     */
    public static class Record {
        private final byte[] patientName;
        public final long start;
        public final long end;
        public final byte[] data;

        Record(byte[] patientName, long start, long end, byte[] data) {
            this.patientName = patientName;
            this.start = start;
            this.end = end;
            this.data = data;
        }

        public String getPatientName() {
            return BT_Convert_Util.getString(patientName);
        }
    }

    /**
     * Pairs a recorder of this name with the phone, switched off. Pairing turns Bluetooth on.
     */
    public CCRecorder(String name) {
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);

        int hash = name.hashCode();
        device = adapter.getRemoteDevice(String.format("00:0C:%02X:%02X:%02X:%02X",
                hash >>> 24, (hash >> 16) & 0xFF, (hash >> 8) & 0xFF, hash & 0xFF));
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);

        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        // Robolectric hands every caller the same socket; closed, it refuses the app's connect.
        newSocket();
        closeSocket();
    }

    /**
     * Switches the recorder on, in monitor mode, ready for the app to connect.
     */
    public synchronized void start() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        mode = CCService.MODE_MONITOR;
        newSocket();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "CCRecorder " + name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Switches the recorder off: a running recording ends, the link drops, and connecting fails
     * until start().
     */
    public void stop() {
        Thread recorder;
        synchronized (this) {
            recorder = thread;
            running = false;
        }
        if (recorder != null) {
            recorder.interrupt();
            try {
                recorder.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    /**
     * The finished recordings, oldest first.
     */
    public List<Record> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    private void loop() {
        try {
            while (running) {
                if (toApp == null && socket.isConnected()) {
                    // the app's connect waits in newSocket's block until this accepts it
                    ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
                    fromApp = shadowSocket.getOutputStreamSink();
                    toApp = shadowSocket.getInputStreamFeeder();
                    shadowSocket.unblockConnect();
                }
                if (toApp != null) {
                    serve();
                }
                sample();
                delete();
                Thread.sleep(TICK_MS);
            }
        } catch (InterruptedException e) {
            // stop()
        }
        if (mode == CCService.MODE_RECORD) {
            endRecording();
        }
        deleteElapsed = -1;
        if (toApp != null) {
            endLink();
        }
        closeSocket();
    }

    /**
     * Reads and answers the app's requests, and notices when the app has closed the link.
     */
    private void serve() {
        try {
            while (running && fromApp.available() > 0) {
                requestsFill += fromApp.read(requests, requestsFill, Math.min(fromApp.available(), requests.length - requestsFill));
                answerRequests();
            }
        } catch (IOException e) {
            endLink();
            newSocket();
            return;
        }
        if (!socket.isConnected()) {
            endLink();
            newSocket();
        }
    }

    /**
     * Answers each whole request in the buffer and keeps the rest. Bytes that start no known
     * request are skipped; a request with a wrong byte sum is dropped.
     */
    private void answerRequests() throws IOException {
        int pos = 0;
        while (requestsFill - pos >= 3) {
            int length = requests[pos] == HEADER && requests[pos + 1] == HEADER ? requestLength(requests[pos + 2]) : -1;
            if (length < 0) {
                pos++;
                continue;
            }
            if (requestsFill - pos < length) {
                break;
            }
            byte[] request = Arrays.copyOfRange(requests, pos, pos + length);
            pos += length;
            if (BT_Response_Util.getChecksum(request) == request[length - 1]) {
                answer(request);
            }
        }
        System.arraycopy(requests, pos, requests, 0, requestsFill - pos);
        requestsFill -= pos;
    }

    private static int requestLength(byte key) {
        switch (key) {
            case CMD_FIRMWARE:
            case CMD_PATIENT_NAME:
            case CMD_SYSTEM_TIME:
            case CMD_DELETE_RECORDS:
            case CMD_HARDWARE_CONFIG:
            case CMD_DELETE_INFO:
                return 4;
            case CMD_SET_ECG:
            case CMD_SET_MODE:
                return 5;
            case CMD_RECORD_INFO:
            case CMD_FIF:
                return 6;
            case CMD_SET_MONITOR_TIME:
                return 8;
            case CMD_SET_SYSTEM_TIME:
                return 12;
            case CMD_SET_PATIENT_NAME:
                return 24;
            default:
                return -1;
        }
    }

    private void answer(byte[] request) throws IOException {
        byte command = request[2];
        byte[] reply;
        switch (command) {
            case CMD_FIRMWARE:
                reply = frame(KEY_FIRMWARE, 31);
                reply[3] = FIRMWARE_HIGH;
                reply[4] = FIRMWARE_LOW;
                // hardware ID, zero-terminated in 20 bytes
                byte[] id = BT_Convert_Util.string2bytes(name);
                System.arraycopy(id, 0, reply, 5, Math.min(id.length, 19));
                reply[25] = HARDWARE_TYPE;
                putInt(reply, 26, MAX_MONITOR_TIME);
                send(reply);
                break;
            case CMD_SET_MODE:
                // a running recording is not left for the monitor mode: the reply keeps mode 1
                if (request[3] != CCService.MODE_CHECK && !(mode == CCService.MODE_RECORD && request[3] == CCService.MODE_MONITOR)) {
                    setMode(request[3]);
                }
                reply = frame(replyKey(command), 5);
                reply[3] = mode;
                send(reply);
                if (mode == CCService.MODE_SHUTDOWN) {
                    running = false;
                }
                break;
            case CMD_SET_ECG:
                ecgOn = request[3] == 1;
                ecgPayload.reset();
                reply = frame(replyKey(command), 5);
                reply[3] = (byte) (ecgOn ? 1 : 0);
                send(reply);
                break;
            case CMD_SET_PATIENT_NAME:
                patientName = Arrays.copyOfRange(request, 3, 23);
                send(frame(replyKey(command), 4));
                break;
            case CMD_PATIENT_NAME:
                reply = frame(replyKey(command), 24);
                System.arraycopy(patientName, 0, reply, 3, 20);
                send(reply);
                break;
            case CMD_SET_SYSTEM_TIME:
                // The app sends this year low byte first.
                int year = (request[3] & 0xFF) | (request[4] & 0xFF) << 8;
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(year, request[5] - 1, request[6], request[8], request[9], request[10]);
                clockOffset = calendar.getTimeInMillis() - System.currentTimeMillis();
                send(frame(replyKey(command), 4));
                break;
            case CMD_SYSTEM_TIME:
                reply = frame(replyKey(command), 12);
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(clock());
                putShort(reply, 3, (short) now.get(Calendar.YEAR));
                reply[5] = (byte) (now.get(Calendar.MONTH) + 1);
                reply[6] = (byte) now.get(Calendar.DAY_OF_MONTH);
                reply[7] = (byte) now.get(Calendar.DAY_OF_WEEK);
                reply[8] = (byte) now.get(Calendar.HOUR_OF_DAY);
                reply[9] = (byte) now.get(Calendar.MINUTE);
                reply[10] = (byte) now.get(Calendar.SECOND);
                send(reply);
                break;
            case CMD_SET_MONITOR_TIME:
                send(frame(replyKey(command), 4));
                break;
            case CMD_RECORD_INFO:
                short index = BT_Convert_Util.getShort(request[3], request[4]);
                Record record = record(index);
                if (record == null) {
                    sendError(ERROR_WRONG_INDEX);
                    break;
                }
                reply = frame(replyKey(command), 44);
                putShort(reply, 3, index);
                // 5 status, 6 termination code and 7..8 error code stay 0
                putTime(reply, 9, record.start);
                putTime(reply, 16, record.end);
                System.arraycopy(record.patientName, 0, reply, 23, 20);
                send(reply);
                break;
            case CMD_FIF:
                short fif = BT_Convert_Util.getShort(request[3], request[4]);
                if (fif >= 0) {
                    fifRecord = record(fif);
                    if (fifRecord == null) {
                        sendError(ERROR_WRONG_INDEX);
                        break;
                    }
                    fifIndex = fif;
                    fifBlock = 0;
                } else if (fifRecord == null) {
                    // no download under way
                    break;
                } else if (fif == -1) {
                    // acknowledged: the next block; -2 asks for the same block again
                    fifBlock++;
                }
                sendFifBlock();
                break;
            case CMD_HARDWARE_CONFIG:
                reply = frame(replyKey(command), 43);
                reply[3] = CONFIG_VERSION;
                byte[] hwid = BT_Convert_Util.string2bytes(name);
                System.arraycopy(hwid, 0, reply, 4, Math.min(hwid.length, 10));
                for (int i = 0; i < CALIBRATION.length; i++) {
                    putShort(reply, 14 + 2 * i, CALIBRATION[i]);
                }
                putShort(reply, 38, DELETES_PER_SEC);
                Byte[] config = new Byte[37];
                for (int i = 0; i < config.length; i++) {
                    config[i] = reply[3 + i];
                }
                putShort(reply, 40, (short) CRC16.getCRC(config));
                send(reply);
                break;
            case CMD_DELETE_INFO:
                reply = frame(replyKey(command), 8);
                putInt(reply, 3, sectors());
                send(reply);
                break;
            case CMD_DELETE_RECORDS:
                deleteSectors = sectors();
                deleteElapsed = 0;
                sendDeleteProgress(DELETE_START, 0);
                break;
        }
    }

    private static byte replyKey(byte command) {
        return (byte) (command | REPLY);
    }

    /**
     * Entering record mode starts a recording, leaving it ends the recording.
     */
    private void setMode(byte newMode) {
        if (mode == CCService.MODE_RECORD && newMode != CCService.MODE_RECORD) {
            endRecording();
        } else if (mode != CCService.MODE_RECORD && newMode == CCService.MODE_RECORD) {
            recording = new ByteArrayOutputStream();
            recordingName = patientName;
            recordingStart = clock();
        }
        mode = newMode;
    }

    private void endRecording() {
        synchronized (records) {
            records.add(new Record(recordingName, recordingStart, clock(), recording.toByteArray()));
        }
        recording = null;
    }

    private Record record(short index) {
        synchronized (records) {
            return index >= 0 && index < records.size() ? records.get(index) : null;
        }
    }

    private int sectors() {
        int sectors = 0;
        synchronized (records) {
            for (Record record : records) {
                sectors += (record.data.length + SECTOR_SIZE - 1) / SECTOR_SIZE;
            }
        }
        return sectors;
    }

    /**
     * Block fifBlock of the record being downloaded; past the end, the empty block that ends it.
     */
    private void sendFifBlock() throws IOException {
        byte[] data = fifRecord.data;
        int offset = Math.min(fifBlock * FIF_BLOCK_BYTES, data.length);
        int length = Math.min(FIF_BLOCK_BYTES, data.length - offset);
        byte[] reply = frame(replyKey(CMD_FIF), 17 + length);
        putShort(reply, 3, fifIndex);
        putInt(reply, 5, fifBlock);
        reply[9] = (byte) (data.length == 0 ? 100 : (offset + length) * 100L / data.length);
        putInt(reply, 10, offset);
        putShort(reply, 14, (short) length);
        System.arraycopy(data, offset, reply, 16, length);
        if (length == 0) {
            fifRecord = null;
        }
        send(reply);
    }

    /**
     * Erases DELETES_PER_SEC sectors a second, reporting the progress every 10 ticks; at the end
     * the records are gone.
     */
    private void delete() {
        if (deleteElapsed < 0) {
            return;
        }
        deleteElapsed += TICK_MS;
        int duration = deleteSectors * 1000 / DELETES_PER_SEC;
        try {
            if (deleteElapsed >= duration) {
                deleteElapsed = -1;
                synchronized (records) {
                    records.clear();
                }
                sendDeleteProgress(DELETE_DONE, 100);
            } else if (deleteElapsed % (10 * TICK_MS) == 0) {
                sendDeleteProgress(DELETE_RUNNING, deleteElapsed * 100 / duration);
            }
        } catch (IOException e) {
            endLink();
            newSocket();
        }
    }

    private void sendDeleteProgress(byte status, int percent) throws IOException {
        byte[] reply = frame(replyKey(CMD_DELETE_RECORDS), 6);
        reply[3] = status;
        reply[4] = (byte) percent;
        send(reply);
    }

    private void sendError(byte code) throws IOException {
        byte[] reply = frame(KEY_ERROR, 5);
        reply[3] = code;
        send(reply);
    }

    /**
     * One tick of samples: recorded in record mode, and streamed while the ECG is on.
     */
    private void sample() {
        try {
            for (int i = 0; i < SAMPLES_PER_TICK; i++) {
                short value = ecg(sampleIndex);
                if (recording != null) {
                    recording.write(value);
                    recording.write(value >> 8);
                }
                if (ecgOn && toApp != null) {
                    if (ecgPayload.size() == 0) {
                        ecgPayloadStart = sampleIndex;
                    }
                    ecgPayload.write(value);
                    ecgPayload.write(value >> 8);
                    if (ecgPayload.size() == ECG_FRAME_BYTES) {
                        sendEcg();
                    }
                    if (sampleIndex % SAMPLES_PER_BEAT == R_PEAK) {
                        sendHeartRate(value);
                    }
                }
                if (sampleIndex % SAMPLES_PER_BEAT == R_PEAK) {
                    beatIndex++;
                }
                sampleIndex++;
            }
        } catch (IOException e) {
            endLink();
            newSocket();
        }
    }

    private void sendEcg() throws IOException {
        byte[] frame = frame(KEY_ECG, 12 + ECG_FRAME_BYTES);
        putInt(frame, 3, (int) (ecgPayloadStart * 1000L / SAMPLE_RATE));
        putShort(frame, 7, SAMPLE_RATE);
        putShort(frame, 9, (short) ECG_FRAME_BYTES);
        System.arraycopy(ecgPayload.toByteArray(), 0, frame, 11, ECG_FRAME_BYTES);
        ecgPayload.reset();
        send(frame);
    }

    /**
     * rrTime is the sample number of the R peak, so the app reads 250 / 200 * 60 = 75 per minute.
     */
    private void sendHeartRate(short amplitude) throws IOException {
        byte[] frame = frame(KEY_HEART_RATE, 16);
        putInt(frame, 3, beatIndex);
        putInt(frame, 7, sampleIndex);
        putShort(frame, 11, amplitude);
        putShort(frame, 13, SAMPLE_RATE);
        send(frame);
    }

    /**
     * A plain ECG beat: P wave, QRS complex with the R peak at 2/5 of the beat, T wave.
     */
    private static short ecg(int sample) {
        double p = (sample % SAMPLES_PER_BEAT) / (double) SAMPLES_PER_BEAT;
        return (short) (150 * wave(p, 0.15, 0.025) - 300 * wave(p, 0.37, 0.008) + 2500 * wave(p, 0.4, 0.008)
                - 600 * wave(p, 0.43, 0.008) + 400 * wave(p, 0.65, 0.04));
    }

    private static double wave(double p, double center, double width) {
        double x = (p - center) / width;
        return Math.exp(-x * x / 2);
    }

    private long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * Year (high byte first), month, day, hour, minute, second: 7 bytes.
     */
    private static void putTime(byte[] frame, int offset, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        putShort(frame, offset, (short) calendar.get(Calendar.YEAR));
        frame[offset + 2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        frame[offset + 3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        frame[offset + 4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        frame[offset + 5] = (byte) calendar.get(Calendar.MINUTE);
        frame[offset + 6] = (byte) calendar.get(Calendar.SECOND);
    }

    private static void putShort(byte[] frame, int offset, short value) {
        System.arraycopy(BT_Convert_Util.short2bytes(value), 0, frame, offset, 2);
    }

    private static void putInt(byte[] frame, int offset, int value) {
        putShort(frame, offset, (short) (value >> 16));
        putShort(frame, offset + 2, (short) value);
    }

    private static byte[] frame(byte key, int length) {
        byte[] frame = new byte[length];
        frame[0] = HEADER;
        frame[1] = HEADER;
        frame[2] = key;
        return frame;
    }

    private void send(byte[] frame) throws IOException {
        frame[frame.length - 1] = BT_Response_Util.getChecksum(frame);
        toApp.write(frame);
        // wakes the app's reader at once
        toApp.flush();
    }

    /**
     * Ends the link from this side: the app reads the end of its stream.
     */
    private void endLink() {
        try {
            toApp.close();
        } catch (IOException e) {
            // already closed
        }
        fromApp = null;
        toApp = null;
        requestsFill = 0;
        ecgOn = false;
        ecgPayload.reset();
        fifRecord = null;
    }

    /**
     * Robolectric keeps one socket for all connects until it is reset; a fresh one takes the next
     * connection. Its connect blocks until the loop has taken the streams over.
     */
    private void newSocket() {
        ShadowBluetoothDevice.reset();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ((ShadowBluetoothSocket) Shadow.extract(socket)).blockConnect();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
