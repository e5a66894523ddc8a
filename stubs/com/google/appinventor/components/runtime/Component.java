// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime;

/** A component on a screen; its events go to that screen. */
public interface Component {
  Form $form();
}
