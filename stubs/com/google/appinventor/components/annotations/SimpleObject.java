// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.annotations;

/** Marks a class as a component; external for an extension. */
public @interface SimpleObject {
  boolean external() default false;
}
