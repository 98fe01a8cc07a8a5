/*
 * Parses a 31-byte device info frame into two firmware version bytes, a zero-terminated hardware
 * ID of up to 20 bytes, a hardware type and a maximum monitor time. getFirmwareVersion and
 * getHardwareType format these fields for display.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class FirmewarePackage extends BasicBluetoothPackage {

    String hardwareID;
    byte firmwareVersionHigh;
    byte firmwareVersionLow;
    byte hwtype;
    int maxMonitorTime;

    public String getFirmwareVersion() {
        // Example: high 2 and low 7 give "2.7"; the bytes are printed as signed numbers.
        return String.format("%s.%s", firmwareVersionHigh, firmwareVersionLow);
    }

    /**
     * Only 0 gives "Std"; every other value, not just 1, gives "Blue".
     */
    public String getHardwareType() {
    /*
    Std Device : 0x00(0)
    Blue Device : 0x01(1)
    */
        return (hwtype == 0) ? "Std" : "Blue";
    }

    @Override
    public String toString() {
        return "HardwareID:" + hardwareID + " / FirmwareVersion:" + firmwareVersionHigh +
                "." + firmwareVersionLow + "(" + hwtype + ")";
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 31) {
            return false;
        }
        setValues(bytes);
        return true;
    }

    @Override
    protected void setValues(Byte[] data) {
        this.firmwareVersionHigh = data[3];
        this.firmwareVersionLow = data[4];

        int counter = 5;       //start from 5

        // The scan stops before index 25, so without a zero in bytes 5 to 24 the ID takes all 20
        // bytes; a zero at byte 5 gives an empty ID.
        for (int i = counter; i < 25; i++) {
            if (data[i] == 0) {   //0x00 found
                break;
            }
            counter++;
        }
        // counter ends at the index of the terminator, so the ID is counter - 5 bytes long
        byte[] stBytes = new byte[counter - 5];

        for (int i = 0; i < counter - 5; i++) {
            stBytes[i] = data[i + 5];
        }

        this.hardwareID = BT_Convert_Util.getString(stBytes);
        this.hwtype = data[25];
        // Bytes 26 to 29 hold the monitor time; byte 30 is not read.
        this.maxMonitorTime = BT_Convert_Util.getInt(data[26], data[27], data[28], data[29]);
    }
}
