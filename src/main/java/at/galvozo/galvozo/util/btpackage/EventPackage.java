/*
 * Reads one key event type from a 5-byte frame; toString turns it into a readable name.
 */
package at.galvozo.galvozo.util.btpackage;

public class EventPackage extends BasicBluetoothPackage {

    /**
     * 01 Event key
     * 02 Event key double click
     * 03 PowerKey
     */
    byte eventType;

    @Override
    public String toString() {
        // Kept for any type other than 1, 2 or 3, including 0 on an unfilled object, because the
        // switch has no default branch.
        String type = "Wrong Type";
        switch (eventType) {
            case 1:
                type = "Event Key";
                break;
            case 2:
                type = "Event Key Double Click";
                break;
            case 3:
                type = "PowerKey";
                break;
        }

        final StringBuffer sb = new StringBuffer("EventPackage{");
        sb.append("eventType=").append(type);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 5) {
            return false;
        } else {
            setValues(bytes);
            return true;
        }
    }

    @Override
    protected void setValues(Byte[] bytes) {
        // The type is byte 3; the rest of the frame is not read.
        eventType = bytes[3];
    }
}
