/*
 * Converts between a whole message and the frames sent over BLE: split cuts a CheckedBytes message
 * into Frame objects, toFrames wraps received raw byte arrays, and join concatenates parsed frames
 * and checks the result. Only the first frame of a split message carries the message CRC, as its
 * payload header, so join needs the frames in sending order with that one first.
 */
package com.syvoro.blelibrary;

import com.syvoro.blelibrary.model.CheckedBytes;
import com.syvoro.blelibrary.model.Frame;
import com.syvoro.blelibrary.model.FrameList;
import com.syvoro.blelibrary.exception.CRCErrorException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PacketUtils {
    /**
     * split message to multiple frames when message bigger than Frame.MAX_PAYLOAD
     *
     * @param message
     * @return
     */
    public static List<Frame> split(CheckedBytes message) {
        if (message == null) {
            return null;
        }

        List<Frame> packetList = new ArrayList<>();
        // Up to 15 bytes fit in one frame with no CRC header; longer messages are cut so that no
        // frame's payload exceeds 15 bytes.
        if (message.getData().length > Frame.MAX_PAYLOAD) { // 要打包的字节数组长度大于15个字节
            byte[] data = message.getData();
            boolean splitTail = false;
            int currentPosition = 0;
            int index = 0;
            while (!splitTail) {
                // 分包首包长度是13，后面包长度是15
                if (index == 0) {
                    // The first frame carries the message CRC plus 13 data bytes and is never
                    // marked last; the index given to build is the byte offset into the message,
                    // not a frame count.
                    packetList.add(new Frame().build(currentPosition, false,
                            new Frame.Payload().setHeaderAndData(message.getCrc(),
                                    ByteBuffer.allocate(Frame.Payload.MAX_CRC_PAYLOAD_DATA)
                                            .put(data, currentPosition, Frame.Payload.MAX_CRC_PAYLOAD_DATA)
                                            .array())));
                    currentPosition += Frame.Payload.MAX_CRC_PAYLOAD_DATA;
                } else if (data.length - currentPosition <= Frame.Payload.MAX_SINGLE_PAYLOAD) { // 需要打包的字节数组剩下不超过15字节，属于尾包
                    splitTail = true;
                    packetList.add(new Frame().build(currentPosition, true,
                            new Frame.Payload().setData(ByteBuffer.allocate(data.length - currentPosition)
                                    .put(data, currentPosition, data.length - currentPosition).array())));
                    break;
                } else { // 中间包，每包15字节
                    packetList.add(new Frame().build(currentPosition, false,
                            new Frame.Payload().setData(ByteBuffer.allocate(Frame.Payload.MAX_SINGLE_PAYLOAD)
                                    .put(data, currentPosition, Frame.Payload.MAX_SINGLE_PAYLOAD)
                                    .array())));
                    currentPosition += Frame.Payload.MAX_SINGLE_PAYLOAD;
                }
                index++;
            }
        } else {
            packetList.add(new Frame().build(0, true, new Frame.Payload().setData(message.getData())));
        }
        return packetList;
    }

    /**
     * 分包拼装Frame
     *
     * @param frameList
     * @return
     */
    public static List<Frame> toFrames(FrameList frameList) {
        if (frameList == null || frameList.getFrames() == null)
            return null;

        List<Frame> frames = new ArrayList<>();
        // parse is not called, so these frames hold only raw bytes, which toBytes returns
        // unchanged.
        for (byte[] frame : frameList.getFrames()) {
            Frame f = new Frame();
            f.setRawBytes(frame);
            frames.add(f);
        }
        return frames;
    }

    /**
     * unpack frames to message
     * throw CRCErrorException if crc error
     *
     * @param frames
     * @return
     * @throws CRCErrorException
     */
    public static CheckedBytes join(List<Frame> frames) throws CRCErrorException {
        if (frames.size() == 0) {
            return null;
        }
        if (frames.size() == 1) {
            Frame frame = frames.get(0);
            // A single frame carries no CRC header, so its data is returned without a check.
            return new CheckedBytes(frame.getPayload().getData());
        } else if (frames.size() > 1) { // 分包数据
            int dataLength = 0;
            for (Frame frame : frames) {
                // getLength excludes the first frame's CRC header, so the sum equals the number of
                // data bytes put below.
                dataLength += frame.getLength();
            }
            ByteBuffer buffer = ByteBuffer.allocate(dataLength);
            for (Frame frame : frames) {
                buffer.put(frame.getPayload().getData());
            }
            CheckedBytes message = new CheckedBytes(buffer.array());
            // 需要进行CRC校验作数据完整性校验
            if (message.verifyCrc(frames.get(0).getPayload().getHeader())) {
                return message;
            } else {
                throw new CRCErrorException();
            }
        }
        return null;
    }

}
