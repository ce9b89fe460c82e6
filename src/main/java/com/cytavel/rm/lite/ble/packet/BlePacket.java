/*
 * Encodes and decodes one frame of a chunked byte protocol. A frame is a 2-byte CRC, a 2-byte
 * big-endian address, and a control byte whose bit 7 marks the last frame and whose low 7 bits
 * give the data length, followed by the payload. PacketPayload holds the data, preceded by a
 * 2-byte CRC of the whole message in the first frame of a multi-frame message. encode fills the
 * fields and the frame CRC, decode slices a received array back into them and verifies the frame
 * CRC, and toBytes serializes either result or returns preset raw bytes.
 */
package com.cytavel.rm.lite.ble.packet;

import com.cytavel.rm.lite.ble.exception.LiteCRCErrorException;
import com.cytavel.rm.lite.ble.exception.LiteOverLengthException;
import com.cytavel.rm.lite.ble.exception.LiteUnPackOutOfSizeException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * @Classname BlePacket
 * @Description <p>
 * 16  | 16    | 8（bit）     | ...
 * CRC   目标地址     控制字（7+1） payload……
 * </p>
 * <p>
 * <p>
 * 控制字的内容：
 * <p>
 * <code>
 * bit   |  7   |  6 | 5 | 4 | 3 | 2 | 1 | 0
 * ------|------|----|---|---|---|---|---|---
 * 长度   |  结尾标志位  |     数据长度（2^7 = 127的长度，MTU没有这么大）
 * </code>
 * <p>
 * 每个小数据包中payload部分的长度最大为15byte
 * </p>
 */
public class BlePacket {

    public static final int SINGLE_PAYLOAD_MAX = 2;
    public static final int CRC_LENGTH = 2;
    public static final int CONTROL_LENGTH = 1;

    public static final int SINGLE_PAYLOAD_LIMIT = 15;
    public static final int MULTI_PAYLOAD_LIMIT = SINGLE_PAYLOAD_LIMIT + 3;

    public static final int MTU_PAYLOAD_LIMIT = 20;
    /**
     * 18 + 2 + 2 + 1 = 23 bytes, the most decode accepts for one received frame.
     */
    public static final int MAX_PACKET_LENGTH = MULTI_PAYLOAD_LIMIT + SINGLE_PAYLOAD_MAX + CRC_LENGTH + CONTROL_LENGTH;

    /**
     * 校验码
     */
    private byte[] crc;
    /**
     * 目标地址
     */
    private byte[] address;
    /**
     * 控制字
     */
    private byte control;
    /**
     * 有效载荷
     */
    private PacketPayload payload;

    /**
     * 存储原始数据(用于接收数据时)
     */
    private byte[] rawBytes = null;

    /**
     * @param address 2 bytes
     * @param isLast  是否为结尾包
     */
    public BlePacket encode(int address, boolean isLast, PacketPayload payload) {
        // Keeps only the low 16 bits, high byte first; for example 28 (0x001C) becomes {0x00,
        // 0x1C}.
        this.address = new byte[]{(byte) ((address & 0xFF00) >> 8), (byte) (address & 0xFF)};
        // Counts only the data bytes, never a whole-message CRC, because PacketPayload.getLength
        // returns the data array's length; decode adds SINGLE_PAYLOAD_MAX back when it slices a
        // first frame.
        this.control = (byte) (payload.getLength() & 0xFF);
        if (isLast) {
            this.control = (byte) (this.control | (1 << 7));
        }

        this.payload = payload;

        // The frame CRC covers the address, the control byte and the full payload bytes, including
        // any whole-message CRC, but not itself; checkCrc recomputes over the same span.
        this.crc = BlePacket.computeCrc(ByteBuffer.allocate(ADDRESS_LENGTH + CONTROL_LENGTH + payload.toBytes().length).put(this.address).put(control).put(payload.toBytes()).array());
        return this;
    }

    private static final int ADDRESS_LENGTH = 2;

