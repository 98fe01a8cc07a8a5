/*
 * Carries the status and percentage of a running delete, taken from a 6-byte frame. A successful
 * isByteSizeValid call is what fills both fields; on a wrong length the object keeps its previous
 * values. getStatus turns the status byte into text for toString, and the Parcelable methods copy
 * the two raw bytes in a fixed order.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteProgressPackage extends BasicBluetoothPackage implements Parcelable {

    public byte status;
    public byte percent;

    public DeleteProgressPackage() {
    }


    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DeleteProgressPackage{");
        sb.append("status=").append(getStatus());
        sb.append(", percent=").append(percent);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Codes 1, 2 and 3 map to start, done and running; any other value, including 0 on an object
     * that was never filled, gives the fallback text.
     */
    public String getStatus() {
        switch (this.status) {
            case 1:
                return "start deleting";
            case 2:
                return "done deleting";
            case 3:
                return "running delting";
            default:
                return "unknow Status";
        }
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 6) {
            return false;
        }
        setValues(bytes);
        return true;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        // Only bytes 3 and 4 are read; bytes 0 to 2 and byte 5 are ignored.
        this.status = bytes[3];
        // Kept as Java's signed byte, with no conversion to a 0 to 255 range.
        this.percent = bytes[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeByte(this.status);
        dest.writeByte(this.percent);
    }

    protected DeleteProgressPackage(Parcel in) {
        this.status = in.readByte();
        this.percent = in.readByte();
    }

    public static final Parcelable.Creator<DeleteProgressPackage> CREATOR = new Parcelable.Creator<DeleteProgressPackage>() {
        @Override
        public DeleteProgressPackage createFromParcel(Parcel source) {
            return new DeleteProgressPackage(source);
        }

        @Override
        public DeleteProgressPackage[] newArray(int size) {
            return new DeleteProgressPackage[size];
        }
    };
}
