/*
 * Checks the contact blocks of PhoneNumbersTools against the contacts that ContactsProvider loads
 * from src/test/resources/contacts.csv, by reading the events each block fires into the list that
 * RecordingForm keeps. The setup registers the provider, builds the form, creates the component on
 * it and grants READ_CONTACTS, so every test starts with the permission held; the one test that
 * denies it answers the permission request by hand. Plain blocks are checked right after the call.
 * The Async blocks run on another thread, and their events are waited for with awaitEvents, which
 * keeps idling the main looper so that posted events get delivered.
 */
package io.mohamed.PhoneNumbersTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.google.appinventor.components.annotations.UsesPermissions;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class ContactsBlocksTest {
  private static final String PHOTO = "content://com.android.contacts/contacts/1/photo";
  private RecordingForm form;
  private PhoneNumbersTools tools;

  @Before
  public void putOnScreenWithContacts() {
    // The provider reads this property when it is created, so it must be set before the provider
    // is registered on the next line.
    System.setProperty("contacts", "src/test/resources/contacts.csv");
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    form = Robolectric.buildActivity(RecordingForm.class).setup().get();
    tools = new PhoneNumbersTools(form);
    // With the permission already granted, the blocks run at once instead of asking first and
    // firing nothing.
    grantReadContacts();
  }

  private void grantReadContacts() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
  }

  /** Waits for the event of a background block, which arrives on the UI thread. */
  private List<String> awaitEvents() throws InterruptedException {
    // Tries up to 500 times with 10 ms sleeps, about five seconds, and stops as soon as any event
    // is recorded. If nothing arrives, it returns the empty list and the caller's assertEquals
    // fails.
    for (int i = 0; i < 500 && form.events.isEmpty(); i++) {
      Thread.sleep(10);
      // Idling runs the tasks posted to the main looper, and that is where a background block's
      // event gets dispatched to the form.
      shadowOf(Looper.getMainLooper()).idle();
    }
    return form.events;
  }

  /** The contacts store, noting whether it was queried on the UI thread. */
  public static class UiThreadWatchingProvider extends ContactsProvider {
    /**
     * The field is static because Robolectric builds the provider itself, so the test has no
     * instance to ask. It is volatile because query runs on the block's worker thread while the
     * test thread reads it. The |= below keeps it true once any query has run on the main looper.
     */
    static volatile boolean queriedOnUiThread;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
      queriedOnUiThread |= Looper.myLooper() == Looper.getMainLooper();
      return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
  }

  @Test
  public void getPhoneNumberListAsyncListsEveryPhoneOffTheUiThread() throws InterruptedException {
    // Registering this class for the same authority makes the queries in this test go to it
    // instead of the plain provider set up before.
    Robolectric.setupContentProvider(UiThreadWatchingProvider.class, ContactsContract.AUTHORITY);
    tools.GetPhoneNumberListAsync();
    // The test expects one event whose single list holds every phone row. 212-555-0100 and +1 212
    // 555 0100 both appear even though they compare equal for caller ID.
    assertEquals(Arrays.asList(
        "GotContactPhoneList[[+1 212-555-1234, 212-555-0100, (212) 555-9876, +1 212 555 0100]]"),
        awaitEvents());
    assertFalse(UiThreadWatchingProvider.queriedOnUiThread);
  }

  @Test
  public void getContactsNamesAsyncNamesEachPhoneByItsFirstContact() throws InterruptedException {
    tools.GetContactsNamesAsync();
    // The fourth number, +1 212 555 0100, compares equal to Alice's 212-555-0100, so the test
    // expects the name of the first contact that matches, Alice.
    assertEquals(Arrays.asList("GotContactNameList[[Alice, Alice, Bob, Alice]]"), awaitEvents());
  }

  @Test
  public void getContactsImageListAsyncGivesEmptyForNoPhoto() throws InterruptedException {
    tools.GetContactsImageListAsync();
    // The third entry is Bob's number, and Bob has no photo, so the test expects an empty string
    // in its place rather than a skipped entry.
    assertEquals(Arrays.asList("GotContactImageList[[" + PHOTO + ", " + PHOTO + ", , " + PHOTO + "]]"),
        awaitEvents());
  }

  @Test
  public void getContactNameMatchesForCallerId() {
    // Bare digits still match Bob's (212) 555-9876, because the match is by caller-ID comparison,
    // not by equal text.
    tools.GetContactName("2125559876");
    assertEquals(Arrays.asList("GotContactName[Bob]"), form.events);
  }

  @Test
  public void getContactIdGivesTheContactsNumber() {
    tools.GetContactId("(212) 555-9876");
    // Bob is the second name in the file, so his contact id is 2.
    assertEquals(Arrays.asList("GotContactId[2]"), form.events);
  }

  @Test
  public void getContactUriIsTheLookupUri() {
    tools.GetContactUri("+1 212-555-1234");
    // The first URI is the phone_lookup path with the number encoded ("+" as %2B, space as %20).
    // Text that is not a number gives an event with an empty value.
    tools.GetContactUri("call me");
    assertEquals(Arrays.asList(
        "GotContactUri[content://com.android.contacts/phone_lookup/%2B1%20212-555-1234]",
        "GotContactUri[]"), form.events);
  }

  @Test
  public void getContactImageGivesTheThumbnail() {
    tools.GetContactImage("2125551234");
    // Bob's contact has no thumbnail, so the second event carries an empty string.
    tools.GetContactImage("2125559876");
    assertEquals(Arrays.asList("GotContactImage[" + PHOTO + "]", "GotContactImage[]"), form.events);
  }

  @Test
  public void getContactEmailFiresOnceForEachAddress() {
    // A contact with two addresses fires two events, one per address, rather than one list.
    tools.GetContactEmail("212-555-1234");
    assertEquals(Arrays.asList("GotContactEmail[alice@example.com]",
        "GotContactEmail[alice@work.example]"), form.events);
  }

  @Test
  public void getGroupsListPairsTitlesWithIds() {
    tools.GetGroupsList();
    // One event carries two lists, titles and ids, where the same position belongs to the same
    // group: Friends is 1 and Work is 2.
    assertEquals(Arrays.asList("GotGroupsList[[Friends, Work], [1, 2]]"), form.events);
  }

  @Test
  public void getContactGroupsListsEveryGroupOfTheContact() {
    tools.GetContactGroups("2125559876");
    assertEquals(Arrays.asList("GotContactGroups[[Friends, Work]]"), form.events);
  }

  @Test
  public void getGroupContactsListsASharedNumberOnceAndNoneForAnUnknownGroup() {
    tools.GetGroupContacts("Friends");
    tools.GetGroupContacts("Work");
    // Family is not a group in the file, so the test expects an empty list rather than no event.
    tools.GetGroupContacts("Family");
    assertEquals(Arrays.asList(
        "GotGroupContacts[[+1 212-555-1234, 212-555-0100, (212) 555-9876]]",
        "GotGroupContacts[[(212) 555-9876, +1 212 555 0100]]", "GotGroupContacts[[]]"), form.events);
  }

  @Test
  public void aNumberInNoContactFindsNothing() {
    tools.GetContactName("212-555-4444");
    tools.GetContactId("212-555-4444");
    tools.GetContactImage("212-555-4444");
    tools.GetContactEmail("212-555-4444");
    tools.GetContactGroups("212-555-4444");
    // Five calls give four events: GetContactEmail fires nothing for an unknown number, while the
    // other blocks fire an empty value or list.
    assertEquals(Arrays.asList("GotContactName[]", "GotContactId[]", "GotContactImage[]",
        "GotContactGroups[[]]"), form.events);
  }

  @Test
  public void aDeniedPermissionIsAskedForAndTheBlockRunsOnceGranted() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
    tools.GetContactName("2125551234");
    // While permission is denied, the block only asks for it and fires no event.
    assertTrue(form.events.isEmpty());

    PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
    // Compares the permission that was requested with the single name declared in
    // @UsesPermissions.
    assertEquals("the manifest declares the permission asked for", asked.requestedPermissions[0],
        PhoneNumbersTools.class.getAnnotation(UsesPermissions.class).permissionNames());
    grantReadContacts();
    // Answers as the system would. Form looks up the handler by request code, and the block then
    // runs and fires its event.
    form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[]{PackageManager.PERMISSION_GRANTED});
    assertEquals(Arrays.asList("GotContactName[Alice]"), form.events);
  }
}
