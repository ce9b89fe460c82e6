/*
 * Serializable record of one native crash: the signal number and code, the native stack read from
 * the dump file, the Java stack of the crashing thread or of the main thread, and optional logcat
 * text. NativeCrashMonitor.nativeCrashCallback fills it in and hands it to each registered
 * callback.
 */
package com.cytavel.apm.nativemonitor;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NativeCrashInfo implements Serializable {
   /**
    * sigCode and signo come from the "si_code" and "signo" JSON keys via optInt, so they are 0
    * when a key is absent.
    */
   private int sigCode;
   private int signo;
   private String nativeStackTrace;
   private String javaStackTrace;
   /**
    * Stays null when the monitor's dumpLogcat setting is false.
    */
   private String log;

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getNativeStackTrace() {
        return nativeStackTrace;
    }

    public void setNativeStackTrace(String nativeStackTrace) {
        this.nativeStackTrace = nativeStackTrace;
    }

    public String getJavaStackTrace() {
        return javaStackTrace;
    }

    public void setJavaStackTrace(String javaStackTrace) {
        this.javaStackTrace = javaStackTrace;
    }

    public int getSigno() {
        return signo;
    }

    public void setSigno(int signo) {
        this.signo = signo;
    }

    public int getSigCode() {
        return sigCode;
    }

    public void setSigCode(int sigCode) {
        this.sigCode = sigCode;
    }
}
