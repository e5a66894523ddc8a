// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.annotations;

/** The Android permissions that a component needs. */
public @interface UsesPermissions {
  String permissionNames();
}
