/*
 * Holds received frames as raw byte arrays, the input that PacketUtils.toFrames wraps into Frame
 * objects.
 */
package com.syvoro.blelibrary.model;

import java.util.List;

public class FrameList {
    private List<byte[]> frames;

    public FrameList(List<byte[]> frames) {
        this.frames = frames;
    }

    public List<byte[]> getFrames() {
        return frames;
    }

    public void setFrames(List<byte[]> frames) {
        this.frames = frames;
    }
}
