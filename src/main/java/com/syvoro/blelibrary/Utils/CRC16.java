package com.syvoro.blelibrary.Utils;

/**
 * CRC-16 (CRC-16/ARC, also called CRC-16/IBM): polynomial 0x8005 processed bit-reflected (0xA001),
 * initial value 0, no final xor; "123456789" gives 0xBB3D. The result is the 16-bit value; callers
 * put it high byte first.
 */
public class CRC16 {
    public static int crc16(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }
}
