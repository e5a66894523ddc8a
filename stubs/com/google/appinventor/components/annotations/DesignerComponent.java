// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

/** Describes a component to the App Inventor designer. */
public @interface DesignerComponent {
  int version();

  String versionName();

  String description();

  ComponentCategory category();

  boolean nonVisible();

  String helpUrl();

  String iconName();
}
