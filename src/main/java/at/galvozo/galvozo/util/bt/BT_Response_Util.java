/*
 * Maps the command byte at index 2 of a received packet to the package class that parses it, and
 * checks packet checksums. checkPackage looks up that class, creates an instance by reflection and
 * keeps it only if it accepts the packet's length. BluetoothUtil uses checkIfValidPackageKey to
 * screen partial packets, and isChecksumOK plus checkPackage to accept complete ones.
 * BT_Request_Util uses getChecksum to seal outgoing packets.
 */
package at.galvozo.galvozo.util.bt;

import at.galvozo.galvozo.util.btpackage.BasicBluetoothPackage;
import at.galvozo.galvozo.util.btpackage.DeleteInfoPackage;
import at.galvozo.galvozo.util.btpackage.DeleteProgressPackage;
import at.galvozo.galvozo.util.btpackage.ECGNewPackage;
import at.galvozo.galvozo.util.btpackage.EndMonitorModePackage;
import at.galvozo.galvozo.util.btpackage.ErrorPackage;
import at.galvozo.galvozo.util.btpackage.EventPackage;
import at.galvozo.galvozo.util.btpackage.ExceedingHeartRatePackage;
import at.galvozo.galvozo.util.btpackage.FIFPackage;
import at.galvozo.galvozo.util.btpackage.FirmewarePackage;
import at.galvozo.galvozo.util.btpackage.HardwareConfigPackage;
import at.galvozo.galvozo.util.btpackage.HeartRatePackage;
import at.galvozo.galvozo.util.btpackage.PatientNamePackage;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;
import at.galvozo.galvozo.util.btpackage.ShutdownPackage;
import at.galvozo.galvozo.util.btpackage.StatusOldPackage;
import at.galvozo.galvozo.util.btpackage.StatusPackage;
import at.galvozo.galvozo.util.btpackage.SystemTimePackage;
import at.galvozo.galvozo.util.btpackage.UserConfigPackage;
import at.galvozo.galvozo.util.btpackage.response.SetECG;
import at.galvozo.galvozo.util.btpackage.response.SetMode;
import at.galvozo.galvozo.util.btpackage.response.SetMonitorTime;
import at.galvozo.galvozo.util.btpackage.response.SetPatientName;
import at.galvozo.galvozo.util.btpackage.response.SetSystemTime;

import java.util.HashMap;
import java.util.Map;

/**
 * Util to create packages.
 */
public class BT_Response_Util {
    /**
     * Keys are signed Byte values, so (byte) 0xA0 is stored as -96. Lookups must use the same
     * boxed byte taken from the packet, not an int.
     */
    static final Map<Byte, Class> packageMap = new HashMap<Byte, Class>();

    static {
        packageMap.put((byte) 0x00, StatusOldPackage.class);
        packageMap.put((byte) 0x09, StatusPackage.class);
        packageMap.put((byte) 0x07, ECGNewPackage.class);
        packageMap.put((byte) 0x08, ExceedingHeartRatePackage.class);
        packageMap.put((byte) 0x10, HeartRatePackage.class);
        packageMap.put((byte) 0x11, EventPackage.class);
        packageMap.put((byte) 0xA0, SetECG.class);
        packageMap.put((byte) 0xAC, FirmewarePackage.class);
        packageMap.put((byte) 0xA4, SetSystemTime.class);
        packageMap.put((byte) 0xA5, SystemTimePackage.class);
        packageMap.put((byte) 0xA7, SetPatientName.class);
        packageMap.put((byte) 0xA3, PatientNamePackage.class);
        packageMap.put((byte) 0xA9, SetMonitorTime.class);
        packageMap.put((byte) 0xC0, SetMode.class);
        packageMap.put((byte) 0xC2, RecordInfoPackage.class);
        packageMap.put((byte) 0xC3, FIFPackage.class);
        packageMap.put((byte) 0x2F, ErrorPackage.class);
        packageMap.put((byte) 0xC4, DeleteProgressPackage.class);
        packageMap.put((byte) 0xCC, DeleteInfoPackage.class);
        packageMap.put((byte) 0xCB, HardwareConfigPackage.class);
        packageMap.put((byte) 0xC5, UserConfigPackage.class);
        packageMap.put((byte) 0x05, ShutdownPackage.class);
        packageMap.put((byte) 0xA2, EndMonitorModePackage.class);
    }

    public static boolean isChecksumOK(Byte[] data) {
        boolean result;

        // A packet of three bytes or fewer cannot hold the sync bytes, a key and a checksum, so it
        // fails without being summed.
        if (data.length > 3) {
            byte cs = getChecksum(data);
            // The last byte is compared with the sum of all the others. For example, {22, 22, 33,
            // 77} passes because 22 + 22 + 33 = 77, and sums beyond byte range wrap around.
            result = data[data.length - 1].equals(cs);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Adds every element except the last, using wrapping byte arithmetic, so the last slot can
     * hold the result. An empty array throws, and a one-element array returns that element.
     */
    public static byte getChecksum(Byte[] data) {
        byte cs = data[0];

        for (int i = 1; i < data.length - 1; i++) {
            cs = (byte) (data[i] + cs);
        }
        return cs;
    }

    public static byte getChecksum(byte[] data) {
        byte cs = data[0];

        for (int i = 1; i < data.length - 1; i++) {
            cs = (byte) (data[i] + cs);
        }
        return cs;
    }

    /**
     * Returns the hex form of the checksum computed over all but the last byte, or an empty string
     * for three bytes or fewer. It does not compare the result with the stored checksum.
     */
    public static String showChecksum(byte[] data) {
        String result;

        if (data.length > 3) {
            byte cs = data[0];

            for (int i = 1; i < data.length - 1; i++) {
                cs = (byte) (data[i] + cs);
            }
            result = BT_Convert_Util.byteToHex(cs);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Needs at least three bytes. An unknown key gives a null class and therefore a null result.
     */
    public static BasicBluetoothPackage checkPackage(Byte[] bytes) {
        return getPackage(bytes, packageMap.get(bytes[2]));
    }

    public static boolean checkIfValidPackageKey(Byte key) {
        return packageMap.get(key) != null;
    }

    /**
     * Creates a fresh instance through the no-argument constructor on each call and returns it
     * only if its isByteSizeValid accepts the bytes. A null type, a reflection failure or a
     * rejected length all give null.
     */
    private static <T extends BasicBluetoothPackage> T getPackage(Byte[] bytes, Class<T> type) {
        BasicBluetoothPackage bbp = null;

        if (type != null) {
            try {
                T object = type.newInstance();
                bbp = object.isByteSizeValid(bytes) ? object : null;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return (T) bbp;
    }
}
