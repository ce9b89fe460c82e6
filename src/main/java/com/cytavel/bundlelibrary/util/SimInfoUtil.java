/*
 * Collects per-slot SIM details by reflecting over TelephonyManager. Getters that exist both with
 * no argument and with exactly one int or long slot argument, and return the same type, are
 * treated as per-slot variants. For slot indexes 0 to 9 each such getter is called and its result
 * is stored under the method name minus "get". readSimSerialNumber joins the SimSerialNumber
 * values with commas, and getSimSerialNumber first checks READ_PHONE_STATE through AndPermission,
 * storing the result in a static field before returning it.
 */
package com.cytavel.bundlelibrary.util;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimInfoUtil {
    /**
     * Describes one per-slot getter: its name, a paramKind of 0 when it takes an int slot or 1
     * when it takes a long, and the return type it shares with its no-argument form.
     */
    static class SimMethodInfo {
        public String methodName;
        public int paramKind;
        public Class<?> returnType;

        public SimMethodInfo(String methodName, int paramKind, Class<?> returnType) {
            this.methodName = methodName;
            this.paramKind = paramKind;
            this.returnType = returnType;
        }

    }

    public static JSONArray getSimInfoList(TelephonyManager telephonyManager) throws Exception {
        Class<TelephonyManager> telephonyManagerClass = (Class<TelephonyManager>) telephonyManager.getClass();
        List<SimMethodInfo> simMethodInfoList = new ArrayList<SimMethodInfo>();
        Map<String, Integer> methodNameMap = new HashMap<String, Integer>();

        // getDeclaredMethods sees only methods declared on the object's runtime class itself,
        // public or not; inherited ones are not examined.
        for (Method method : telephonyManagerClass.getDeclaredMethods()) {
            String methodName = method.getName();
            if (!methodName.startsWith("get")) {
                continue;
            }

            // Overloads share a name, so each name is handled once; the three candidate overloads
            // are then looked up explicitly by signature.
            if (methodNameMap.get(methodName) != null) {
                continue;
            }

            methodNameMap.put(methodName, 0);  // avoid duplicate

            Method methodNoParam;
            Method methodIntParam;
            Method methodLongParam;
            methodNoParam = null;
            methodIntParam = null;
            methodLongParam = null;

            try {
                methodNoParam = telephonyManagerClass.getDeclaredMethod(methodName);
            } catch (Exception e) {
                // ignore
            }

            try {
                methodIntParam = telephonyManagerClass.getDeclaredMethod(methodName, int.class);
            } catch (Exception e) {
                // ignore
            }

            try {
                methodLongParam = telephonyManagerClass.getDeclaredMethod(methodName, long.class);
            } catch (Exception e) {
                // ignore
            }

            // A name with no no-argument form is skipped, because the return type used for
            // comparison comes from that form.
            if (methodNoParam == null) {
                continue;
            }

            // Exactly one of the int or long overloads must exist. getX() with getX(int) qualifies
            // with paramKind 0, while a name that has both getX(int) and getX(long), or neither,
            // is skipped.
            if ((methodIntParam == null && methodLongParam != null) || (methodIntParam != null && methodLongParam == null)) {
                Class<?> methodNoParamReturnType = methodNoParam.getReturnType();
                Class<?> methodIntParamReturnType = methodIntParam == null ? null : methodIntParam.getReturnType();
                Class<?> methodLongParamReturnType = methodLongParam == null ? null : methodLongParam.getReturnType();

                // The slot overload must return the identical Class, so a getX() returning String
                // paired with a getX(int) returning int is rejected.
                if ((methodIntParam == null) && (methodNoParamReturnType == null || methodNoParamReturnType != methodLongParamReturnType)) {
                    continue;
                }

                if ((methodIntParam != null) && (methodNoParamReturnType == null || methodNoParamReturnType != methodIntParamReturnType)) {
                    continue;
                }

                simMethodInfoList.add(new SimMethodInfo(methodName, methodIntParam != null ? 0 : 1, methodNoParamReturnType));  // store method info
            }
        }

        methodNameMap.clear();

        JSONArray jsonArray = new JSONArray();

        // Probes slot indexes 0 through 9, building one JSONObject per index with an entry for
        // each qualifying getter.
        for (int i = 0; i < 10; ++i) {
            JSONObject jsonObject = new JSONObject();
            for (SimMethodInfo simMethodInfo : simMethodInfoList) {
                Method newMethod;
                Object newParam;
                if (simMethodInfo.paramKind == 0) {
                    // The Method is looked up again by name rather than kept; any exception from
                    // this lookup propagates out of getSimInfoList.
                    newMethod = telephonyManagerClass.getDeclaredMethod(simMethodInfo.methodName, int.class);
                    newParam = i;
                } else {
                    newMethod = telephonyManagerClass.getDeclaredMethod(simMethodInfo.methodName, long.class);
                    newParam = new Long((long) i);
                }

                if (!newMethod.isAccessible()) {
                    newMethod.setAccessible(true);
                }

                // The key is the name without its "get" prefix, so getSimState becomes "SimState"
                // and getSubscriberId becomes "SubscriberId", the keys the filter below reads.
                String paramName = simMethodInfo.methodName.substring(3);
                Object methodRet;
                try {
                    // If a call throws, for example for lack of permission, that key is simply
                    // left out for this slot.
                    methodRet = newMethod.invoke(telephonyManager, newParam);
                } catch (Exception e) {
                    // ignore
                    continue;
                }
                // With org.json, putting a null value removes the key instead of storing it.
                jsonObject.put(paramName, methodRet);
            }

            // 跳过 SimState 为 0（未知）和 1（无卡）的卡槽
            if (jsonObject.optInt("SimState") != 0 && jsonObject.optInt("SimState") != 1) {
                // optString returns "" for a missing key, so slots without a SubscriberId are
                // dropped. A slot whose SubscriberId matches an already kept entry is dropped too,
                // so each SubscriberId appears once.
                String subId = jsonObject.optString("SubscriberId");
                if (subId != null && subId.length() != 0) {
                    boolean bFound = false;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String exitsSubId = jsonArray.optJSONObject(j).optString("SubscriberId");
                        if (subId.equals(exitsSubId)) {
                            bFound = true;
                            break;
                        }
                    }

                    if (!bFound) {
                        jsonArray.put(jsonObject);
                    }
                }
            }
        }

        return jsonArray;
    }

    /**
     * Shared result written by getSimSerialNumber and its permission callbacks; each call resets
     * it to "" first.
     */
    private static String simSerialNumbers = "";

    public static String getSimSerialNumber(final Context context) {
        simSerialNumbers = "";
        // Without the permission, a runtime request is started. On grant the serial is read; on
        // denial it is still tried unless the permission is permanently denied, in which case it
        // stays "". The method returns whatever the field holds when it reaches the return.
        if (!AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            AndPermission.with(context)
                    .runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            simSerialNumbers = readSimSerialNumber(context);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                                simSerialNumbers = "";
                            } else {
                                simSerialNumbers = readSimSerialNumber(context);
                            }
                        }
                    }).start();
        } else {
            simSerialNumbers = readSimSerialNumber(context);
        }

        return simSerialNumbers;
    }

    private static String readSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNo = "";
        try {
            StringBuilder result = new StringBuilder();
            JSONArray simInfoList = getSimInfoList(telephonyManager);
            for (int i = 0; i < simInfoList.length(); i++) {
                JSONObject simInfo = simInfoList.getJSONObject(i);
                String simSerialNumber = simInfo.optString("SimSerialNumber");
                if (!TextUtils.isEmpty(simSerialNumber)) {
                    result.append(simSerialNumber);
                    // Whether a separator is added depends on the array index, not on whether a
                    // later serial is non-empty; two slots with serials A and B give "A,B".
                    if (i != simInfoList.length() - 1) {
                        result.append(",");
                    }

                }
            }

            simSerialNo = result.toString();
        } catch (Exception e) {
            try {
                // When the reflective scan throws, this falls back to the single-SIM framework
                // call, and "" is returned if that also throws, for example with a
                // SecurityException.
                simSerialNo = telephonyManager.getSimSerialNumber();
            } catch (Exception e1) {
                simSerialNo = "";
            }
        }

        return simSerialNo;
    }
}
