package at.galvozo.galvozo.util;

/**
 * CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, not reflected, no final xor.
 */
public class CRC16 {

    private static final int POLYNOMIAL = 0x1021;

    /**
     * Returns the 16-bit value, 0 to 0xFFFF; e.g. the ASCII bytes of "123456789" give 0x29B1.
     */
    public static int getCRC(Byte[] data) {
        int crc = 0xFFFF;
        for (Byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ POLYNOMIAL;
                } else {
                    crc = crc << 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
