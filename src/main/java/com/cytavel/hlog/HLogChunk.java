/*
 * Reads the length-prefixed records that HLogManager.write appends; each is a four-byte big-endian
 * length followed by that many bytes.
 */
package com.cytavel.hlog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One sealed file of HLogManager: its records, and delete once they are handled.
 */
public class HLogChunk {

    private final File file;

    HLogChunk(File file) {
        this.file = file;
    }

    /**
     * The records of this chunk in write order, or null when the file can no longer be read.
     */
    public List<byte[]> getEntries() {
        if (!file.exists()) {
            return null;
        }
        List<byte[]> entries = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    // An end of file between records ends the loop normally.
                    break;
                }
                byte[] entry = new byte[length];
                in.readFully(entry);
                entries.add(entry);
            }
        } catch (IOException e) {
            // A record cut short throws from readFully, and the entries read before it are still
            // returned.
            e.printStackTrace();
        }
        return entries;
    }

    public boolean delete() {
        // Deleting removes the file, after which getEntries returns null.
        return file.delete();
    }
}
