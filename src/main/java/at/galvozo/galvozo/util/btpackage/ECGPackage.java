/*
 * Decodes an ECG frame layout in which the samples start right after the header. setValues reads a
 * 4-byte package index and a 2-byte downsample rate, then fills bytesPerPackage with 16-bit
 * samples; toString prints the whole sample array.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

import java.util.Arrays;

public class ECGPackage extends BasicBluetoothPackage {

    short[] bytesPerPackage;
    int packageIndex;
    short downSampleRate;

    @Override
    public String toString() {
        return "ECGPackage{" +
                "bytesPerPackage=" + Arrays.toString(bytesPerPackage) +
                ", packageIndex=" + packageIndex +
                ", downSampleRate=" + downSampleRate +
                '}';
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 0) { // todo: size check does not work yet
            return false;
        }
        setValues(bytes);
        return true;

    }

    @Override
    protected void setValues(Byte[] bytes) {
        // Header layout as in the other packages: bytes 3 to 6 for the index, then bytes 7 and 8
        // for the rate.
        packageIndex = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        downSampleRate = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        // Every byte from index 9 on is paired; a 19-byte array gives (19 - 9) / 2 = 5 samples,
        // and an odd remainder leaves the last byte unread.
        bytesPerPackage = new short[(bytes.length - 9) / 2];
        for (int j = 0; j < bytesPerPackage.length; j++) {
            bytesPerPackage[j] = BT_Convert_Util.getShort(bytes[2 * j + 9], bytes[2 * j + 10]);
        }
    }
}
