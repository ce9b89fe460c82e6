/*
 * Captures a crash for recording. The constructor turns a Throwable into its full printed stack
 * trace, a type name, a formatted date and a random identifier, and stores these with a device
 * info string. Getters expose each value, and toString() joins all five into one brace-wrapped
 * text.
 */
package com.cytavel.apm.matrix.crash;

import com.cytavel.apm.matrix.util.APMFunction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class APMException{

    private String stackTrace;
    private String crashType;
    private String date;
    private String identification;
    private String deviceInfo;


    public APMException(Throwable e, long timestamp, String deviceInfo){
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);

        this.stackTrace = writer.toString();
        String head = e.toString();
        // crashType is the text before the first colon of the throwable's toString(); for example
        // "java.lang.IllegalStateException: bad state" gives "java.lang.IllegalStateException",
        // and with no colon the whole string is used.
        int colon = head.indexOf(":");
        this.crashType = colon >= 0 ? head.substring(0, colon) : head;

        this.date = APMFunction.getDate(timestamp);

        // A new random UUID per instance, so two saves of the same throwable still get distinct
        // identifiers.
        this.identification = UUID.randomUUID().toString();

        this.deviceInfo = deviceInfo;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getDate() {
        return date;
    }

    public String getCrashType() {
        return crashType;
    }

    public String getIdentification() {
        return identification;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }


    @Override
    public String toString() {
        return
                "{\n" +
                        "stackTrace: "+stackTrace+", " +
                        "crashType: "+crashType+", " +
                        "date: "+date+", " +
                        "identification: "+identification+", "+
                        "deviceInfo: "+deviceInfo+
                        "\n}";


    }
}
