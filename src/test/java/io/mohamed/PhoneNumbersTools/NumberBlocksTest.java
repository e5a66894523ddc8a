/*
 * Checks the PhoneNumbersTools blocks that work on number text alone. Each test calls the blocks
 * on a component built on a fresh RecordingForm and asserts what they return; no test here reads
 * the events. The final test runs null, empty and non-numeric input through every block and
 * expects false or an empty string.
 */
package io.mohamed.PhoneNumbersTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberBlocksTest {
  private PhoneNumbersTools tools;

  @Before
  public void putOnScreen() {
    tools = new PhoneNumbersTools(Robolectric.buildActivity(RecordingForm.class).setup().get());
  }

  @Test
  public void compareNumbersMatchesForCallerId() {
    // A country code and different punctuation still match for caller ID.
    assertTrue(tools.CompareNumbers("+1 212-555-1234", "(212) 555-1234"));
    assertFalse(tools.CompareNumbers("212-555-1234", "212-555-9876"));
  }

  @Test
  public void formatPhoneNumberUsesTheCountry() {
    // Surrounding spaces are dropped. The country code picks the national layout, here US (212)
    // 555-1234 and GB 020 7946 0958.
    assertEquals("(212) 555-1234", tools.FormatPhoneNumber(" 2125551234 ", "US"));
    assertEquals("020 7946 0958", tools.FormatPhoneNumber("02079460958", "GB"));
  }

  @Test
  public void isGlobalNumberWantsDigitsAndDashesOnly() {
    assertTrue(tools.IsGlobalNumber("+12125551234"));
    // A valid number written with parentheses and spaces is not a global number.
    assertFalse(tools.IsGlobalNumber("(212) 555-1234"));
  }

  @Test
  public void isValidNumberMatchesTheWholeNumber() {
    // Spaces, parentheses and a leading + are all accepted, but a trailing word makes the whole
    // string fail.
    assertTrue(tools.IsValidNumber(" +1 (212) 555-1234 "));
    assertFalse(tools.IsValidNumber("212-555-1234 ext"));
  }

  @Test
  public void normalizeNumberKeepsDigitsAndPlus() {
    assertEquals("+12125551234", tools.NormalizeNumber("+1 (212) 555-1234"));
  }

  @Test
  public void isVoiceMailIsFalseWithoutAVoiceMailNumber() {
    assertFalse(tools.IsVoiceMail("2125551234"));
  }

  @Test
  public void isWellFormatedaSmsAddressSkipsTheNumberCheck() {
    // Punctuated numbers pass here; text with no number fails.
    assertTrue(tools.IsWellFormatedaSmsAddress("+1 212-555-1234"));
    assertFalse(tools.IsWellFormatedaSmsAddress("call me"));
  }

  @Test
  public void emptyNullOrInvalidNumbersGiveFalseOrEmpty() {
    // Each bad input is tried in both argument positions of CompareNumbers.
    for (String bad : new String[]{null, "", "call me"}) {
      assertFalse(tools.IsValidNumber(bad));
      assertFalse(tools.CompareNumbers(bad, "2125551234"));
      assertFalse(tools.CompareNumbers("2125551234", bad));
      assertEquals("", tools.FormatPhoneNumber(bad, "US"));
      assertFalse(tools.IsGlobalNumber(bad));
      assertEquals("", tools.NormalizeNumber(bad));
      assertFalse(tools.IsVoiceMail(bad));
    }
    // An empty or null country gives an empty string even for a valid number.
    assertEquals("", tools.FormatPhoneNumber("2125551234", ""));
    assertEquals("", tools.FormatPhoneNumber("2125551234", null));
  }
}
