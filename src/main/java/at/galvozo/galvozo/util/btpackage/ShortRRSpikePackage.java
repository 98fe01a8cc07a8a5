/*
 * Decodes an 11-byte frame into a four-byte package index at offsets 3–6, followed by two shorts:
 * RR time at 7–8 and amplitude at 9–10.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class ShortRRSpikePackage extends BasicBluetoothPackage {
    int packageIndex;
    short rrTime;
    short amplitude;

    @Override
    public String toString() {
        return "ShortRRSpikePackage{" +
                "amplitude=" + amplitude +
                ", packageIndex=" + packageIndex +
                ", rrTime=" + rrTime +
                '}';
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        // Offset 10 is the last byte read, so the frame must be exactly 11 bytes. Any other length
        // is rejected without parsing.
        if (bytes.length == 11) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        packageIndex = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        rrTime = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        amplitude = BT_Convert_Util.getShort(bytes[9], bytes[10]);
    }
}
