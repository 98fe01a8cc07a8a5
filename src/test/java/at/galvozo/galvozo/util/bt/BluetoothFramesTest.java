package at.galvozo.galvozo.util.bt;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Frames of the recorder protocol: "16 16 key payload sum", multi-byte fields big-endian.
 */
public class BluetoothFramesTest {

    /**
     * Record 3 of patient "P-0001", from 05.03.2016 22:10:00 to 06.03.2016 22:10:00.
     */
    private static final byte[] RECORD_INFO = bytes(
            0x16, 0x16, 0xC2, 0x00, 0x03, 0x01, 0x00, 0x00, 0x00,
            0x07, 0xE0, 0x03, 0x05, 0x16, 0x0A, 0x00,
            0x07, 0xE0, 0x03, 0x06, 0x16, 0x0A, 0x00,
            0x50, 0x2D, 0x30, 0x30, 0x30, 0x31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0x4F);

    @Test
    public void capturedEcgFrameIsParsed() {
        Byte[] frame = box(BT_Request_Util.test);

        assertTrue(BT_Response_Util.isChecksumOK(frame));
        // The length comes from the frame itself: 40 payload bytes make 52, so 51 are not enough.
        assertNull(BT_Response_Util.checkPackage(Arrays.copyOf(frame, 51)));

        ECGNewPackage ecg = (ECGNewPackage) BT_Response_Util.checkPackage(frame);
        assertEquals(10342393, ecg.absoluteTimeSinceStart);
        assertEquals(250, ecg.downSampleRate);
        assertEquals(40, ecg.bytesPerPackage);
        assertEquals(Short.valueOf((short) 409), ecg.ecgValues[0]);
        assertEquals(Short.valueOf((short) 417), ecg.ecgValues[1]);
    }

    @Test
    public void recordInfoFrameIsParsed() {
        Byte[] frame = box(RECORD_INFO);
        assertTrue(BT_Response_Util.isChecksumOK(frame));

        RecordInfoPackage record = (RecordInfoPackage) BT_Response_Util.checkPackage(frame);
        assertEquals(3, record.index);
        assertEquals("P-0001", record.getPatientName());
        record.setTimeInfo();
        assertEquals("um 05.03.2016 22:10 für 24:00", record.getTimeInfo());

        long start = new GregorianCalendar(2016, Calendar.MARCH, 5, 22, 10).getTimeInMillis();
        long end = new GregorianCalendar(2016, Calendar.MARCH, 6, 22, 10).getTimeInMillis();
        assertTrue(record.checkTimes(start + 5 * 60000, end));
        assertFalse(record.checkTimes(start + 11 * 60000, end));
    }

    @Test
    public void frameWithBadChecksumIsRejected() {
        byte[] frame = Arrays.copyOf(BT_Request_Util.test, BT_Request_Util.test.length);
        frame[frame.length - 1]++;

        assertFalse(BT_Response_Util.isChecksumOK(box(frame)));
    }

    @Test
    public void requestFramesAreBuilt() {
        assertArrayEquals(bytes(0x16, 0x16, 0x40, 0x01, 0x6D), BT_Request_Util.setMode((byte) 1));
        assertArrayEquals(bytes(0x16, 0x16, 0x40, 0xFF, 0x6B), BT_Request_Util.setMode((byte) -1));
        assertArrayEquals(bytes(0x16, 0x16, 0x42, 0x01, 0x2C, 0x9B), BT_Request_Util.getRecordInfo((short) 300));
        // The acknowledgement of a FIF block is the index 255,255.
        assertArrayEquals(bytes(0x16, 0x16, 0x43, 0xFF, 0xFF, 0x6D),
                BT_Request_Util.getFifFile(BT_Convert_Util.getShort((byte) 255, (byte) 255), false));
        assertArrayEquals(bytes(0x16, 0x16, 0x27, 0x50, 0x2D, 0x30, 0x30, 0x30, 0x31,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x91),
                BT_Request_Util.setPatientName("P-0001"));
        assertNull(BT_Request_Util.setPatientName("ABCDEFGHIJKLMNOPQRSTU"));

        byte[] setTime = BT_Request_Util.setSystemTime();
        assertEquals(12, setTime.length);
        assertEquals(36, setTime[2]);
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, setTime[5]);
        assertTrue(BT_Response_Util.isChecksumOK(box(setTime)));
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static Byte[] box(byte[] values) {
        Byte[] result = new Byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
