// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen: an Activity that holds its components. A screen's event blocks are a subclass's
 * dispatchEvent; this one has none, so no event is handled.
 */
public class Form extends Activity implements ComponentContainer {
  private final Map<Integer, PermissionResultHandler> permissionHandlers = new HashMap<>();
  private int nextRequestCode = 1;

  public Form $form() {
    return this;
  }

  public Activity $context() {
    return this;
  }

  public boolean isDeniedPermission(String permission) {
    return checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
  }

  public void askPermission(String permission, PermissionResultHandler handler) {
    int requestCode = nextRequestCode++;
    permissionHandlers.put(requestCode, handler);
    requestPermissions(new String[]{permission}, requestCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    PermissionResultHandler handler = permissionHandlers.remove(requestCode);
    if (handler != null && permissions.length > 0) {
      handler.HandlePermissionResponse(permissions[0],
          grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
  }

  /** Runs the screen's block for the event; returns whether there was one. */
  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    return false;
  }
}
