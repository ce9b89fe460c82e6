/*
 * Converts between whole messages and lists of BlePacket frames. splitPayload cuts a BytePayload
 * into encoded frames for sending, and toPackets wraps chunks that are already encoded without
 * parsing them. mergePackets joins decoded frames back into a BytePayload and checks it against
 * the whole-message CRC carried in the first frame.
 */
package com.cytavel.rm.lite.ble.packet;

import com.cytavel.rm.lite.ble.exception.LiteCRCErrorException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PacketUtils {

    public static List<BlePacket> splitPayload(BytePayload bytePayload) {
        if (bytePayload == null) {
            return null;
        }

        List<BlePacket> packets = new ArrayList<>();
        // Up to 15 bytes fit in one frame with no whole-message CRC. Larger data is split into a
        // first frame of 13 data bytes plus the CRC, then 15-byte middle frames, then a tail. Each
        // frame's address is the offset of its first data byte; for 40 bytes the frames start at
        // offsets 0 (13 bytes), 13 (15 bytes) and 28 (12 bytes, last).
        if (bytePayload.getData().length > BlePacket.SINGLE_PAYLOAD_LIMIT) {
            byte[] raw = bytePayload.getData();
            int startIndex = 0;
            int packetIndex = 0;
            while (true) {
                if (packetIndex == 0) {
                    //第一个包
                    packets.add(new BlePacket()
                            .encode(startIndex, false, new BlePacket.PacketPayload()
                                    .withCrcAndPayload(bytePayload.getCrc(),
                                            ByteBuffer.allocate(BlePacket.PacketPayload.CRC_MAX)
                                                    .put(raw, startIndex,
                                                            BlePacket.PacketPayload.CRC_MAX).array())));

                    startIndex += BlePacket.PacketPayload.CRC_MAX;
                } else {
                    // The test is strictly greater, so exactly 15 remaining bytes go into the tail
                    // frame.
                    if (raw.length - startIndex > BlePacket.SINGLE_PAYLOAD_LIMIT) {
                        //中间包
                        packets.add(new BlePacket().encode(startIndex, false, new BlePacket.PacketPayload()
                                .withPayload(ByteBuffer.allocate(BlePacket.SINGLE_PAYLOAD_LIMIT)
                                        .put(raw, startIndex, BlePacket.SINGLE_PAYLOAD_LIMIT).array())));
                        startIndex += BlePacket.SINGLE_PAYLOAD_LIMIT;
                    } else {
                        //尾包
                        packets.add(new BlePacket().encode(startIndex, true, new BlePacket.PacketPayload()
                                .withPayload(ByteBuffer.allocate(raw.length - startIndex)
                                        .put(raw, startIndex, raw.length - startIndex).array())));
                        break;
                    }
                }
                packetIndex++;
            }
        } else {
            packets.add(new BlePacket().encode(0, true, new BlePacket.PacketPayload()
                    .withPayload(bytePayload.getData())));
        }

        return packets;
    }

    public static List<BlePacket> toPackets(PayloadChunks payloadChunks) {
        if (payloadChunks == null || payloadChunks.getChunks() == null) {
            return null;
        }

        List<BlePacket> packets = new ArrayList<>();
        for (byte[] chunk : payloadChunks.getChunks()) {
            BlePacket packet = new BlePacket();
            // On these packets only toBytes is meaningful: it returns the chunk unchanged, while
            // the parsed fields stay null.
            packet.setRawBytes(chunk);

            packets.add(packet);
        }

        return packets;
    }

    public static BytePayload mergePackets(List<BlePacket> packets) throws LiteCRCErrorException {
        // The list must not be null. Frames are joined in list order, not sorted by address, so
        // the first frame must come first.
        if (packets.size() == 0) {
            return null;
        } else if (packets.size() == 1) {
            BlePacket packet = packets.get(0);
            // A single frame carries no whole-message CRC, so none is checked here; the new
            // BytePayload computes a fresh one.
            return new BytePayload(packet.getPayload().getPayload());

        } else if (packets.size() > 1) {
            //包含crc，说明是多包合并
            int length = 0;
            for (BlePacket packet : packets) {
                // Sums the control-byte lengths, which exclude the 2-byte whole-message CRC, so
                // the buffer holds exactly the data bytes.
                length += packet.getLength();
            }

            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            for (BlePacket p : packets) {
                byteBuffer.put(p.getPayload().getPayload());
            }

            BytePayload data = new BytePayload(byteBuffer.array());
            if (data.checkCrc(packets.get(0).getPayload().getCrc())) {
                return data;
            } else {
                // Thrown when the joined data does not match the CRC taken from the first frame.
                throw new LiteCRCErrorException();
            }
        } else {
            return null;
        }
    }
}
