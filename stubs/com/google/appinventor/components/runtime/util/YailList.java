// Stand-in for the App Inventor runtime, which no registry here serves: only what PhoneNumbersTools uses.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The blocks' list type. */
public class YailList extends ArrayList<Object> {
  private YailList(List<?> items) {
    super(items);
  }

  public static YailList makeList(List<?> items) {
    return new YailList(items);
  }

  public static YailList makeList(Object[] items) {
    return new YailList(Arrays.asList(items));
  }

  public static YailList makeEmptyList() {
    return new YailList(new ArrayList<Object>());
  }
}
