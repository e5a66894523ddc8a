// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime;

/** Hands a component's event to the screen that holds it. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  public static boolean dispatchEvent(Component component, String eventName, Object... args) {
    return component.$form().dispatchEvent(component, eventName, args);
  }
}
