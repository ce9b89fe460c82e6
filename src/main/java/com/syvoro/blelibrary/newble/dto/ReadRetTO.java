/*
 * Status and content stay null until they are set. The frame list is created empty, is final and
 * is returned live by getData, so frames are added to it directly rather than replaced.
 */
package com.syvoro.blelibrary.newble.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A read result: its status, the frames as they came in and their content as hex text.
 */
public class ReadRetTO {
    public enum Status { SUCCESS, FAILURE, TIMEOUT }

    private Status status;
    private String content;
    private final List<byte[]> data = new ArrayList<>();

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<byte[]> getData() {
        return data;
    }
}
