// The start: runs Screen1 under Robolectric with the contacts stand-in loaded from the file that the
// system property "contacts" names, then calls the blocks that the file named by "blocks" lists, one
// call a line: Block,arg1,arg2. It answers Allow when a block asks for a permission, and waits for
// the event of each background (Async) block before the next line.
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.google.appinventor.components.annotations.SimpleFunction;

import io.mohamed.PhoneNumbersTools.PhoneNumbersTools;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class StartScreen1 {
  @Test
  public void run() throws Exception {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    Screen1 screen = Robolectric.buildActivity(Screen1.class).setup().get();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("blocks")))) {
      if (line.isBlank()) {
        continue;
      }
      String[] call = line.split(",", -1);
      Object[] args = Arrays.copyOfRange(call, 1, call.length);
      Method block = block(call[0], args.length);
      System.out.println("call " + line);
      int eventsBefore = screen.eventsFired;
      Object result = block.invoke(screen.PhoneNumbersTools1, args);
      if (block.getReturnType() != void.class) {
        System.out.println("  = " + result);
      }
      PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
      if (asked != null && screen.isDeniedPermission(asked.requestedPermissions[0])) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            new int[]{PackageManager.PERMISSION_GRANTED});
      }
      for (int i = 0; i < 1000 && call[0].endsWith("Async") && screen.eventsFired == eventsBefore; i++) {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
  }

  private static Method block(String name, int arity) {
    for (Method method : PhoneNumbersTools.class.getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == arity
          && method.isAnnotationPresent(SimpleFunction.class)) {
        return method;
      }
    }
    throw new IllegalArgumentException("No block " + name + " with " + arity + " arguments");
  }
}
