/*
 * Wraps a command's raw bytes together with a 2-byte CRC that HBPackageData.crc16 computes once,
 * at construction. A string is parsed as hex pairs by default, or taken as platform-encoded bytes
 * when hex is false. checkCRC recomputes the CRC from the current data before comparing.
 */
package com.syvoro.blelibrary.model;

import com.syvoro.blelibrary.Utils.HexUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class HBCommand {
    private byte[] data;
    private byte[] CRC16;

    public HBCommand(byte[] data) {
        this.data = data;
        CRC16 = HBPackageData.crc16(data);
    }

    public HBCommand(String data) {
        this(data, true);
    }

    public HBCommand(String data, boolean hex) {
        if (hex) {
            // An odd-length string loses its last character, and a non-hex pair makes parseInt
            // throw NumberFormatException; "0A1F" gives {0x0A, 0x1F}.
            ByteBuffer byteBuffer = ByteBuffer.allocate(data.length() / 2);
            char hexChars[] = new char[2];
            for (int i = 0; i < data.length() / 2; i++) {
                hexChars[0] = data.charAt(i * 2);
                hexChars[1] = data.charAt(i * 2 + 1);
                String hexByte = new String(hexChars, 0, 2);
                byteBuffer.put((byte) ((Integer.parseInt(hexByte, 16)) & 0xFF));
            }
            this.data = byteBuffer.array();
        } else {
            this.data = data.getBytes();
        }

        CRC16 = HBPackageData.crc16(this.data);
    }


    public byte[] getData() {
        return data;
    }

    public byte[] getCRC16() {
        return CRC16;
    }

    public String getSource() {
        return HexUtils.byteArrayToString(data);
    }

    public boolean checkCRC(byte[] crc) {
        return Arrays.equals(crc, HBPackageData.crc16(data));
    }
}
