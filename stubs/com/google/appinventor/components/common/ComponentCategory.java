// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.common;

/** The designer's palette drawer that a component goes in. */
public enum ComponentCategory {
  EXTENSION
}
