package io.mohamed.PhoneNumbersTools;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A screen whose event blocks write down each event, as name[values]. */
public class RecordingForm extends Form {
  final List<String> events = new ArrayList<>();

  @Override
  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    events.add(eventName + Arrays.toString(args));
    return true;
  }
}
