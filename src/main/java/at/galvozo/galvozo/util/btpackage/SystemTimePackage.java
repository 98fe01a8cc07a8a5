/*
 * Decodes a 12-byte system-time frame into a two-byte year at offsets 3–4 and single bytes for
 * month, day, day of week, hour, minute and second at 5 to 10.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class SystemTimePackage extends BasicBluetoothPackage {
    Short year;
    byte month, day, dayofweek, hour, minute, sec;

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        if (bytes.length == 12) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        year = BT_Convert_Util.getShort(bytes[3], bytes[4]);
        month = bytes[5];
        day = bytes[6];
        dayofweek = bytes[7];
        hour = bytes[8];
        minute = bytes[9];
        sec = bytes[10];
    }

    public String getDateString() {
        // Prints the values unpadded, with day of week last. Before setValues runs, year is null
        // and prints as "null".
        return String.format("%s-%s-%s %s:%s:%s %s", year, month, day, hour, minute, sec, dayofweek);
    }
}
