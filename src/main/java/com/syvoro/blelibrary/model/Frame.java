/*
 * Models one BLE frame and its payload, laid out on the wire as a 2-byte CRC, a 2-byte big-endian
 * index, one length byte and then the payload bytes. build fills the fields from an index, a last
 * flag and a Payload and computes the CRC. parse does the reverse from received bytes and rejects
 * a frame whose CRC does not match. toBytes serialises either result. The frame CRC covers the
 * index, the length byte and the payload, including any header. computeCrc also gives CheckedBytes
 * its whole-message checksum.
 */
package com.syvoro.blelibrary.model;

import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.OverLengthException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;
import com.syvoro.blelibrary.utils.CrcUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Frame {
    /**
     * 一个包长度最多为20
     */
    public static final int MAX_FRAME_WITH_CRC = 20;

    /**
     * 单包Payload长度(一个包长度最多是20，包内容包括CRC+Index+Length占用5byte，数据一般占用15byte)；
     */
    public static final int MAX_PAYLOAD = 15;

    /**
     * 追加CRC的长度
     */
    public static final int CRC_SIZE = 2;
    /**
     * 最大有效长度
     */
    public static final int MAX_PAYLOAD_WITH_CRC = 18;

    /**
     * Index占2个字节
     */
    public static final int INDEX_SIZE = 2;
    /**
     * 包长度大小，便于计算
     */
    public static final int LENGTH_SIZE = 1;
    /**
     * 最大包长度
     */
    public static final int MAX_FRAME = 23;

    /**
     * build Frame, the max payload size is 18
     */
    public static class Payload {
        public static final int MAX_SINGLE_PAYLOAD = Frame.MAX_PAYLOAD;
        /**
         * The first frame of a split message spends 2 of its 15 payload bytes on the message CRC
         * header, which leaves 13 for data.
         */
        public static final int MAX_CRC_PAYLOAD_DATA = Frame.MAX_PAYLOAD - 2;
        public static final int MAX_UNPACK_SIZE = 18;
        public static final int MAX_CRC_PAYLOAD = 16;
        private byte[] header;
        private byte[] data;

        public Payload setData(byte[] data) {
            if (data.length > MAX_SINGLE_PAYLOAD) {
                throw new OverLengthException("HBPackagePayload", MAX_SINGLE_PAYLOAD);
            }
            this.data = data;
            return this;
        }

        /**
         * setter
         *
         * @param crc
         * @param payload
         * @return
         */
        public Payload setHeaderAndData(byte[] crc, byte[] payload) {
            if (payload.length > MAX_CRC_PAYLOAD_DATA) {
                throw new OverLengthException("HBPackagePayload with CRC", MAX_CRC_PAYLOAD_DATA);
            }
            this.header = crc;
            this.data = payload;
            return this;
        }

        /**
         * parse source bytes
         *
         * @param payload
         * @return
         * @throws UnPackOutOfSizeException
         */
        public Payload parse(byte[] payload, boolean hasCrc) throws UnPackOutOfSizeException {

            // Slices over 18 bytes are rejected; with hasCrc the first two bytes become the header
            // and the rest the data, otherwise everything is data.
            if (payload.length > MAX_UNPACK_SIZE) {
                throw new UnPackOutOfSizeException();
            }
            if (hasCrc) {
                this.header = Arrays.copyOfRange(payload, 0, 2);
                this.data = Arrays.copyOfRange(payload, 2, payload.length);
            } else {
                this.data = Arrays.copyOf(payload, payload.length);
            }
            return this;
        }

        /**
         * getter
         *
         * @return
         */
        public byte[] getHeader() {
            return this.header;
        }

        /**
         * getter
         *
         * @return
         */
        public int getDataLength() {
            return this.data.length;
        }

        /**
         * getter
         *
         * @return
         */
        public byte[] getData() {
            return this.data;
        }

        /**
         * get payload bytes, including header and data
         *
         * @return
         */
        public byte[] getPayloadBytes() {
            // Returns the header followed by the data, or the data array itself when no header was
            // set; both the frame CRC and toBytes use this sequence.
            if (this.header != null) {
                return ByteBuffer.allocate(this.header.length + this.data.length)
                        .put(this.header)
                        .put(this.data)
                        .array();
            }
            return this.data;
        }
    }

    /****************************************************************/
    private byte[] rawBytes = null;
    private byte[] crc; // 2 crc校验字节(16bit)
    private byte[] index; // 2 标记包的序列号
    private byte lengthByte; // 1 后面数据(payload)的总长度，最高位bit7标记：1是最后一个包,占8bit，所以最大是127
    private Payload payload;

    /**
     * 构建新的Frame
     *
     * @param index   消息的指定index
     * @param isLast  是否最后一个
     * @param payload 消息的Payload
     * @return
     */
    public Frame build(int index, boolean isLast, Payload payload) {
        // Index 参数必须是两个字节
        this.index = new byte[]{(byte) ((index & 0xFF00) >> 8), (byte) (index & 0xFF)};
        // The low 7 bits hold the data length without any CRC header, and bit 7 is set on the last
        // frame; for example, 13 data bytes in a non-last frame give 0x0D, and 12 bytes in the
        // last frame give 0x8C. Index values over 65535 lose their high bits.
        byte _length = (byte) (payload.getDataLength() & 0xFF);
        if (isLast) {
            _length |= 0x80;
        }
        this.lengthByte = _length;
        this.payload = payload;
        // The CRC is computed over the index, the length byte and the payload bytes; toBytes then
        // places it in front.
        byte[] bytes = ByteBuffer.allocate(3 + payload.getPayloadBytes().length)
                .put(this.index)
                .put(_length)
                .put(payload.getPayloadBytes())
                .array();

        // 计算CRC
        this.crc = computeCrc(bytes);
        return this;
    }

    /**
     * 解析Frame
     *
     * @param bytes
     * @return
     * @throws CRCErrorException
     * @throws UnPackOutOfSizeException
     */
    public Frame parse(byte[] bytes) throws CRCErrorException, UnPackOutOfSizeException {

        if (bytes.length > MAX_FRAME) {
            throw new UnPackOutOfSizeException();
        }

        try {
            // 按照按照索引反序列化
            this.crc = Arrays.copyOfRange(bytes, 0, 2);
            this.index = Arrays.copyOfRange(bytes, 2, 4);
            this.lengthByte = Arrays.copyOfRange(bytes, 4, 5)[0];

            /**
             * 根据Frame的规格以及头包具有CRC字节(2 bytes),所以Frame.MAX_PAYLOAD是不准确的，
             * 头包头具有CRC所以如下处理
             */
            boolean hasCrc = !isLast() && getIndex() == 0;
            // Only a frame with index 0 that is not marked last is taken to carry a 2-byte CRC
            // header, as split builds it, so the slice is 2 bytes longer than the length byte
            // says. Example: length byte 0x0D at index 0 slices bytes 5 to 20, which is 15 bytes.
            byte[] payload = Arrays.copyOfRange(bytes, 5, 5 + (hasCrc ? getLength() + CRC_SIZE : getLength()));
            this.payload = new Payload().parse(payload, hasCrc);

            // 验证crc
            if (!checkCrc(this.crc)) {
                // The CRC is checked only after the payload is parsed, because checkCrc rebuilds
                // the covered bytes from the parsed fields.
                throw new CRCErrorException();
            }
            return this;

        } catch (ArrayIndexOutOfBoundsException e) {
            // Arrays.copyOfRange throws this when a start offset lies past the end of short input;
            // here it is reported as a size error.
            throw new UnPackOutOfSizeException();
        }
    }

    /**
     * setter
     *
     * @param bytes
     */
    public void setRawBytes(byte[] bytes) {
        rawBytes = bytes;
    }

    /**
     * 转换Frame的载荷字节
     *
     * @return
     */
    public byte[] toBytes() {
        // Raw bytes set through setRawBytes take precedence over any built or parsed fields.
        if (rawBytes != null) {
            return rawBytes;
        }
        return ByteBuffer.allocate(5 + payload.getPayloadBytes().length)
                .put(this.crc)
                .put(this.index)
                .put(this.lengthByte)
                .put(this.payload.getPayloadBytes())
                .array();
    }

    /**
     * getter
     *
     * @return
     */
    public int getIndex() {
        // Reads the two index bytes as an unsigned big-endian value; for example, {0x00, 0x1C}
        // gives 28.
        return 0
                + ((index[0] & 0xFF) << 8)
                + (index[1] & 0xFF);
    }

    /**
     * getter
     *
     * @return
     */
    public int getLength() {
        //长度不包括第一个包的crc字节(2)
        return (lengthByte & 0x7F) + 0;
    }

    /**
     * getter
     *
     * @return
     */
    public boolean isLast() {
        return (lengthByte & 0x80) + 0 != 0;
    }

    /**
     * getter
     *
     * @return
     */
    public byte[] getCrc() {
        return this.crc;
    }

    /**
     * getter
     *
     * @return
     */
    public Payload getPayload() {
        return this.payload;
    }

    /**
     * check crc checksum
     *
     * @param crc
     * @return
     */
    public boolean checkCrc(byte[] crc) {
        // Rebuilds the same byte sequence as build (index, then length byte, then payload bytes)
        // and compares its CRC with the given one.
        byte[] bytes = ByteBuffer.allocate(3 + payload.getPayloadBytes().length)
                .put(this.index)
                .put(this.lengthByte)
                .put(this.payload.getPayloadBytes())
                .array();

        return Arrays.equals(crc, computeCrc(bytes));
    }

    /**
     * compute crc check-sum
     *
     * @param data
     * @return
     */
     static byte[] computeCrc(byte[] data) {
        // The 16-bit value from CrcUtils is returned high byte first.
        int crc = CrcUtils.calculate(data);
        return new byte[]{
                (byte) ((crc >> 8) & 0xFF),
                (byte) (crc & 0xFF)
        };
    }
}
