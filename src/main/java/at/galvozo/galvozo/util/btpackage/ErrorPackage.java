/*
 * Reads a single error code from a 5-byte frame and turns it into text for logging.
 * isByteSizeValid stores the code only when the length matches, and toString goes through
 * getError.
 */
package at.galvozo.galvozo.util.btpackage;

public class ErrorPackage extends BasicBluetoothPackage {

    /**
     * Errorcodes
     * <p>
     * Communication NOT allowed: 1
     * Wrong Index: 2
     * Read/Write Error on SD Card: 3
     * invalid Data: 4
     */

    public byte errorCode;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ErrorPackage{");
        sb.append("errorCode=").append(getError());
        sb.append('}');
        return sb.toString();
    }

    public String getError() {
        // Any code outside 1 to 4, including 0 on an object that was never filled, falls through
        // to the default text.
        switch (errorCode) {
            case 0x01:
                return "Communikation NOT allowed";
            case 0x02:
                return "Wrong Index";
            case 0x03:
                return "Read/Write Error on SD Card";
            case 0x04:
                return "invalid Data";
            default:
                return "unknow Error";
        }
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 5) {
            return false;
        }
        setValues(bytes);
        return true;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        // Only byte 3 is read; bytes 0 to 2 and byte 4 are ignored.
        this.errorCode = bytes[3];
    }
}
