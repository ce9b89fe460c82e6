/*
 * Static helpers for turning a native crash report into readable text: they find a live Java
 * thread by name, render its stack frames as lines, collect recent logcat output by running the
 * logcat command, read a dump file into a UTF-8 string and delete a file afterwards. The methods
 * keep no state, so they need no call order. Both getThreadStackTrace overloads format through
 * readableStackTrace, which sets the layout of every Java stack string this class returns.
 */
package com.cytavel.apm.nativemonitor;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Set;

@Keep
public class NDKCrashUtils {
    /**
     * Exact name matches are tried across the whole snapshot before any substring match, so "main"
     * finds a thread named "main" even when "main-worker" comes first in the array. An empty or
     * null name, or no match at all, gives null.
     */
    public static Thread getThreadByName(String threadName){
        if(TextUtils.isEmpty(threadName)){
            return null;
        }
        Set<Thread> set = Thread.getAllStackTraces().keySet();
        final Thread[] threads = set.toArray(new Thread[set.size()]);
        for(Thread t : threads){
            if(t.getName().equals(threadName)){
                return t;
            }
        }
        for(Thread t : threads){
            if(t.getName().contains(threadName)){
                return t;
            }
        }
        return null;
    }
    public static String getThreadStackTrace(Thread t){
        if(t==null){
            return null;
        }
        return readableStackTrace(t.getStackTrace(),"Java Stack Trace:",50);
    }
    /**
     * A negative limit means no limit, because readableStackTrace turns a negative depth into
     * Integer.MAX_VALUE.
     */
    public static String getThreadStackTrace(Thread t,int limit){
        if(t==null){
            return null;
        }
        return readableStackTrace(t.getStackTrace(),"Java Stack Trace:",limit);
    }
    /**
     * With maxLines 200 and level "I", the command is "logcat -t 200 *:I", and the loop also stops
     * after 200 lines. On IOException, whatever was read so far is returned, which may be empty.
     */
    public static String getLogcatText(int maxLines,String logLevel){
        StringBuilder logcat = new StringBuilder();
        Process process;
        try
        {
            process = Runtime.getRuntime().exec(String.format("logcat -t %d *:%s",maxLines,logLevel));
            BufferedReader bufferedReader    = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((( line  = bufferedReader.readLine())!=null)&&maxLines>0){
                logcat.append(line).append("\n");
                maxLines--;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return logcat.toString();
    }
    /**
     * The text starts with " \n", then the prefix line, then one "at Class:method(line)" line per
     * frame up to maxDeep. Since ignore is 0, every frame counts. A null or empty array gives ""
     * without the prefix.
     */
    private static String readableStackTrace(@Nullable StackTraceElement[] stackTrace, @Nullable String atPrefix,int maxDeep) {
        if (stackTrace == null || stackTrace.length == 0) {
            return "";
        }
        int ignore = 0;
        if(maxDeep<0){
            maxDeep = Integer.MAX_VALUE;
        }
        StringBuilder str = new StringBuilder(" \n");
        if (atPrefix!= null && stackTrace.length - ignore > 0) {
            str.append(atPrefix).append("\n");
        }
        for (int i = 0; i < (stackTrace.length - ignore)&&i<maxDeep; i++) {
            str.append("at ").append(stackTrace[i].getClassName()).append(":").append(stackTrace[i].getMethodName()).append("("+stackTrace[i].getLineNumber()+")").append("\n");
        }

        return str.toString();
    }



    public static String readFileContentToString(String path) {
        File file = new File(path);
        // The buffer is sized from file.length(), which is 0 for a missing file. In that case the
        // exception is printed and the result is an empty string, not null.
        byte[] buffer = new byte[(int) file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        String text = null;
        try {
            text = new String(buffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + "UTF-8");
            e.printStackTrace();
        }
        return text;
    }



    /**
     * A null path is ignored, and the result of delete is not checked.
     */
    public static void deleteFile(String path){
        if(path==null){
            return;
        }
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
    }
}
