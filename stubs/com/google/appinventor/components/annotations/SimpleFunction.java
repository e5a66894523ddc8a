// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a method as a block that a screen can call; kept at run time, where blocks are found by it. */
@Retention(RetentionPolicy.RUNTIME)
public @interface SimpleFunction {
  String description() default "";
}
