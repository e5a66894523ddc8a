// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime;

/** Told the answer to a permission that Form.askPermission requested. */
public interface PermissionResultHandler {
  void HandlePermissionResponse(String permission, boolean granted);
}
