/*
 * Every path hangs off the folder named by ROOT_DIR_NAME under the external storage root. The read
 * and write helpers move whole files as UTF-8 text and report failure as null or false instead of
 * throwing. deleteFile walks a folder depth first, so each folder is already empty when its own
 * delete runs.
 */
package com.cytavel.publicbundle.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * File helpers: the app's root folder on shared storage (the legacy dir, kept across app data
 * clears), small text files in it, and recursive delete.
 */
public class FileUtils {
    private static final String ROOT_DIR_NAME = "easybike";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
    }

    /** The whole text of fileName in the legacy dir, or null when it is missing or unreadable. */
    public static String readTextFromLegacyDir(String fileName) {
        File file = new File(getRootDir(), fileName);
        // isFile is false both for a missing path and for a directory, so either case returns
        // null.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized once from the file's length. The loop then fills it, because a
            // single read may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // Reaching end of stream before the buffer is full stops the loop, and only the
                // bytes actually read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces fileName in the legacy dir with text; false when it cannot be written. */
    public static boolean writeTextToLegacyDir(String text, String fileName) {
        File dir = getRootDir();
        // mkdirs runs only when the folder is missing. If it fails, or a plain file stands in the
        // folder's place, the method returns false before anything is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream empties an existing file, so the old text is replaced, not appended to.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(text.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so plain files skip the loop. The children's
        // results are ignored, but a folder's own delete fails if any child is still in it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }
}
