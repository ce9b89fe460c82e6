/*
 * Reads the kernel status file of the current process and turns selected memory and thread lines
 * into a JSON object. deviceInfo reads the whole file through getStringFromFile and
 * convertStreamToString, splits it into lines and picks lines by their key prefix. It then uses
 * parse to keep the first run of digits from each line. Values are stored as strings, in kB for
 * the Vm entries as the kernel reports them, and a read failure leaves the object empty or partly
 * filled rather than throwing.
 */
package com.cytavel.apm.matrix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceUtils {
    /**
     * Each key is both the line prefix looked for and the JSON name the value is stored under.
     */
    private static String KEY_TGID = "Tgid";
    private static String KEY_PID = "Pid";
    private static String KEY_VMPEAK = "VmPeak";
    private static String KEY_VMSIZE = "VmSize";
    private static String KEY_VMLCK = "VmLck";
    private static String KEY_VMPIN = "VmPin";
    private static String KEY_VMHWM = "VmHWM";
    private static String KEY_VMRSS = "VmRSS";
    private static String KEY_VMDATA = "VmData";
    private static String KEY_VMSTK = "VmStk";
    private static String KEY_VMEXE = "VmExe";
    private static String KEY_VMLIB = "VmLib";
    private static String KEY_VMPTE = "VmPTE";
    private static String KEY_VMPMD = "VmPMD";
    private static String KEY_VMSWAP = "VmSwap";
    private static String KEY_THREADS = "Threads";

    public static JSONObject deviceInfo() {
        JSONObject json = new JSONObject();
        String path = String.format("/proc/%s/status", android.os.Process.myPid());
        try {
            String content = getStringFromFile(path).trim();
            String[] args = content.split("\n");
            Pattern p = Pattern.compile("\\d+");
            for (String str : args) {
                // Prefix matching is case-sensitive and each line lands in at most one branch; for
                // example, "PPid" and "TracerPid" do not start with "Pid" and are ignored.
                if (str.startsWith(KEY_TGID)) {
                    json.put(KEY_TGID, parse(p, str));
                } else if (str.startsWith(KEY_PID)) {
                    json.put(KEY_PID, parse(p, str));
                } else if (str.startsWith(KEY_VMPEAK)) {
                    json.put(KEY_VMPEAK, parse(p, str));
                } else if (str.startsWith(KEY_VMSIZE)) {
                    json.put(KEY_VMSIZE, parse(p, str));
                } else if (str.startsWith(KEY_VMLCK)) {
                    json.put(KEY_VMLCK, parse(p, str));
                } else if (str.startsWith(KEY_VMPIN)) {
                    json.put(KEY_VMPIN, parse(p, str));
                } else if (str.startsWith(KEY_VMHWM)) {
                    json.put(KEY_VMHWM, parse(p, str));
                } else if (str.startsWith(KEY_VMRSS)) {
                    json.put(KEY_VMRSS, parse(p, str));
                } else if (str.startsWith(KEY_VMDATA)) {
                    json.put(KEY_VMDATA, parse(p, str));
                } else if (str.startsWith(KEY_VMSTK)) {
                    json.put(KEY_VMSTK, parse(p, str));
                } else if (str.startsWith(KEY_VMEXE)) {
                    json.put(KEY_VMEXE, parse(p, str));
                } else if (str.startsWith(KEY_VMLIB)) {
                    json.put(KEY_VMLIB, parse(p, str));
                } else if (str.startsWith(KEY_VMPTE)) {
                    json.put(KEY_VMPTE, parse(p, str));
                } else if (str.startsWith(KEY_VMPMD)) {
                    json.put(KEY_VMPMD, parse(p, str));
                } else if (str.startsWith(KEY_VMSWAP)) {
                    json.put(KEY_VMSWAP, parse(p, str));
                } else if (str.startsWith(KEY_THREADS)) {
                    json.put(KEY_THREADS, parse(p, str));
                }
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Returns the first run of digits as text, so "VmRSS:   51200 kB" gives "51200"; a line
     * without digits gives the empty string.
     */
    private static String parse(Pattern p, String str) {
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group();
        }
        return "";
    }

    /**
     * Exceptions from opening or reading the file propagate; the stream is closed in finally
     * either way.
     */
    protected static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = null;
        String ret;
        try {
            fin = new FileInputStream(fl);
            ret = convertStreamToString(fin);
        } finally {

            if (fin != null) {
                fin.close();
            }
        }
        return ret;
    }

    /**
     * Reads with the platform default charset and appends '\n' after every line, so the result
     * always ends in a newline; deviceInfo trims that newline off before splitting.
     */
    protected static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return sb.toString();
    }
}
