/*
 * Decodes one block of a chunked transfer: a 17-byte frame around block_length data bytes, plus
 * index, block index, progress and start address fields. isByteSizeValid reads block_length from
 * bytes 14 and 15, requires the frame to be exactly that long plus 17, and then calls setValues,
 * which sizes the data array from the block_length just set. isLast reports a zero-length block,
 * and the Parcelable methods copy every field including the data bytes.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class FIFPackage extends BasicBluetoothPackage implements Parcelable {

    short index;
    int blockindex;
    byte percentage;
    int start_address;
    short block_length;
    byte[] data;


    public FIFPackage() {
    }


    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FIFPackage{");
        sb.append("index=").append(index);
        sb.append(", blockindex=").append(blockindex);
        sb.append(", percentage=").append(percentage);
        sb.append(", start_address=").append(start_address);
        sb.append(", block_length=").append(block_length);
        sb.append(", isLast=").append(this.isLast());
        sb.append(", data=");
        if (data == null) sb.append("null");
        else {
            sb.append('[');
            for (int i = 0; i < data.length; ++i)
                sb.append(i == 0 ? "" : ", ").append(data[i]);
            sb.append(']');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * True for an empty block, which arrives as a frame of exactly 17 bytes; also true on a fresh
     * object.
     */
    public boolean isLast() {
        return block_length == 0;
    }

    public int getPercentage() {
        // Widens the signed byte, so frame values above 127 come out negative.
        return percentage;
    }

    public byte[] getData() {
        // Returns the package's own array rather than a copy.
        return data;
    }

    @Override
    public boolean isByteSizeValid(Byte[] data) {
        if (data.length >= 17) {
            // Written before the length comparison, so it changes even when the method then
            // returns false.
            block_length = BT_Convert_Util.getShort(data[14], data[15]);
        } else {
            return false;
        }
        // Example: a block length of 100 needs a 117-byte frame. A negative length never matches,
        // because the array is already at least 17 long.
        if (data.length == block_length + 17) {
            setValues(data);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void setValues(Byte[] data) {
        index = BT_Convert_Util.getShort(data[3], data[4]);
        blockindex = BT_Convert_Util.getInt(data[5], data[6], data[7], data[8]);
        percentage = data[9];
        start_address = BT_Convert_Util.getInt(data[10], data[11], data[12], data[13]);
        // Relies on block_length set by isByteSizeValid; calling setValues on its own uses
        // whatever value the field held before.
        this.data = new byte[block_length];
        for (int i = 0; i < this.data.length; i++) {
            // Payload starts at index 16, so a 100-byte block fills indexes 16 to 115 and the last
            // frame byte stays unread.
            this.data[i] = data[i + 16];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Shorts go through writeValue as boxed values; the Parcel constructor reads every field
        // back in this same order.
        dest.writeValue(this.index);
        dest.writeInt(this.blockindex);
        dest.writeByte(this.percentage);
        dest.writeInt(this.start_address);
        dest.writeValue(this.block_length);
        dest.writeByteArray(this.data);
    }

    protected FIFPackage(Parcel in) {
        this.index = (Short) in.readValue(short.class.getClassLoader());
        this.blockindex = in.readInt();
        this.percentage = in.readByte();
        this.start_address = in.readInt();
        this.block_length = (Short) in.readValue(short.class.getClassLoader());
        this.data = in.createByteArray();
    }

    public static final Creator<FIFPackage> CREATOR = new Creator<FIFPackage>() {
        @Override
        public FIFPackage createFromParcel(Parcel source) {
            return new FIFPackage(source);
        }

        @Override
        public FIFPackage[] newArray(int size) {
            return new FIFPackage[size];
        }
    };
}
