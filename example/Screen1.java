// The example screen: a Form with the extension on it, whose event blocks print each event with its
// values. StartScreen1 runs it.
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import android.os.Bundle;

import io.mohamed.PhoneNumbersTools.PhoneNumbersTools;

import java.util.Arrays;

public class Screen1 extends Form {
  PhoneNumbersTools PhoneNumbersTools1;
  int eventsFired;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PhoneNumbersTools1 = new PhoneNumbersTools(this);
  }

  @Override
  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    eventsFired++;
    System.out.println("  when " + eventName + " " + Arrays.toString(args));
    return true;
  }
}
