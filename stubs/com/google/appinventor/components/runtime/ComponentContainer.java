// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What holds components: the screen, and the Activity that it runs as. */
public interface ComponentContainer {
  Form $form();

  Activity $context();
}