    public BlePacket decode(byte[] data) throws LiteCRCErrorException, LiteUnPackOutOfSizeException {

        if (data.length > MAX_PACKET_LENGTH) {
            throw new LiteUnPackOutOfSizeException();
        }

        boolean withCrc = false;
        try {
            this.crc = Arrays.copyOfRange(data, 0, CRC_LENGTH);

            this.address = Arrays.copyOfRange(data, CRC_LENGTH, CRC_LENGTH + ADDRESS_LENGTH);

            byte[] mControl = Arrays.copyOfRange(data, CRC_LENGTH + ADDRESS_LENGTH, CRC_LENGTH + ADDRESS_LENGTH + CONTROL_LENGTH);
            this.control = mControl[0];

            //多包中的首包，payload前带有整体数据的crc
            if (!isLastPacket() && getAddress() == 0) {
                // A lone frame also has address 0, but it carries the last flag, so it is read
                // without a whole-message CRC.
                withCrc = true;
            }

            byte[] bodyData;
            if (withCrc) {
                // Example: a first frame with control 0x0D (length 13, not last) yields a 15-byte
                // body starting at offset 5, whose first two bytes are the whole-message CRC.
                bodyData = Arrays.copyOfRange(data, CRC_LENGTH + ADDRESS_LENGTH + CONTROL_LENGTH, (CRC_LENGTH + ADDRESS_LENGTH + CONTROL_LENGTH + getLength() + SINGLE_PAYLOAD_MAX));
            } else {
                bodyData = Arrays.copyOfRange(data, CRC_LENGTH + ADDRESS_LENGTH + CONTROL_LENGTH, (CRC_LENGTH + ADDRESS_LENGTH + CONTROL_LENGTH + getLength()));
            }

            PacketPayload packetPayload = new PacketPayload().parse(bodyData, withCrc);
            this.payload = packetPayload;

            // Checks only the frame CRC; the whole-message CRC is verified after merging, in
            // PacketUtils.mergePackets.
            if (this.checkCrc(this.crc)) {
                return this;
            } else {
                throw new LiteCRCErrorException();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Arrays.copyOfRange throws only when a start index passes the array end; an end
            // beyond it is zero-padded, so a short frame reaches the CRC check instead.
            throw new LiteUnPackOutOfSizeException();
        }
    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public byte[] toBytes() {
        // Raw bytes, set by PacketUtils.toPackets, take priority; such a packet's parsed fields
        // stay null.
        if (rawBytes != null) {
            return rawBytes;
        }
        return ByteBuffer.allocate(CRC_LENGTH + ADDRESS_LENGTH + CONTROL_LENGTH + payload.toBytes().length)
                .put(this.crc).put(this.address).put(this.control).put(this.payload.toBytes()).array();
    }

    public int getAddress() {
        int addressValue = 0;
        addressValue = addressValue + ((address[0] & 0xFF) << 8);
        addressValue = addressValue + (address[1] & 0xFF);
        return addressValue;
    }

    public int getLength() {
        int length = 0;
        length = length + (control & 0x7F);
        return length;
    }

    public boolean isLastPacket() {
        int lastFlag = 0;
        lastFlag = lastFlag + (control & 0x80);
        return lastFlag != 0;
    }

    public byte[] getCrc() {
        return this.crc;
    }

    public PacketPayload getPayload() {
        return payload;
    }

    public boolean checkCrc(byte[] packageCrc) {
        return Arrays.equals(packageCrc, BlePacket.computeCrc(ByteBuffer.allocate(ADDRESS_LENGTH + CONTROL_LENGTH + payload.toBytes().length).put(address).put(control).put(payload.toBytes()).array()));
    }

    /**
     * crc计算
     *
     * @param source 数据源
     * @return 返回2byte的数组
     */
    public static byte[] computeCrc(byte[] source) {
        // The low 16 bits of the Crc16 result are split, high byte first, into the two-byte array.
        int bigEndian = Crc16.calculate(source);

        byte[] ret = new byte[2];
        ret[0] = (byte) ((bigEndian >> 8) & 0xFF);
        ret[1] = (byte) (bigEndian & 0xFF);

        return ret;
    }


    /**
     * SINGLE_MAX and CRC_MAX both keep a frame body at 15 bytes: either 15 data bytes, or 2 CRC
     * bytes plus 13 data bytes.
     */
    public static class PacketPayload {
        public static final int SINGLE_MAX = 15;
        public static final int CRC_MAX = 13;
        public static final int MULTI_MAX = 18;

        private byte[] crc;

        private byte[] payload;

        public static final int PAYLOAD_MAX = 16;

        public PacketPayload withPayload(byte[] payload) {
            if (payload.length > SINGLE_MAX) {
                throw new LiteOverLengthException("HBPackagePayload", SINGLE_MAX);
            }

            this.payload = payload;
            return this;
        }

        public PacketPayload withCrcAndPayload(byte[] crc, byte[] payload) {
            if (payload.length > CRC_MAX) {
                throw new LiteOverLengthException("HBPackagePayload with CRC", CRC_MAX);
            }

            this.crc = crc;
            this.payload = payload;

            return this;
        }

        /**
         * Accepts up to MULTI_MAX (18) bytes; when withCrc is set, the first two bytes become the
         * CRC and the rest the data.
         */
        public PacketPayload parse(byte[] data, boolean withCrc) throws LiteUnPackOutOfSizeException {
            if (data.length > MULTI_MAX) {
                throw new LiteUnPackOutOfSizeException();
            }
            if (withCrc) {
                this.crc = Arrays.copyOfRange(data, 0, 2);
                this.payload = Arrays.copyOfRange(data, 2, data.length);
            } else {
                this.payload = Arrays.copyOf(data, data.length);
            }

            return this;
        }

        public byte[] getCrc() {
            return this.crc;
        }

        public int getLength() {
            return this.payload.length;
        }

        public byte[] getPayload() {
            return this.payload;
        }

        public byte[] toBytes() {
            if (this.crc != null) {
                return ByteBuffer.allocate(this.crc.length + this.payload.length).put(this.crc).put(this.payload).array();
            } else {
                return this.payload;
            }
        }
    }
}
