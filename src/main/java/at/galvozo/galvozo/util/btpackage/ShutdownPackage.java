/*
 * Recognises a shutdown frame by its length alone: exactly 4 bytes are accepted, and setValues
 * reads nothing.
 */
package at.galvozo.galvozo.util.btpackage;

public class ShutdownPackage extends BasicBluetoothPackage {
    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        if (bytes.length == 4) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {

    }
}
