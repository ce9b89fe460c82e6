/*
 * Collects support data: package name, MD5 of the signing certificate, app key, optional expiry,
 * last web response and init code. It writes this to a log file on external storage and returns
 * it. webResponse and initCode are shared static state: other code sets them, and
 * buildDiagnosticInfo reads them. The class also maps init and recognition codes to messages,
 * formats the current date and deletes directory trees.
 */
package com.pelrofen.vpusixcard.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

public class SdkDiagnostics {
    
	/**
	 * Computed once when the class loads.
	 */
	public static final String logDirectory = Environment.getExternalStorageDirectory() + "/PelrofenLog/"; 
		
    public static String webResponse = "";
    /**
     * -100 means unset, and buildDiagnosticInfo leaves out the init lines while it holds.
     */
    public static int initCode = -100;
            
    public static void writeLog(String log) throws IOException {
        File dir = new File(logDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File logFile = new File(logDirectory + "PelrofenLog.txt");
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        FileWriter writer = null;
        // Each entry gets the date and an error label as its prefix.
        String logTotal = "时间:" + currentDateString() + "---error:" + log;
        try {
            // append=false rewrites the file, so it only ever holds the latest entry.
            writer = new FileWriter(logFile, false);
            writer.write(logTotal + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
    
    public static String currentDateString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH starts at zero, hence +1. Month and day are not zero-padded.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder().append(String.valueOf(year)).append("-")
                .append(String.valueOf(month)).append("-").append(String.valueOf(day));
        return sb.toString();
    }
        
    public static String buildDiagnosticInfo(Context context, String appkey) {
        StringBuffer sb = new StringBuffer();
        String pkg = context.getPackageName();
        String sig = getPackageSignature(context, pkg);
        sb.append("请将下面日志发送给示例科技技术支持：");
        // A newline is added only when the value exists, so with a null pkg the next label follows
        // on the same line.
        sb.append("Pkg:" + (pkg == null ? "" : pkg + "\n"));
        sb.append("Sig:" + (sig != null ? sig + "\n" : ""));
        sb.append("Appkey:" + appkey + "\n");
        // Only keys of at least 26 characters get an expiry line.
        if (appkey.length() >= 26) {
            sb.append("ExpireDate:" + com.pelrofen.vpusixcard.sdk.auth.IdCardSdk.parseCodeFromKey(appkey) + "\n");
        }
        if (!TextUtils.isEmpty(webResponse)) {
            sb.append("web response:" + webResponse + "\n");
        }
        if (initCode != -100) {
            sb.append("init code:" + initCode + "\n");
            sb.append("init msg:" + getInitErrorMessage(initCode) + "\n");            
        }
        try {
            // A write failure is ignored, and the text is still returned.
            writeLog(sb.toString());
        } catch (IOException e) {
        }
                
        return sb.toString();
    }
    
    private static String getPackageSignature(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed. A missing package or any exception gives null.
            if (signatures.length > 0)
                return md5Hex(signatures[0].toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static String md5Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return toHexString(digest.digest());
        } catch (Exception ex) {
            return null;
        }
    }
    
    private static String toHexString(byte[] res) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < res.length; i++) {
            // Masking with 0xF0 removes the sign bits of a negative byte: for example, byte -1
            // gives "FF". Output is upper-case hex.
            int bit = (res[i] & 0x0F0) >> 4;
            sb.append(hexDigits[bit]);
            bit = res[i] & 0x0F;
            sb.append(hexDigits[bit]);
        }
        return sb.toString();
    }
    
    public static void deleteRecursively(File f) {
		// list() is null for anything that is not a directory, so a plain file passed here returns
		// without being deleted. Files inside a directory are removed by the loop's delete call.
		if (f == null || f.list() == null){
			return;
		}
		
		if (f.isFile() || f.list().length == 0) {
			f.delete();
		} else {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
				// The recursive call first empties a child directory, so this delete can then
				// remove it.
				files[i].delete();
			}
			if (f.exists())
				f.delete();
		}
	}
    
    /**
     * Negative and 10x codes share messages in pairs. A code not listed returns null.
     */
    public static String getInitErrorMessage(int code) {
        String msg = null;
        switch (code) {
            case 0:
                msg = "初始化成功";
                break;
            case -3:
            case 103:
                msg = "超过时间限制";
                break;
            case -1:
            case 102:
                msg = "AppKEY错误";
                break;
            case 202:
                msg = "其他错误";
                break;
            case 203:
                msg = "服务器错误";
                break;
            case 204:
                msg = "网络错误";
                break;
            case 205:
                msg = "包名/签名错误";
                break;
            case 201:
                msg = "签名有误";
                break;
            case -2:
            case 101:
                msg = "包名有误";
                break;
            case 104:
                msg = "达到设备限制";
                break;
        }
        return msg;
    }
    
    /**
     * Any code not listed gets a general "cannot recognize" message, so the result is never null.
     */
    public static String getRecognizeErrorMessage(int code) {
        String msg;
        switch (code) {
            case -3:
                msg = "内存分配错误";
                break;
            case -2:
                msg = "队列内存错误";
                break;
            case -1:
                msg = "指针内存错误";
                break;
            case -4:
                msg = "不可识别的证件";
                break;
            case -5:
                msg = "在证件中没有文字内容";
                break;
            case -6:
                msg = "临时数据错误";
                break;
            default:
                msg = "证件无法识别";
                break;
        }
        return msg;
    }

}
