// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.annotations;

/** Marks a method as an event block. */
public @interface SimpleEvent {
  String description() default "";
}
