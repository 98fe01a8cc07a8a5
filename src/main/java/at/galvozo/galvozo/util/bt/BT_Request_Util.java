/*
 * Builds the byte packets the app sends to the device. Every packet starts with two 22 bytes, then
 * a command byte, then any payload. It ends with a checksum byte that BT_Response_Util.getChecksum
 * computes as the wrapping sum of all bytes before it. Requests with no payload are ready-made
 * constants, and requests that carry a time, name, mode or index are built on each call.
 */
package at.galvozo.galvozo.util.bt;

import at.galvozo.galvozo.util.DateUtil;

/**
 * Class for creating the request byte packages for the device.
 */
public class BT_Request_Util {

    /**
     * Each constant already ends in its checksum. For example, 22 + 22 + 33 = 77 here, and 22 + 22
     * + 32 + 1 = 77 for ECG_START_REQUEST, so changing any earlier byte means recomputing the last
     * one.
     */
    public static final byte[] FIRMWARE_REQUEST = {22,22,33,77};
    public static final byte[] ECG_START_REQUEST = {22,22,32,1,77};
    public static final byte[] ECG_STOP_REQUEST = {22,22,32,0,76};
    public static final byte[] SYSTEMTIME_REQUEST = {22,22,37,81};
    public static final byte[] PATIENTNAME_REQUEST = {22,22,35,79};
    public static final byte[] DELETE_RECORDS = {22,22,68,112};
    public static final byte[] DELETE_RECORDS_INFO = {22,22,76,120};
    public static final byte[] HARDWARE_CONFIG = {22,22,75,119};
    public static final byte[] USER_CONFIG = {22,22,69,113};

    public static final byte[] test = {22,22,7,0,-99,-49,-7,0,-6,0,40,-103,1,-95,1,-117,1,-81,1,-111,1,-77,1,-114,1,-90,1,-72,1,-128,1,6,2,-69,1,-102,1,-97,1,-123,1,-23,1,-119,1,50,1,106,1,-106,1,22};

    public static byte[] setSystemTime() {
        // Field 0 is sent as two bytes, and fields 1 to 6 are each cut down to a single byte.
        int[] dateFields = DateUtil.getTimeAsIntArray(System.currentTimeMillis());

        byte[] year = BT_Convert_Util.short2bytes((short) dateFields[0]);
        byte[] bytes = new byte[12];
        bytes[0] = 22;
        bytes[1] = 22;
        bytes[2] = 36;
        // The two bytes of field 0 are written in the reverse of the order short2bytes returns
        // them, unlike getRecordInfo, which keeps that order.
        bytes[3] = year[1];
        bytes[4] = year[0];
        bytes[5] = (byte) dateFields[1];
        bytes[6] = (byte) dateFields[2];
        bytes[7] = (byte) dateFields[3];
        bytes[8] = (byte) dateFields[4];
        bytes[9] = (byte) dateFields[5];
        bytes[10] = (byte) dateFields[6];
        // getChecksum skips the last element, so the still-zero bytes[11] does not affect the sum;
        // it has to run after every field is written.
        bytes[11] = BT_Response_Util.getChecksum(bytes);

        return bytes;
    }

    public static byte[] setPatientName(String name) {
        byte[] stringbytes = BT_Convert_Util.string2bytes(name);
        byte[] bs = null;

        // A name that encodes to no bytes or to more than 20 bytes yields null, so callers must
        // check the result before sending it.
        if (stringbytes.length > 0 && stringbytes.length <= 20) {
            bs = new byte[24];
            bs[0] = 22;
            bs[1] = 22;
            bs[2] = 39;

            // Shorter names are zero-padded to the fixed 20-byte field. For example, a 5-byte name
            // fills bs[3..7], bs[8..22] stays 0, and bs[23] is left for the checksum.
            for (int i = 0; i < 20; i++) {
                if (i < stringbytes.length) {
                    bs[i + 3] = stringbytes[i];
                } else {
                    bs[i + 3] = 0;
                }
            }

            bs[23] = BT_Response_Util.getChecksum(bs);
        }
        return bs;
    }

    public static byte[] setMonitoTime(int monitorTimeSec) {
        // Only the first four fields that DateUtil returns for the given seconds are sent, each
        // cut down to one byte.
        int[] monitorTime = DateUtil.getTimeAsIntArray(monitorTimeSec);
        byte[] bytes = new byte[8];
        bytes[0] = 22;
        bytes[1] = 22;
        bytes[2] = 41;
        bytes[3] = (byte) monitorTime[0];
        bytes[4] = (byte) monitorTime[1];
        bytes[5] = (byte) monitorTime[2];
        bytes[6] = (byte) monitorTime[3];
        bytes[7] = BT_Response_Util.getChecksum(bytes);

        return bytes;
    }

    public static byte[] setMode(byte mode) {
        byte[] bytes = new byte[5];

        bytes[0] = 22;
        bytes[1] = 22;
        bytes[2] = 64;
        bytes[3] = mode;
        bytes[4] = BT_Response_Util.getChecksum(bytes);

        return bytes;
    }

    public static byte[] getRecordInfo(short index) {
        byte[] indexBytes = BT_Convert_Util.short2bytes(index);
        byte[] bytes = new byte[6];
        bytes[0] = 22;
        bytes[1] = 22;
        bytes[2] = 66;

        // The index is sent in the byte order short2bytes returns, so the device reads it as two
        // raw bytes.
        bytes[3] = indexBytes[0];
        bytes[4] = indexBytes[1];

        bytes[5] = BT_Response_Util.getChecksum(bytes);

        return bytes;
    }

    public static byte[] getFifFile(short index, boolean akn) {
        byte[] indexBytes = BT_Convert_Util.short2bytes(index);
        byte[] bytes = new byte[6];
        bytes[0] = 22;
        bytes[1] = 22;
        bytes[2] = 67;
        bytes[3] = indexBytes[0];
        bytes[4] = indexBytes[1];

        bytes[5] = BT_Response_Util.getChecksum(bytes);

        return bytes;
    }
}
