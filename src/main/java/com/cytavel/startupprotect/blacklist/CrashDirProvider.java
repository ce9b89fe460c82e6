/*
 * Saves and loads Java-serialized objects in files under the app's cache dir, and names crash
 * files in a crash subfolder there. saveObject and loadObject build the path from a file name and
 * hand off to writeObjectToFile and readObjectFromFile. Those two report failure as false or null
 * instead of throwing. createCrashFile and getCrashDir share the same crash folder.
 */
package com.cytavel.startupprotect.blacklist;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class CrashDirProvider {
    public static boolean saveObject(Context context, String fileName, Serializable obj) {
        File file = new File(context.getCacheDir() + "/" + fileName);
        //判断本地是否有此文件
        if (!file.exists()) {
            try {
                // A failed create is ignored: FileOutputStream below creates or truncates the file
                // anyway, and its own failure yields false.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return writeObjectToFile(obj, file);
    }

    public static Serializable loadObject(Context context, String fileName) {
        File file = new File(context.getCacheDir() + "/" + fileName);
        return readObjectFromFile(file);
    }

    public static boolean writeObjectToFile(Serializable obj, File file) {
        FileOutputStream out = null;
        ObjectOutputStream objOut = null;
        try {
            out = new FileOutputStream(file);
            objOut = new ObjectOutputStream(out);
            objOut.writeObject(obj);
            objOut.flush();

        } catch (IOException e) {
            // The finally block still closes both streams before false is returned.
            return false;
        } finally {
            //关闭输入输出流
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    public static Serializable readObjectFromFile(File file) {
        FileInputStream in = null;
        ObjectInputStream objIn = null;
        Serializable obj = null;
        //文件存在并且文件不是目录
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        try {
            in = new FileInputStream(file);
            objIn = new ObjectInputStream(in);
            obj = (Serializable) objIn.readObject();
        } catch (IOException e) {
            // An InvalidClassException means the stored class no longer matches the class now
            // loaded. The file is deleted, so the next load sees no file and returns null at once
            // instead of failing the same way.
            if (e instanceof InvalidClassException) {
                file.delete();
            }
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            //关闭输入输出流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException e) {
                }
            }
        }

        return obj;
    }

    public static File createCrashFile(Context context) {
        // The file name is the current Date.toString(), and only a File object is returned;
        // nothing is created on disk.
        final String time = new Date().toString();
        return new File(getCrashDir(context) + File.separator + time);
    }

    public static File getCrashDir(Context context) {
        final File dir = new File(context.getCacheDir() + File.separator + "crash");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
}
