/*
 * Decodes an 18-byte status frame into package index, sample and downsample rates, memory size and
 * battery. The values are read from fixed offsets 3 to 16 once isByteSizeValid has checked the
 * length.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class StatusOldPackage extends BasicBluetoothPackage {
    int packageIndex;
    short samplerate;
    short downsamplerate;
    int memorySize;
    short battery;

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        // The last field ends at offset 16, so byte 17 is accepted but never read. Other lengths
        // return false and leave the fields untouched.
        if (bytes.length == 18) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        packageIndex = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        samplerate = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        downsamplerate = BT_Convert_Util.getShort(bytes[9], bytes[10]);
        // The four bytes at offsets 11 to 14 form memorySize, and battery then takes 15 and 16.
        memorySize = BT_Convert_Util.getInt(bytes[11], bytes[12], bytes[13], bytes[14]);
        battery = BT_Convert_Util.getShort(bytes[15], bytes[16]);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StatusOldPackage{");
        sb.append("packageIndex=").append(packageIndex);
        sb.append(", samplerate=").append(samplerate);
        sb.append(", downsamplerate=").append(downsamplerate);
        sb.append(", memorySize=").append(memorySize);
        sb.append(", battery=").append(battery);
        sb.append('}');
        return sb.toString();
    }
}
