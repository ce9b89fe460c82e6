/*
 * Builds and parses one frame of the multi-packet protocol: a 2-byte CRC, a 2-byte big-endian
 * address, one byte holding payload length and the last-packet flag, then the payload. pack fills
 * the fields from an address and a Payload and computes the CRC over everything after the CRC.
 * unpack reads a received frame back into the same fields and verifies it with checkCrc. The
 * nested Payload carries either plain data or, in the first packet of a split message, the whole
 * message's CRC followed by data. When raw bytes are set, toBytes returns them instead of the
 * fields.
 */
package com.cytavel.rm.multi.ble.packet;

import com.cytavel.rm.multi.ble.exception.MultiCRCErrorException;
import com.cytavel.rm.multi.ble.exception.MultiOverLengthException;
import com.cytavel.rm.multi.ble.exception.MultiUnPackOutOfSizeException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 数据包结构
 * 包格式：
 * |        说明       |    长度(字节)    |
 * |      crc         |        2        |
 * |    address       |        2        |
 * | lengthAndFlag    |        1        |
 * |    payload       |       0-18      |
 * crc 基于 address、lengthAndFlag 和 payload 计算
 * 1. 如果数据不超过15字节。 payload等于所有数据，is_end为true
 * 2. 如果数据超过15字节。拆分成多个包
 *       2.1 首包负载为整个数据的CRC(2字节)加13字节数据, is_end为false
 *       2.2 中间包负载为15字节, is_end为false
 *       2.3 最后一个包负载为剩余数据, is_end为true
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Packet {

    public static final int CRC_SIZE = 2;
    public static final int ADDRESS_SIZE = 2;
    public static final int LENGTH_SIZE = 1;
    public static final int MAX_SINGLE_PAYLOAD = 15;
    public static final int MAX_UNPACK_PAYLOAD = 18;
    // 2 + 2 + 1 + 18 = 23 bytes, the longest frame unpack accepts.
    public static final int MAX_HEADER_FRAME_SIZE = CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE + Payload.MAX_PARSE_LENGTH;
    // 2 + 2 + 1 + 15 = 20 bytes, a frame carrying a full 15-byte payload.
    public static final int MAX_FRAME_SIZE = CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE + Payload.MAX_PAYLOAD_LENGTH;

    private byte[] crc;
    // 包地址 占2字节
    private byte[] address;
    /* 低7位为负载长度，最高位为 is_end
     * 0-------------------------------8
     * | length(0-6)     |  is_end(7)  |
     */
    private byte lengthAndFlag;
    private Payload payload;

    // for receive
    private byte[] rawBytes = null;

    /**
     * 打包数据
     *
     * @param address 包地址（编号）
     * @param isLast  是否为最后一包
     * @param payload 载荷数据
     * @return 生成的包
     */
    public Packet pack(int address, boolean isLast, Payload payload) {
        // 地址按大端序占2字节
        byte[] addr = {(byte) ((address & 0xFF00) >> ADDRESS_SIZE * 4), (byte) (address & 0xff)};
        // is_end 为最高位
        int lnf = payload.getPayloadLength() & 0xff;
        // The low 7 bits hold the data length, which the Payload setters cap at 15, and bit 7
        // marks the last packet: 13 bytes give 0x0D, or 0x8D when last. For a first packet the
        // length counts only the data, not the 2 header bytes. The address is shifted by
        // ADDRESS_SIZE * 4 = 8 bits, so address 28 encodes as {0x00, 0x1C}.
        if (isLast) {
            lnf = lnf | 0x80;
        }
        // The CRC covers the address, the length byte and all payload bytes including any header,
        // the same bytes checkCrc later rebuilds.
        byte[] data = ByteBuffer.allocate(ADDRESS_SIZE + LENGTH_SIZE + payload.toBytes().length)
                .put(addr).put((byte) lnf).put(payload.toBytes())
                .array();
        this.address = addr;
        this.lengthAndFlag = (byte) (lnf & 0xff);
        this.payload = payload;
        this.crc = computeCrc(data);
        return this;
    }

    /**
     * 解包
     *
     * @param data 包数据
     * @return 包对象
     * @throws MultiCRCErrorException          校验错误
     * @throws MultiUnPackOutOfSizeException 解包时长度不对
     */
    public Packet unpack(byte[] data) throws MultiCRCErrorException, MultiUnPackOutOfSizeException {
        // Rejects frames over 23 bytes before any field is read.
        if (data.length > MAX_HEADER_FRAME_SIZE) {
            throw new MultiUnPackOutOfSizeException();
        }
        try {
            this.crc = Arrays.copyOfRange(data, 0, CRC_SIZE);
            this.address = Arrays.copyOfRange(data, CRC_SIZE, CRC_SIZE + ADDRESS_SIZE);
            this.lengthAndFlag = Arrays.copyOfRange(data, CRC_SIZE + ADDRESS_SIZE, CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE)[0];
            // 首包处理中 CRC 没有从payload里拆出来
            boolean isAppendCrc = !isLast() && getAddress() == 0;
            // The first packet of a split message is recognised as address 0 without the last
            // flag. Its payload is read as the length field plus 2 CRC bytes, e.g. length 13 reads
            // 15 bytes starting at offset 5.
            byte[] p = Arrays.copyOfRange(data, CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE, isAppendCrc ? CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE + getPayloadLength() + CRC_SIZE : CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE + getPayloadLength());
            // When isAppendCrc is set, parse moves the leading 2 bytes into the header.
            this.payload = new Payload().parse(p, isAppendCrc);
            // Compares the received CRC with one recomputed from the parsed fields; on a mismatch
            // it throws, but this object's fields have already been overwritten.
            if (!checkCrc(this.crc)) {
                throw new MultiCRCErrorException();
            }
            return this;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new MultiUnPackOutOfSizeException();
        }
    }

    /**
     * 设置原始数据
     *
     * @param data 原始数据
     */
    public void setRawBytes(byte[] data) {
        // Once set, toBytes returns these bytes unchanged instead of rebuilding the frame from its
        // fields.
        rawBytes = data;
    }

    public byte[] toBytes() {
        if (rawBytes != null) {
            return rawBytes;
        }
        // Otherwise the frame is rebuilt in wire order, which needs crc, address and payload to
        // have been set by pack or unpack.
        return ByteBuffer.allocate(CRC_SIZE + ADDRESS_SIZE + LENGTH_SIZE + payload.toBytes().length)
                .put(crc).put(address).put(lengthAndFlag).put(payload.toBytes())
                .array();
    }

    // 包地址
    public int getAddress() {
        int i = 0x0;
        // High byte first, so {0x00, 0x1C} gives 28.
        i += (address[0] & 0xff) << ADDRESS_SIZE * 4;
        i += address[1] & 0xff;
        return i;
    }

    // 负载长度
    public int getPayloadLength() {
        int i = 0x0;
        // Masks off the last-packet bit, so 0x8D reads as 13.
        i += lengthAndFlag & 0x7f;
        return i;
    }

    // 是否为末尾包
    public boolean isLast() {
        int i = 0x0;
        i += lengthAndFlag & 0x80;
        return i != 0;
    }

    // CRC
    public byte[] getCrc() {
        return crc;
    }

    // 载荷
    public Payload getPayload() {
        return payload;
    }

    /**
     * 检查CRC是否正确
     *
     * @param checkCrc 用于检查的CRC
     * @return crc是否正确
     */
    public boolean checkCrc(byte[] checkCrc) {
        // Rebuilds the CRC input exactly as pack does, so a packet produced by pack compares equal
        // with its own CRC.
        byte[] data = ByteBuffer.allocate(ADDRESS_SIZE + LENGTH_SIZE + payload.toBytes().length)
                .put(address).put(lengthAndFlag).put(payload.toBytes())
                .array();
        byte[] comp = computeCrc(data);
        return Arrays.equals(checkCrc, comp);
    }

    /**
     * 计算CRC
     *
     * @param data 要计算的数据
     * @return CRC的字节数组
     */
    public static byte[] computeCrc(byte[] data) {
        int crc = CrcCalculator.calculate(data);
        // Keeps the low 16 bits of the calculator's result, high byte first; any higher bits are
        // dropped.
        return new byte[]{(byte) ((crc >> 8) & 0xff), (byte) (crc & 0xff)};
    }

    /**
     * 包载荷，里面为实际的数据
     * 有三种，分别为：只有数据，可同时有CRC和数据，可解包的POJO数据
     */
    public static class Payload {
        // 单包数据载荷
        public static final int MAX_PAYLOAD_LENGTH = 15;
        // 首包数据载荷
        public static final int MAX_PAYLOAD_WITH_CRC = 13;
        /**
         * Largest buffer parse accepts.
         */
        public static final int MAX_PARSE_LENGTH = 18;
        public static final int MAX_RAW_LENGTH = 16;

        /**
         * Set only for the first packet of a split message: the 2-byte CRC of the whole message.
         */
        private byte[] header;
        private byte[] data;

        public Payload() {
        }

        /**
         * 设置只有载荷的数据
         *
         * @param data 载荷
         * @return Payload
         */
        public Payload setPayload(byte[] data) {
            // Caps data at 15 bytes so it fits one frame and the 7-bit length field.
            if (data.length > MAX_PAYLOAD_LENGTH) {
                throw new MultiOverLengthException("HBPackagePayload", MAX_PAYLOAD_LENGTH);
            }
            this.data = data;
            return this;
        }

        /**
         * 首包数据
         *
         * @param payloadCrc crc
         * @param payloadBuf 数据
         * @return this
         */
        public Payload setHeaderAndPayload(byte[] payloadCrc, byte[] payloadBuf) {
            // Only the data is checked against 13; the CRC header is stored as given, and together
            // they fill 15 bytes.
            if (payloadBuf.length > MAX_PAYLOAD_WITH_CRC) {
                throw new MultiOverLengthException("HBPackagePayload with CRC", MAX_PAYLOAD_WITH_CRC);
            }
            this.header = payloadCrc;
            this.data = payloadBuf;
            return this;
        }

        /**
         * 解析数据
         *
         * @param payloadBuf 传入的payload部分
         * @param isWithCrc  是否有CRC
         * @return this
         * @throws MultiUnPackOutOfSizeException e
         */
        public Payload parse(byte[] payloadBuf, boolean isWithCrc) throws MultiUnPackOutOfSizeException {
            if (payloadBuf.length > MAX_PARSE_LENGTH) {
                throw new MultiUnPackOutOfSizeException();
            }
            if (isWithCrc) {
                // The first 2 bytes are the message CRC and the rest is data, e.g. 15 bytes split
                // into 2 + 13.
                header = Arrays.copyOfRange(payloadBuf, 0, 2);
                data = Arrays.copyOfRange(payloadBuf, 2, payloadBuf.length);
            } else {
                // Copies the buffer, so later changes to the caller's array don't reach this
                // payload.
                data = Arrays.copyOf(payloadBuf, payloadBuf.length);
            }
            return this;
        }

        /**
         * 获取CRC
         *
         * @return CRC
         */
        public byte[] getHeader() {
            return header;
        }

        /**
         * 获取负载数据长度
         *
         * @return 数据长度
         */
        public int getPayloadLength() {
            // Counts data only, never the header, which is why a first packet's length field reads
            // 13.
            return data.length;
        }

        /**
         * 获取负载数据
         *
         * @return 数据
         */
        public byte[] getPayload() {
            return data;
        }

        public byte[] toBytes() {
            // With a header, the result is a new array of header then data; without one, the data
            // array itself is returned.
            if (header != null) {
                return ByteBuffer.allocate(header.length + data.length)
                        .put(header).put(data).array();
            } else {
                return data;
            }
        }

    }

}
