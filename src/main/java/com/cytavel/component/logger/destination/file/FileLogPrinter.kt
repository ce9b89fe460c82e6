/*
 * Writes formatted messages to a per-day file through a background writer thread and cleans old
 * files when it is built. Construction computes today's file name, deletes top-level log files
 * outside the retention window and every temp copy, creates today's file and starts the thread.
 * Output and log collection are both queued on that one thread, so a collection runs after every
 * write queued before it.
 */
package com.cytavel.component.logger.destination.file

import android.content.Context
import android.util.Log
import com.cytavel.component.logger.storage.LogFileUtils
import com.cytavel.component.logger.destination.LogFormatter
import com.cytavel.component.logger.destination.LogPrinter
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class FileLogPrinter(var context:Context, logLevel:LogLevel = LogLevel.DEBUG) : LogPrinter(logLevel)
{
    override var formatter: LogFormatter = JsonLogFormatter();

    /**
     * Fixed at construction, so a printer that lives past midnight keeps writing to the file of
     * the day it was created.
     */
    private var logFilePath = ""
    private var writerThread:WriterThread? = null;
    private val retainDays = 3; //日志最多保留3天

    init {
        initLogFile();
    }

    /**
     * If the file is missing, the message is dropped rather than queued.
     */
    override fun output(model: LogMsgModel){
        val file = File(logFilePath)
        if(file.exists())
        {
            writerThread?.enqueue(WriteTask(file, formatter.format(model)))
        }
    }

    private fun initLogFile()
    {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var dateStr = sdf.format(Date())
        //当前日志文件名，清理日志时需要保留这些日志
        val validLogFiles = ArrayList<String>();
        // Names follow yyyy-MM-dd.log; with retainDays of 3, four names are kept: today plus the
        // three previous days.
        validLogFiles.add("$dateStr.log")
        for (index in 1..retainDays)
        {
            val calc = Calendar.getInstance()
            calc.add(Calendar.DAY_OF_MONTH,-index)
            validLogFiles.add( "${sdf.format(calc.time)}.log")
        }

        //清理过期日志
        val files = ArrayList<File>()
        val rootPath = LogFileUtils.getLogDirPath(context) + File.separator + "log";
        // maxDepth(1) yields the folder itself and its direct children; the isFile filter drops
        // folders, so the temp subfolder survives this pass.
        File(rootPath).walk().maxDepth(1)
            .filter {
                it.isFile
            }
            .filter {
                it.extension == "log"
            }
            .forEach {
                files.add(it)
            }
        //清理无效日志文件
        for (file in files){
            if(!validLogFiles.contains(file.name))
            {
                LogFileUtils.deleteRecursively(file)
            }
        }

        //删除临时目录下的所有log文件
        val tempFiles = ArrayList<File>()
        val tempPath = LogFileUtils.getLogDirPath(context) + File.separator + "log" + File.separator + "temp";
        // Temp copies from an earlier collection are removed on every construction.
        File(tempPath).walk().maxDepth(1)
            .filter {
                it.isFile
            }
            .filter {
                it.extension == "log"
            }
            .forEach {
                tempFiles.add(it)
            }
        for (file in tempFiles){
            LogFileUtils.deleteRecursively(file)
        }

        logFilePath = LogFileUtils.getLogDirPath(context) + File.separator + "log" + File.separator + "$dateStr.log"
        print("==========logFilePath===========" + logFilePath)
        // On failure the thread still starts, but output then drops every message because the file
        // does not exist.
        if(!LogFileUtils.createFileWithParents(logFilePath))
        {
            Log.d("AppLogger", "create log file failed")
        }
        writerThread = WriterThread();
        writerThread?.start();

    }

    /**
     * The callback runs on the writer thread, not the caller's thread.
     */
    fun collectLogs(callBack:((files:List<File>)->Void?))
    {
        val task = LogFileCollector(context,callBack)
        writerThread?.enqueue(task);
    }
}
