package at.galvozo.galvozo.util.btpackage;

/**
 * Subclasses call setValues only after isByteSizeValid has accepted the length, so setValues may
 * index without further checks.
 */
public abstract class BasicBluetoothPackage {

    /**
     * checks the data if all data needed to interprete the package is stored in the array.
     */

    public abstract boolean isByteSizeValid(Byte[] bytes);


    /**
     * Sets the classparameters with the byte values
     */
    protected abstract void setValues(Byte[] bytes);
}
