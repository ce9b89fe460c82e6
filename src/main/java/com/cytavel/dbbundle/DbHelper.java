/*
 * Sets up the DBFlow databases and then checks the "mainNew" database, deleting its file when the
 * integrity check fails or throws. init must run before any repository reads or writes.
 */
package com.cytavel.dbbundle;

import android.content.Context;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;

public class DbHelper {
    private static final String TAG = "DBHelper";

    public static void init(Context context) {
        FlowConfig.Builder builder =
                new FlowConfig.Builder(context.getApplicationContext())
                        .openDatabasesOnInit(true);
        try {
            // A failed init is only logged, and the integrity check below still runs.
            FlowManager.init(builder.build());
        } catch (Exception e) {
            Log.e(TAG, "db init error", e);
        }
        checkIntegrity(context);
    }

    // 数据库检测如果损坏 则删除
    private static void checkIntegrity(Context context) {
        try {
            boolean isOK = FlowManager.isDatabaseIntegrityOk("mainNew");
            if (!isOK) {
                deleteDatabase(context, "mainNew");
            }
        } catch (Exception e) {
            // An exception from the check is handled the same way as a failed check.
            deleteDatabase(context, "mainNew");
        }
    }

    private static void deleteDatabase(Context context, String dbName) {
        // The file name is the database name plus ".db", so "mainNew" maps to mainNew.db in the
        // app's database directory. A missing file is skipped without logging.
        File file = context.getDatabasePath(dbName + ".db");
        if (file != null && file.exists()) {
            boolean result = file.delete();
            if (!result) {
                Log.e(TAG, "delete db failed!");
            }
        }
    }
}
