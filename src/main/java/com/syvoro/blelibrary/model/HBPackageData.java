/*
 * Packs and unpacks single BLE packages laid out as a 2-byte CRC, a 2-byte big-endian offset, 1
 * size byte and the payload. The package CRC covers everything after it, so pack computes it last
 * and unPack checks it only after reading the payload. The nested payload class holds data bytes
 * plus an optional 2-byte CRC; a received package carries that CRC only when it is the first of
 * several. Writes allow 20 bytes per package and reads allow 23.
 */
package com.syvoro.blelibrary.model;

import com.syvoro.blelibrary.Utils.CRC16;
import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.OverLengthException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class HBPackageData {
    /**
     * 读取数据时的最大长度
     */
    public static final int PACKAGE_DATA_MAX_LENGTH_READ = 23;
    /**
     * 写入数据时的最大长度
     */
    public static final int PACKAGE_DATA_MAX_LENGTH_WRITE = 20;

    /**
     * 读取数据时Payload的最大长度
     */
    public static final int PAYLOAD_LENGTH_READ = PACKAGE_DATA_MAX_LENGTH_READ - 2 - 2 - 1;
    /**
     * 写入数据时Payload的最大长度
     */
    public static final int PAYLOAD_LENGTH_WRITE = PACKAGE_DATA_MAX_LENGTH_WRITE - 2 - 2 - 1;

    /**
     * The 5 header bytes leave payload limits of 23-5=18 when reading and 20-5=15 when writing.
     */
    public static final int CRC_LENGTH = 2;

    public static final int OFFSET_LENGTH = 2;

    public static final int SIZE_LENGTH = 1;

    private byte[] crc16;
    private byte[] offset;
    /**
     * The low 7 bits give the payload data length, not counting a payload CRC; the high bit marks
     * the last package.
     */
    private byte size;
    private HBPackagePayload payload;

    /**
     * Once set, getPackageData returns it unchanged instead of building it from the fields.
     */
    private byte[] packageData = null;

    public static class HBPackagePayload {
        /**
         * 未解析时数据的最大长度
         */
        public static final int MAX_LENGTH_READ = PAYLOAD_LENGTH_READ;
        /**
         * 未解析时,带CRC的payload最大长度
         */
        public static final int MAX_LENGTH_WITH_CRC_READ = PAYLOAD_LENGTH_READ - CRC_LENGTH;

        /**
         * 未封包时数据的最大长度
         */
        public static final int MAX_LENGTH_WRITE = PAYLOAD_LENGTH_WRITE;
        /**
         * 未封包时,带CRC的payload最大长度
         */
        public static final int MAX_LENGTH_WITH_CRC_WRITE = PAYLOAD_LENGTH_WRITE - CRC_LENGTH;

        private byte[] crc16;
        private byte[] data;

        public HBPackagePayload() {
        }

        public HBPackagePayload pack(byte[] crc16, byte[] data) {
            // Leaves room for the CRC: at most 15-2=13 data bytes.
            if (data.length > MAX_LENGTH_WITH_CRC_WRITE)
                throw new OverLengthException("HBPackagePayload with CRC", MAX_LENGTH_WITH_CRC_WRITE);
            this.crc16 = crc16;
            this.data = data;
            return this;
        }

        public HBPackagePayload pack(byte[] data) {
            if (data.length > MAX_LENGTH_WRITE)
                throw new OverLengthException("HBPackagePayload", MAX_LENGTH_WRITE);
            this.data = data;
            return this;
        }

        /**
         * When the flag is true, the first two bytes become crc16 and the rest become data;
         * otherwise all bytes become data and crc16 is left untouched.
         */
        public HBPackagePayload unPack(byte[] packageBytes, boolean noCRCPayloadHeader) throws UnPackOutOfSizeException {
            if (packageBytes.length > MAX_LENGTH_READ)
                throw new UnPackOutOfSizeException();
            if (noCRCPayloadHeader) {
                this.crc16 = Arrays.copyOfRange(packageBytes, 0, CRC_LENGTH);
                this.data = Arrays.copyOfRange(packageBytes, CRC_LENGTH, packageBytes.length);
            } else {
                this.data = Arrays.copyOf(packageBytes, packageBytes.length);
            }
            return this;
        }

        public byte[] getCrc16() {
            return crc16;
        }

        public int getDataLength() {
            return data.length;
        }

        public byte[] getData() {
            return data;
        }

        public byte[] getPayloadData() {
            if (crc16 != null)
                return ByteBuffer.allocate(crc16.length + data.length)
                        .put(crc16).put(this.data).array();
            else
                return this.data;
        }
    }

    /**
     * 封包
     *
     * @param offset  偏移量
     * @param isLast  是否是最后一包
     * @param payload 负载数据
     * @return 当前对象
     */
    public HBPackageData pack(int offset, boolean isLast, HBPackagePayload payload) {
        // 构建偏移量,高字节在前
        byte[] offsetBytes = new byte[]{(byte) ((offset & 0xFF00) >> 8), (byte) (offset & 0xFF)};
        // Counts data only: 5 data bytes in the last package give 0x05|0x80 = 0x85, even when a
        // payload CRC precedes them.
        byte sizeByte;
        sizeByte = (byte) (payload.getDataLength() & 0xFF);
        if (isLast) sizeByte |= 0x80;
        this.offset = offsetBytes;
        this.size = sizeByte;
        this.payload = payload;
        // 构建CRC
        byte[] offsetSizePayload = ByteBuffer.allocate(OFFSET_LENGTH + SIZE_LENGTH + payload.getPayloadData().length)
                .put(this.offset).put(this.size).put(payload.getPayloadData()).array();
        this.crc16 = crc16(offsetSizePayload);

        return this;
    }

    /**
     * 解包
     *
     * @param packageBytes 收到的整包数据
     * @return 当前对象
     */
    public HBPackageData unPack(byte[] packageBytes) throws CRCErrorException, UnPackOutOfSizeException {
        // 校验长度
        if (packageBytes.length > PACKAGE_DATA_MAX_LENGTH_READ)
            throw new UnPackOutOfSizeException();
        // Input shorter than the 5-byte header ends in the catch: the header copies are
        // zero-padded, but the payload copy starts past the end and throws.
        try {
            // 获取CRC、偏移量和长度
            this.crc16 = Arrays.copyOfRange(packageBytes, 0, CRC_LENGTH);
            this.offset = Arrays.copyOfRange(packageBytes, CRC_LENGTH, CRC_LENGTH + OFFSET_LENGTH);
            this.size = Arrays.copyOfRange(packageBytes, CRC_LENGTH + OFFSET_LENGTH, CRC_LENGTH + OFFSET_LENGTH + SIZE_LENGTH)[0];

            // The first of several packages (offset 0, end bit clear) carries 2 CRC bytes not
            // counted in size, so size 0x05 at offset 0 copies 7 bytes; a lone last package
            // carries none.
            boolean isFirst = !isEnd() && getOffset() == 0;
            int maxCopy = isFirst ? getSize() + CRC_LENGTH : getSize();

            // If size claims more bytes than arrived, the copy is zero-padded, and more than 18
            // bytes makes the payload throw.
            byte[] payloadData = Arrays.copyOfRange(packageBytes,
                    CRC_LENGTH + OFFSET_LENGTH + SIZE_LENGTH,
                    CRC_LENGTH + OFFSET_LENGTH + SIZE_LENGTH + maxCopy);

            this.payload = new HBPackagePayload().unPack(payloadData, isFirst);

            if (!checkCRC(crc16))
                throw new CRCErrorException();

            return this;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new UnPackOutOfSizeException();
        }
    }

    public void setPackageData(byte[] packageData) {
        this.packageData = packageData;
    }

    /**
     * Without setPackageData, pack or unPack must have run first, or the null fields throw
     * NullPointerException.
     */
    public byte[] getPackageData() {
        if (packageData != null)
            return packageData;
        else
            return ByteBuffer.allocate(crc16.length + offset.length + 1 +
                    payload.getPayloadData().length)
                    .put(crc16).put(offset).put(this.size).put(payload.getPayloadData()).array();
    }

    public int getOffset() {
        int off = 0;

        off += ((offset[0] & 0xFF) << 8);
        off += (offset[1] & 0xFF);
        return off;
    }

    public int getSize() {
        // Drops the last-package bit, giving 0 to 127.
        return (size & 127) + 0;
    }

    public boolean isEnd() {
        return ((size & 128) + 0) != 0;
    }

    public byte[] getCrc16() {
        return crc16;
    }

    public HBPackagePayload getPayload() {
        return payload;
    }

    /**
     * Keeps the low 16 bits of the CRC16 result, high byte first.
     */
    static byte[] crc16(byte[] phout) {
        int res = CRC16.crc16(phout);
        return new byte[]{(byte) ((res >> 8) & 0xFF), (byte) (res & 0xFF)};
    }

    /**
     * 校验CRC
     *
     * @param checkCRC 需要比对的CRC
     * @return CRC是否一致
     */
    public boolean checkCRC(byte[] checkCRC) {
        // Recomputes over the current offset, size and full payload rather than reading the stored
        // crc16.
        return Arrays.equals(checkCRC, crc16(ByteBuffer.allocate(HBPackageData.OFFSET_LENGTH + HBPackageData.SIZE_LENGTH +
                payload.getPayloadData().length)
                .put(offset).put(size).put(payload.getPayloadData()).array()));
    }
}
