/*
 * Sends ClientLogger calls to android.util.Log, with fatal mapped to error level. The debug flag
 * is a static shared by all instances: every constructor call resets it to false and setDebug
 * changes it globally. IsDebugEnabled and isDebugOn both read that flag, while the debug methods
 * log whatever it holds.
 */
package com.zendezo.slideit.setup;

import android.content.Context;
import android.util.Log;

import com.aitype.api.ClientLogger;

/**
 * ClientLogger that writes every message under the tag "ZENDEZO", prefixed with the calling thread's
 * name.
 */
public class AndroidLogger implements ClientLogger {

  public static final String TAG = "ZENDEZO";
  private static boolean debugEnabled;

  public AndroidLogger(Context context) {
    // Resets the shared static flag, so creating a logger turns debug off for every instance.
    debugEnabled = false;
  }

  public static void setDebug(boolean enabled) {
    debugEnabled = enabled;
  }

  public void debug(String logString, Throwable ex) {
    Log.d(TAG, formatMessage(logString), ex);
  }

  public void error(String logString, Throwable ex) {
    Log.e(TAG, formatMessage(logString), ex);
  }

  public void fatal(String logString, Throwable ex) {
    Log.e(TAG, formatMessage(logString), ex);
  }

  public boolean IsDebugEnabled() {
    return debugEnabled;
  }

  public static boolean isDebugOn() {
    return debugEnabled;
  }

  public void warn(String logString, Throwable ex) {
    Log.w(TAG, formatMessage(logString), ex);
  }

  public void debug(String logString) {
    Log.d(TAG, formatMessage(logString));
  }

  public void error(String logString) {
    Log.e(TAG, formatMessage(logString));
  }

  public void fatal(String logString) {
    Log.e(TAG, formatMessage(logString));
  }

  public void info(String logString) {
    Log.i(TAG, formatMessage(logString));
  }

  public void warn(String logString) {
    Log.w(TAG, formatMessage(logString));
  }

  /**
   * For example, "loaded" logged from the main thread becomes "main||loaded".
   */
  private String formatMessage(String logString) {
    StringBuilder sb = new StringBuilder();
    sb.append(Thread.currentThread().getName());
    sb.append("||");
    sb.append(logString);
    return sb.toString();
  }
}
