/*
 * Applies a binary patch to an old file through a native library loaded once in the static
 * initialiser. applyPatch checks the library and both input files, prepares the output path, then
 * lets native code write the result.
 */
package com.cytavel.oho.jni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HbPatchProcessor {
    /**
     * Cleared when the library fails to load, so applyPatch then throws IOException instead of
     * calling the native method.
     */
    private static boolean nativeLoaded = true;

    //这边外界不应该调用
    private HbPatchProcessor() {

    }

    static {
        try {
            System.loadLibrary("hbPatchProcessor");
        } catch (UnsatisfiedLinkError error) {
            nativeLoaded = false;
        }
    }

    private static native int patch(String oldPath, String newPath, String patchPath);

    /**
     * patch 文件
     *
     * @param oldFile   可能要合成的源文件
     * @param patchFile 增量 patch 文件
     * @param newPath   合成后的文件全路径
     * @return 合成成功返回 true
     * @throws IOException 本地库加载失败、文件不存在或新文件创建失败
     */
    public static boolean applyPatch(File oldFile, File patchFile, String newPath) throws IOException {
        if (!nativeLoaded) {
            throw new IOException("diff native library init error !");
        }

        if (oldFile == null) {
            throw new FileNotFoundException("not call diff, oldFile is null !");
        }

        if (!oldFile.exists()) {
            throw new FileNotFoundException("not call diff, oldFile is not exists :" + oldFile.getAbsolutePath());
        }

        if (patchFile == null) {
            throw new FileNotFoundException("not call diff, patchFile is null !");
        }

        if (!patchFile.exists()) {
            throw new FileNotFoundException("not call diff, newFile is not exists :" + patchFile.getAbsolutePath());
        }

        File newFile = new File(newPath);
        // An existing output file is deleted; a missing one is created empty first, and if
        // createNewFile returns false an IOException is thrown.
        if (newFile.exists()) {
            newFile.delete();
        } else {
            if (!newFile.createNewFile()) {
                throw new IOException("create newFile error:" + newPath);
            }
        }

        // Native result 0 means success; any other value returns false.
        return HbPatchProcessor.patch(oldFile.getAbsolutePath(),
                newPath,
                patchFile.getAbsolutePath()) == 0;
    }

}
