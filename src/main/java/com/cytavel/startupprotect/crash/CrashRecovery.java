package com.cytavel.startupprotect.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.talrelia.cknetworking.util.JsonUtils;
import com.cytavel.startupprotect.R;
import com.cytavel.startupprotect.protection.StartupProtectionManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * CrashRecovery — Crash Loop Detection & Recovery
 *
 * <p>On a crash: if the last 3 recorded crashes happened less than 5 seconds apart each and a
 * delegate handler exists, the crash is passed to it. Otherwise a toast is shown, all tracked
 * Activities are finished and the process is killed.
 *
 * <p>Also records the token hash code of an Activity so that a binder can later be matched
 * against it.
 */
public class CrashRecovery {

  /**
   * While application is null, checkCrashLoop returns false and no toast is shown.
   */
  private static Application application;
  private static List<WeakReference<Activity>> activities = new ArrayList<>();
  private static Thread.UncaughtExceptionHandler delegate;
  private static boolean inSafeMode = false;

  /**
   * Passes the crash to the delegate when a crash loop is detected; otherwise shows a toast,
   * finishes all tracked Activities and kills the process.
   */
  public static void handleCrash(Thread thread, Throwable error) {
    // checkCrashLoop runs first, so this crash's timestamp is recorded even when delegate is null.
    if (checkCrashLoop() && delegate != null) {
      delegate.uncaughtException(thread, error);
    } else {
      showCrashToast();
      finishAllAndKill();
    }
  }

  /**
   * Finishes all live tracked Activities, then kills the process.
   */
  public static void finishAllAndKill() {
    // Collected Activities are skipped, and a throwing finish stops neither the remaining finishes
    // nor the kill.
    for (WeakReference<Activity> ref : activities) {
      Activity activity = ref.get();
      if (activity != null) {
        try {
          activity.finish();
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    }
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Shows a toast from a separate looper thread, then waits 2 seconds.
   */
  private static void showCrashToast() {
    // Toast needs a thread with a prepared Looper. The caller sleeps 2 seconds so the toast can
    // appear before finishAllAndKill.
    final Thread thread =
        new Thread() {
          @Override
          public void run() {
            Looper.prepare();
            if (application != null) {
              Toast.makeText(application, R.string.uncaught_exception, Toast.LENGTH_LONG).show();
            }
            // Looper.loop does not return here, so the thread ends with the process.
            Looper.loop();
          }
        };
    thread.start();
    try {
      Thread.sleep(2000);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Crash loop detector: keeps the last 3 crash timestamps in SharedPreferences. Returns true
   * when both gaps between them are under 5 seconds.
   */
  private static boolean checkCrashLoop() {
    try {
      SharedPreferences prefs =
          application.getSharedPreferences("crash-time-record", Context.MODE_PRIVATE);
      List<Long> timestamps =
          JsonUtils.fromJson(prefs.getString("time", "[]"), List.class);
      // The new crash is added before trimming, so the stored list always includes it.
      timestamps.add(System.currentTimeMillis());
      // Keep only last 3 crashes
      if (timestamps.size() > 3) {
        // Keeps the 3 newest: [a, b, c, d] becomes [b, c, d].
        timestamps = timestamps.subList(timestamps.size() - 3, timestamps.size());
      }
      // Saved before the size check, so the first two crashes are recorded too.
      prefs.edit().putString("time", JsonUtils.toJson(timestamps)).apply();
      int size = timestamps.size();
      if (size < 3) {
        return false;
      }
      // Crashes at 0, 3000 and 7000 ms give gaps of 3000 and 4000, which is a loop. At 0, 6000 and
      // 8000 ms the first gap is 6000, which is not.
      long last = timestamps.get(size - 1);
      long secondLast = timestamps.get(size - 2);
      long thirdLast = timestamps.get(size - 3);
      // Both pairs within 5 seconds = crash loop
      return last - secondLast < 5000 && secondLast - thirdLast < 5000;
    } catch (Throwable throwable) {
      // Any failure, such as unreadable JSON or a null application, counts as no crash loop.
      return false;
    }
  }

  /** Sets the safe-mode flag. */
  public static void enterSafeMode() {
    inSafeMode = true;
  }

  /** Hash code of the last recorded Activity token. */
  public static int activityToken;

  public static void recordActivityToken(Activity activity) {
    application = activity.getApplication();
    try {
      Field mTokenField = Activity.class.getDeclaredField("mToken");
      mTokenField.setAccessible(true);
      IBinder token = (IBinder) mTokenField.get(activity);
      // Only the hash code is kept, and each later Activity overwrites it.
      activityToken = token.hashCode();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns true and notifies the protection manager when the token's hash code matches the
   * recorded Activity token.
   */
  public static Boolean matchesActivity(IBinder token) {
    try {
      // A null token throws here, is caught, and gives false.
      if (token.hashCode() == activityToken) {
        StartupProtectionManager.onTrackedActivityMatched();
        return true;
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return false;
  }
}
