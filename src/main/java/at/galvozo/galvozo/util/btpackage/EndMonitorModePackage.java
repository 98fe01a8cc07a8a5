/*
 * Recognises a 4-byte frame that carries no fields; accepting the length is its whole effect,
 * since setValues stores nothing.
 */
package at.galvozo.galvozo.util.btpackage;

public class EndMonitorModePackage extends BasicBluetoothPackage {

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 4) {
            return false;
        }
        setValues(bytes);
        return true;
    }

    @Override
    protected void setValues(Byte[] bytes) {

    }
}
