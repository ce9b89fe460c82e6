/*
 * Copies every top-level log file into the temp subfolder and hands the list of copies to a
 * callback. It runs as a queued task, so copying happens on the writer thread between writes.
 */
package com.cytavel.component.logger.destination.file

import android.content.Context
import com.cytavel.component.logger.storage.LogFileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class LogFileCollector(var context:Context,val callBack:((files:List<File>)->Void?)) : FileTask
{

    override fun run() {
        val rootPath = LogFileUtils.getLogDirPath(context) + File.separator + "log"
        // Only direct .log children are collected, so earlier copies inside temp are not copied
        // again.
        val sourceFiles = File(rootPath).walk().maxDepth(1)
            .filter {
                it.isFile
            }
            .filter {
                it.extension == "log"
            }.toList()

        //拷贝到temp目录
        val targetFiles = ArrayList<File>();
        for (sourceFile in sourceFiles)
        {
            val targetFile = copyToTemp(sourceFile);
            if(targetFile != null)
            {
                targetFiles.add(targetFile);
            }
        }
        // Files whose temp path could not be created are left out, so the list may be shorter than
        // the source list.
        callBack(targetFiles);
    }

    private fun copyToTemp(file: File):File?
    {
        // Keeps the source name, so collecting again overwrites the previous copy because
        // FileOutputStream truncates it.
        val path = LogFileUtils.getLogDirPath(context) + File.separator + "log" + File.separator + "temp" + File.separator + file.name;
        if(LogFileUtils.createFileWithParents(path))
        {
            val tempFile = File(path);
            if(tempFile.exists())
            {
                // copyFile prints and swallows errors, so the temp file is returned even if the
                // copy failed partway.
                copyFile(file,tempFile)
                return tempFile;
            }
        }
        return null;
    }

    private fun copyFile(file:File,targetFile:File)
    {
        var source: FileInputStream? = null
        var targetStream: FileOutputStream? = null
        try {
            source = FileInputStream(file)
            targetStream = FileOutputStream(targetFile)

            val sourceCh = source.getChannel()
            val targetCh = targetStream.getChannel()
            // A single transferTo call copies from position 0 for the size read at this moment.
            sourceCh.transferTo(0, sourceCh.size(), targetCh)
        }
        catch (e:Exception)
        {
            e.printStackTrace()
        }
        finally {
            source?.close()
            targetStream?.close()
        }
    }
}
