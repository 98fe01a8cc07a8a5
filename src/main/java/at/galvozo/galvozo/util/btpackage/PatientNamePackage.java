/*
 * Extracts a zero-terminated patient name from a 24-byte frame.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class PatientNamePackage extends BasicBluetoothPackage {
    String patientName;

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        if (bytes.length == 24) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        // Scans offsets 3 to 21 for the first zero byte. If bytes 3 to 7 are nonzero and byte 8 is
        // zero, i ends at 8 and five bytes become the name. With no zero, the name takes all 19
        // bytes.
        int i = 3;
        //find 0 byte
        for (; i < 22; i++) {
            if (bytes[i] == 0) {
                break;
            }
        }

        byte[] b = new byte[i - 3];
        for (int j = 0; j < b.length; j++) {
            b[j] = bytes[j + 3];
        }
        patientName = BT_Convert_Util.getString(b);
    }

    public String getPatientName() {
        return patientName;
    }
}
