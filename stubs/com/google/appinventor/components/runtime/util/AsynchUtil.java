// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime.util;

/** Runs work off the UI thread. */
public final class AsynchUtil {
  private AsynchUtil() {
  }

  public static void runAsynchronously(Runnable call) {
    new Thread(call).start();
  }
}
