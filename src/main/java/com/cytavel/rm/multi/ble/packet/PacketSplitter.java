/*
 * Turns a CheckedData message into a list of Packets, and reassembles such a list back into a
 * CheckedData. split cuts the bytes into a first packet carrying the message CRC plus 13 bytes,
 * 15-byte middle packets, and a final packet with the rest; each packet's address is its byte
 * offset. merge joins payloads in list order and checks the result against the CRC in the first
 * packet. fromChunks wraps already-encoded frames for sending without parsing them.
 */
package com.cytavel.rm.multi.ble.packet;

import com.cytavel.rm.multi.ble.exception.MultiCRCErrorException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 把大数据拆成小包
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PacketSplitter {

    /**
     * 把数据分割成若干包， 数据不超过15字节时直接生成一个包，超过时拆成N个包
     * 注意，描述头总是在第0个包中
     *
     * @param data 要拆包的数据
     * @return 拆出的包
     */
    public static List<Packet> split(CheckedData data) {
        // A null message gives null, not an empty list.
        if (data == null) {
            return null;
        }
        List<Packet> packets = new ArrayList<>();
        // Exactly 15 bytes still fit one packet; 16 or more are split.
        if (data.getData().length > Packet.MAX_SINGLE_PAYLOAD) {
            byte[] rawData = data.getData();
            // startIndex is both the read offset and the packet address, so addresses are byte
            // offsets, not packet numbers. For example, 40 bytes give addresses 0, 13 and 28,
            // carrying 13, 15 and 12 data bytes.
            int i = 0, startIndex = 0;
            while (true) {
                // 第一包需要算上CRC的长度
                if (i == 0) {
                    // Reading 13 bytes cannot overrun here, because this branch only runs with at
                    // least 16 bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(Packet.Payload.MAX_PAYLOAD_WITH_CRC);
                    buffer.put(rawData, startIndex, Packet.Payload.MAX_PAYLOAD_WITH_CRC);
                    packets.add(new Packet().pack(startIndex, false, new Packet.Payload().setHeaderAndPayload(data.getCrc(), buffer.array())));
                    startIndex += Packet.Payload.MAX_PAYLOAD_WITH_CRC;
                } else {
                    // A remainder of exactly 15 goes into the last packet, and every earlier step
                    // leaves more than zero bytes, so no empty final packet is emitted.
                    if (rawData.length - startIndex <= Packet.Payload.MAX_PAYLOAD_LENGTH) {
                        int remainSize = rawData.length - startIndex;
                        ByteBuffer buffer = ByteBuffer.allocate(remainSize);
                        buffer.put(rawData, startIndex, remainSize);
                        packets.add(new Packet().pack(startIndex, true, new Packet.Payload().setPayload(buffer.array())));
                        break;
                    } else {
                        ByteBuffer buffer = ByteBuffer.allocate(Packet.Payload.MAX_PAYLOAD_LENGTH);
                        buffer.put(rawData, startIndex, Packet.Payload.MAX_PAYLOAD_LENGTH);
                        packets.add(new Packet().pack(startIndex, false, new Packet.Payload().setPayload(buffer.array())));
                        startIndex += Packet.Payload.MAX_PAYLOAD_LENGTH;
                    }
                }

                i++;
            }
        } else {
            // 数据不超过15字节时直接生成一个包
            packets.add(new Packet().pack(0, true, new Packet.Payload().setPayload(data.getData())));
        }
        return packets;
    }

    /**
     * 生成可发送的分包
     *
     * @param chunks 所有分包
     * @return 包集合
     */
    public static List<Packet> fromChunks(PacketChunks chunks) {
        List<Packet> packets;
        // A null wrapper or a null list gives null.
        if (chunks == null || chunks.getChunks() == null) {
            packets = null;
        } else {
            packets = new ArrayList<>();
            for (byte[] packet : chunks.getChunks()) {
                Packet pac = new Packet();
                // Nothing is parsed: these packets have no address, length or payload fields, only
                // the bytes toBytes returns.
                pac.setRawBytes(packet);
                packets.add(pac);
            }
        }
        return packets;
    }

    /**
     * 合并分包数据
     *
     * @param packets 拆散的数据包
     * @return 合并出的数据
     * @throws MultiCRCErrorException e
     */
    public static CheckedData merge(List<Packet> packets) throws MultiCRCErrorException {
        // The list must be non-null; an empty list gives null.
        if (packets.size() == 0) {
            return null;
        } else if (packets.size() == 1) {
            Packet p = packets.get(0);
            // A single packet carries no message CRC header, so its data is returned without a
            // whole-message check.
            return new CheckedData(p.getPayload().getPayload());
        } else if (packets.size() > 1) {
            int len = 0;
            for (Packet p : packets) {
                // The buffer is sized from each packet's length field, which counts data bytes
                // only, e.g. 13 + 15 + 12 = 40.
                len = len + p.getPayloadLength();
            }
            ByteBuffer buffer = ByteBuffer.allocate(len);
            for (Packet p : packets) {
                // Payloads are joined in list order and addresses are ignored, so the list must
                // already be in sending order.
                buffer.put(p.getPayload().getPayload());
            }
            CheckedData data = new CheckedData(buffer.array());
            // The first packet's header holds the CRC that split computed over the whole original
            // message.
            if (!data.isCrcValid(packets.get(0).getPayload().getHeader())) {
                throw new MultiCRCErrorException();
            }
            return data;
        } else {
            return null;
        }
    }

}
