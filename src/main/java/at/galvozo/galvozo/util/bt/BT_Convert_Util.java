package at.galvozo.galvozo.util.bt;

import java.nio.charset.Charset;

/**
 * Byte conversions of the device protocol. Multi-byte values are big-endian, the high byte
 * first, e.g. getShort(0x00, 0xFA) is 250. Strings are UTF-8.
 */
public class BT_Convert_Util {

    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Both bytes are taken unsigned; the result is signed, so (255, 254) gives -2.
     */
    public static short getShort(byte high, byte low) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static int getInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /**
     * The reverse of getShort: {high, low}.
     */
    public static byte[] short2bytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] string2bytes(String s) {
        return s.getBytes(CHARSET);
    }

    /**
     * Reads up to the first zero byte, so zero-padded fields come back without the padding.
     */
    public static String getString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, CHARSET);
    }

    public static String getString(Byte[] bytes) {
        byte[] unboxed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            unboxed[i] = bytes[i];
        }
        return getString(unboxed);
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}
