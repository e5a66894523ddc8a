// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The Android permissions that a component needs, which the app's manifest declares. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UsesPermissions {
  String permissionNames();
}
