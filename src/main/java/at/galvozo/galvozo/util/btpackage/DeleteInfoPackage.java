/*
 * Holds a sector count read from an 8-byte frame and decides from it whether a delete is allowed
 * at a given delete rate. isByteSizeValid checks the length and, only on success, fills sectors
 * through setValues, so a package built from bytes has meaningful data only after that call
 * returned true. The Parcelable part writes and reads the single int so the object can be passed
 * between Android components.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

import timber.log.Timber;

public class DeleteInfoPackage extends BasicBluetoothPackage implements Parcelable {

    /**
     * Set only by setValues or the Parcel constructor; stays 0 on a fresh object, which makes
     * isDeleteable return true for any nonzero rate.
     */
    int sectors;

    public DeleteInfoPackage() {
    }

    /**
     * Uses integer division, so 2399 sectors at 20 per second gives 119 and passes, while 2400 gives
     * 120 and fails. A deletesPerSec of zero throws ArithmeticException.
     */
    public boolean isDeleteable(int deletesPerSec) {
        Timber.i("sectors %s", sectors);
        return (sectors / deletesPerSec) < 120;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DeleteInfoPackage{");
        sb.append("sectors=").append(sectors);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 8) {
            return false;
        }
        setValues(bytes);
        return true;

    }

    @Override
    protected void setValues(Byte[] bytes) {
        // Bytes 3 to 6 form the count; bytes 0 to 2 and byte 7 are not read.
        this.sectors = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the same fields in the same order as they are written
        // here.
        dest.writeInt(this.sectors);
    }

    protected DeleteInfoPackage(Parcel in) {
        this.sectors = in.readInt();
    }

    public static final Parcelable.Creator<DeleteInfoPackage> CREATOR = new Parcelable.Creator<DeleteInfoPackage>() {
        @Override
        public DeleteInfoPackage createFromParcel(Parcel source) {
            return new DeleteInfoPackage(source);
        }

        @Override
        public DeleteInfoPackage[] newArray(int size) {
            return new DeleteInfoPackage[size];
        }
    };
}
