package com.vallarix.util;

/**
 * CRC-16/CCITT-FALSE: polynomial x^16 + x^12 + x^5 + 1 (0x1021), initial value 0xFFFF, bits
 * processed most significant first, no reflection, no final XOR.
 */
public class CRC16 {
    private static final int POLYNOMIAL = 0x1021;

    public static int encode(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // The mask keeps a negative byte from sign-extending into the high bits before the
            // shift.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Bit 15 is tested before the shift, so the polynomial is applied when that bit
                // drops out.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ POLYNOMIAL : crc << 1;
            }
        }
        // crc grows past 16 bits as it shifts, so only the low 16 are kept; empty data gives
        // 0xFFFF.
        return crc & 0xFFFF;
    }
}
