/*
 * Static helpers that check external storage, report free space and copy bundled assets onto disk.
 * The space methods run StatFs on either the external storage root or the data directory.
 * copyAssetDir walks the AssetManager tree recursively and passes each leaf stream to
 * writeStreamToFile, which never overwrites an existing file. copyAssetFile copies one asset and
 * does overwrite. Failures are logged or printed rather than thrown, so callers are not told about
 * a partial copy.
 */
package com.pelrofen.vpusixcard.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description 存储工具类
 */
public class StorageUtils {
    private static final String separator = File.separator;
    /**
     * Throws so that the class is used only through its static methods.
     */
    private StorageUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("不能被实例化");
    }
    /**
     * 判断sdcard是否被挂载
     */
    public static boolean isSdcardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取Sdcard的路径信息(以/结尾)
     */
    public static String getSdcardPath() {
        // The trailing separator matters, because getAvailableSize compares path prefixes against
        // this exact string.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 获取Sdcard剩余大小
     */
    public static long getSdcardAvailableSize() {
        // Stays 0 when storage is not mounted, so a caller cannot tell "unmounted" from "full".
        long availableSize = 0;
        if (isSdcardMounted()) {
            StatFs fs = new StatFs(getSdcardPath());
            // Four blocks are held back from the count. For example, 1000 available blocks of 4096
            // bytes give 996 * 4096 = 4,079,616 bytes. Subtracting 4L makes the product a long, so
            // large volumes do not overflow int.
            availableSize =  (fs.getAvailableBlocks() - 4L) * fs.getBlockSize();
        }
        return availableSize;
    }

    /**
     * 获取手机存储空间剩余大小
     * 返回文件路径空间的大小
     */
    public static long getAvailableSize(String filepath) {
        String Targetpath;
        // A path under the external storage root is measured there, and any other path, including
        // a relative one, is measured on the data directory. A null filepath throws
        // NullPointerException here.
        if (filepath.startsWith(getSdcardPath())) {
            Targetpath = getSdcardPath();
        } else {
            Targetpath = Environment.getDataDirectory().getAbsolutePath();
        }
        StatFs sf = new StatFs(Targetpath);
        long blockSize = sf.getBlockSize();
        // Uses the same four-block reserve as getSdcardAvailableSize, and the same long
        // arithmetic.
        long availCount = sf.getAvailableBlocks() - 4L;
        return availCount * blockSize;
    }

    /**
     * 获取手机的根目录路径Rootpath
     */
    public static String getRootPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }
    

    /**
     * 文件是否存在
     */
    public static boolean fileExists(String path) {
        // Any exception from building or probing the File, such as NullPointerException for a null
        // path, is reported as "does not exist".
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /***
     * 拷贝asst文件到指定目录
     */
    public static void copyAssetFile(Context context, String folder, String name) {
        File file = new File(folder);
        if (!file.exists()) {
            // If the folder cannot be created, the copy is still attempted; opening the output
            // then fails with an IOException that is only printed.
            if(!file.mkdirs()){
                Log.e("this","copyAssetsSingleFile:不能创建目录");
            }
        }
        //获取assets目录下的filename文件，用输入流读取
        try {
            // The asset name is also used as the output file name inside folder, and an existing
            // file of that name is truncated and overwritten.
            InputStream is = context.getResources().getAssets().open(name);
            File outFile = new File(file, name);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            //循环从输入流读取buffer字节
            while ((byteCount = is.read(buffer)) != -1) {
                //将读取的输入流写入到输出流
                fos.write(buffer, 0, byteCount);
            }
            Log.e("this", name + "文件复制完成");
            is.close();
            fos.flush();//刷新缓冲区
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 将asset下的文件夹直接拷贝到指定路径
     */
    public static void copyAssetDir(Context mContext, String assetPath, String destPath) {
        if (TextUtils.isEmpty(destPath)) {
            //目标文件路径为空直接返回
            return;
        }
        // Stripping one trailing separator lets every join below add exactly one, so "/sd/out/"
        // becomes "/sd/out".
        if (destPath.endsWith(separator)) {
            destPath = destPath.substring(0, destPath.length() - 1);
        }
        // An empty path and a lone separator both mean the asset root, which AssetManager lists
        // with "".
        if (TextUtils.isEmpty(assetPath) || assetPath.equals(separator)) {
            //如果是根目录
            assetPath = "";
        }else if(assetPath.endsWith(separator)){
            assetPath = assetPath.substring(0,assetPath.length()-1);
        }
        AssetManager assetManager = mContext.getAssets();
        String[] files;
        try {
            File destFile = new File(destPath);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }else{
                Log.d("this","该文件已经存在");
            }
            // AssetManager.list returns the entries of a folder and an empty array for a plain
            // file, and this is how the method tells folders from files.
            files = assetManager.list(assetPath);
            if(files.length > 0) {
                for (String file : files) {
                    //根目录下子项的路径就是其名称
                    String childPath = TextUtils.isEmpty(assetPath) ? file : assetPath + separator + file;
                    String[] fs = assetManager.list(childPath);
                    // A child that has entries is a folder and is copied recursively into a
                    // subfolder of the same name; any other child is opened and written as a file.
                    if(!TextUtils.isEmpty(childPath) && fs.length > 0){
                        copyAssetDir(mContext,childPath,destPath + separator + file);
                    }else{
                        InputStream is = assetManager.open(childPath);
                        writeStreamToFile(destPath + separator + file,is);
                    }
                }
            }else{
                // file 其实就是 asssetPath
                InputStream is = assetManager.open(assetPath);
                // When assetPath is itself a file, only the part from its last separator on is
                // kept, and that part keeps the separator. For example, "fonts/a.ttf" becomes
                // "/a.ttf" and is joined as destPath + "/" + "/a.ttf".
                assetPath = assetPath.contains(separator) ?
                      assetPath.substring(assetPath.lastIndexOf(separator), assetPath.length()) : assetPath;
                writeStreamToFile(destPath + separator + assetPath,is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将输入流写入到文件中去，文件已存在时不写入
     */
    public static void writeStreamToFile(String newFile,InputStream is) {
        File file = new File(newFile);
        try {
            // An existing target is left untouched and the stream is not read, so directory copies
            // never replace files already on disk.
            if(!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                while((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                Log.d("this","复制完成文件..................");
                fos.flush();
                fos.close();
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
