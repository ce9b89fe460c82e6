// Stand-in for Walle's channel reader (com.meituan.android.walle.WalleChannelReader): the library is
// not served. Reads the channel that a packaging step wrote as JSON ({"channel": ...}) into the APK
// Signing Block under id 0x71777777; null when the APK holds none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private WalleChannelReader() {
    }

    /**
     * Only this one-argument form exists here; Walle also offers getChannel with a default value
     * and getChannelInfo for the extra fields written beside the channel.
     */
    public static String getChannel(Context context) {
        try {
            String json = readBlock(new File(context.getApplicationInfo().sourceDir), CHANNEL_BLOCK_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    static String readBlock(File apk, int id) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // End of central directory: signature 0x06054b50, at most 64 KiB of comment after it.
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xffff); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) != 0x06054b50) {
                    continue;
                }
                file.seek(pos + 16);
                long centralDir = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                if (centralDir < 24) {
                    return null;
                }
                ByteBuffer footer = read(file, centralDir - 24, 24);
                long blockSize = footer.getLong();
                if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI) {
                    return null;
                }
                ByteBuffer pairs = read(file, centralDir - blockSize, (int) blockSize - 24);
                while (pairs.remaining() >= 12) {
                    long pairLength = pairs.getLong();
                    int pairId = pairs.getInt();
                    int valueLength = (int) pairLength - 4;
                    if (pairId == id) {
                        byte[] value = new byte[valueLength];
                        pairs.get(value);
                        return new String(value, Charset.forName("UTF-8"));
                    }
                    pairs.position(pairs.position() + valueLength);
                }
                return null;
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
