/*
 * Exposes Android phone-number helpers and contacts-provider lookups as App Inventor blocks. The
 * pure checks (compare, format, normalize, validity) run synchronously and return values. Most of
 * them first pass the input through IsValidNumber, so a string that fails the phone pattern gives
 * false or "". Contact lookups share one shape: if READ_CONTACTS is denied they request it and
 * call themselves again on grant; otherwise they query the provider and report through a Got...
 * event instead of a return value. The three list-wide reads run on a background thread and post
 * their event to the UI thread, while single-contact reads query and fire on the calling thread.
 */
package io.mohamed.PhoneNumbersTools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.PermissionResultHandler;
import com.google.appinventor.components.runtime.util.AsynchUtil;
import com.google.appinventor.components.runtime.util.YailList;

import java.util.ArrayList;

@DesignerComponent(version = 3,versionName = "2.0", description = "This extension offers some tools that you can use with phone numbers.<br>Devoloped by: Jane Doe", category = ComponentCategory.EXTENSION, nonVisible = true, helpUrl = "https://phonetools.example/help", iconName = "https://phonetools.example/image_16x16.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.READ_CONTACTS")
public class PhoneNumbersTools extends AndroidNonvisibleComponent implements Component {

  /**
   * Checked and requested by every contact method before it queries the provider; it matches the
   * permission declared in UsesPermissions.
   */
  private static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

  /**
   * Kept for its $form(), which supplies the permission check and request used before each contact
   * query.
   */
  private ComponentContainer container;
  /**
   * Source of the ContentResolver for every provider query in this class.
   */
  private Context context;
  /**
   * Holds the same object as context, typed as Activity so that background workers can post events
   * back with runOnUiThread.
   */
  private Activity activity;

  /**
   * Registers with the form through the superclass and stores the container's context twice; the
   * cast to Activity assumes the context is an Activity.
   */
  public PhoneNumbersTools(ComponentContainer container) {
    super(container.$form());
    this.container = container;
    this.context = container.$context();
    this.activity = container.$context();
  }

  //FUNCTIONS

  @SimpleFunction(description = "Compare phone numbers a and b, return true if they're identical enough for caller ID purposes.")
  public boolean CompareNumbers(String num1, String num2) {
    // Null, empty or pattern-failing input gives false before any platform comparison, so ("", "")
    // is false rather than equal.
    boolean result = false;
    if (num1 != null && !num1.isEmpty() && num2 != null && !num2.isEmpty()) {
      if (IsValidNumber(num1) && IsValidNumber(num2)) {
        // PhoneNumberUtils.compare is a loose caller-ID match rather than string equality, so
        // differently formatted forms of one number can compare true.
        result = PhoneNumberUtils.compare(num1.trim(), num2.trim());
      }
    }
    return result;
  }

  /**
   * Returns "" when either argument is null or empty, or when the number fails IsValidNumber.
   */
  @SimpleFunction(description = "Format a phone number.If the sdk version is lower then 21, the defaultCountryIso paramter is ignored.")
  public String FormatPhoneNumber(String num, String defaultCountryIso) {
    String result = "";
    if (num != null && !num.isEmpty() && defaultCountryIso != null && !defaultCountryIso.isEmpty()) {
      if (IsValidNumber(num)) {
        // The two-argument overload is used from API 21, where it was added; below 21 the country
        // code is not passed on. A non-empty defaultCountryIso is still required on every version,
        // or the result is "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          result = PhoneNumberUtils.formatNumber(num.trim(), defaultCountryIso.trim());
        } else {
          result = PhoneNumberUtils.formatNumber(num.trim());
        }
      }
    }
    // formatNumber can return null when it cannot format the input; mapping that to "" means the
    // block always receives a string.
    if (result == null) {
      result = "";
    }
    return result;
  }

  @SimpleFunction(description = "Returns true if the phone number is a global number.")
  public boolean IsGlobalNumber(String num) {
    boolean result = false;
    if (num != null && !num.isEmpty()) {
      // The IsValidNumber gate comes first, so input the pattern rejects is false even where the
      // platform check alone might accept it.
      if (IsValidNumber(num)) {
        result = PhoneNumberUtils.isGlobalPhoneNumber(num.trim());
      }
    }
    return result;
  }

  /**
   * Shared gate for most methods here: the trimmed input must match the whole Patterns.PHONE
   * regex. Surrounding spaces are ignored, but any other extra text makes it false. A string of
   * only spaces passes the emptiness check, but its trimmed form is empty and does not match.
   */
  @SimpleFunction(description = "Returns true if the phone number is a valid phone number.")
  public boolean IsValidNumber(String num) {
    boolean result = false;
    if (num != null && !num.isEmpty()) {
      result = Patterns.PHONE.matcher(num.trim()).matches();
    }
    return result;
  }

  @SimpleFunction(description = "Normalize a phone number by removing the characters other than digits.")
  public String NormalizeNumber(String num) {
    String result = "";
    if (num != null && !num.isEmpty()) {
      // Invalid input is returned as "" rather than normalized.
      if (IsValidNumber(num)) {
        result = PhoneNumberUtils.normalizeNumber(num.trim());

      }
    }
    // A null from the platform call is replaced by "" so the caller never sees null.
    if (result == null) {
      result = "";
    }
    return result;
  }

  @SimpleFunction(description = "Checks a given number against the voicemail number provided by the RIL and SIM card.")
  public boolean IsVoiceMail(String num) {
    boolean result = false;
    if (num != null && !num.isEmpty()) {
      // Compares against the device's voicemail number; input rejected by IsValidNumber is false
      // without asking the platform.
      if (IsValidNumber(num)) {
        result = PhoneNumberUtils.isVoiceMailNumber(num.trim());
      }
    }
    return result;
  }

  @SimpleFunction(description = "Return true if the network portion of address is, as far as we can tell on the device, suitable for use as an SMS destination address.")
  public boolean IsWellFormatedaSmsAddress(String adderess) {
    // Unlike the other checks, there is no IsValidNumber gate here; the trimmed address goes
    // straight to the platform test.
    boolean result = false;
    if (adderess != null && !adderess.isEmpty()) {
      result = PhoneNumberUtils.isWellFormedSmsAddress(adderess.trim());
    }
    return result;
  }

  /**
   * Background worker for GetContactsNamesAsync. It walks every row of the phone data table and
   * resolves each number back to a name through getName. A contact with several numbers therefore
   * appears once per number, and a number that fails the pattern or matches no contact adds "".
   */
  private void GetContactNameList() {
    ArrayList<String> names = new ArrayList<String>();
    ContentResolver cr = context.getContentResolver();
    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
    while (phones.moveToNext()) {
      String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      names.add(getName(phoneNumber));
    }
    phones.close();
    // The list is finished on the worker thread; only the event dispatch is handed to the UI
    // thread.
    final YailList nameList = YailList.makeList(names);
    activity.runOnUiThread(new Runnable() {
      public void run() {
        GotContactNameList(nameList);
      }
    });
  }

  /**
   * Runs on the AsynchUtil background thread of GetPhoneNumberListAsync, which then posts the list
   * to the UI thread. Numbers keep their stored formatting apart from the trim.
   */
  private YailList GetContactsPhoneNumberList() {
    ArrayList<String> numberList = new ArrayList<String>();
    ContentResolver cr = context.getContentResolver();
    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
    while (phones.moveToNext()) {
      String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      numberList.add(phoneNumber.trim());
    }
    phones.close();
    return YailList.makeList(numberList);
  }

  @SimpleFunction(description = "Gets the Contacts phone numbers  asynchronously.")
  public void GetPhoneNumberListAsync() {
    // On denial the request is made and the method re-enters itself only when access is granted; a
    // refusal ends silently with no event.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetPhoneNumberListAsync();
          }
        }
      });
    } else {

      // The provider query runs off the UI thread, and its result is wrapped in a second Runnable
      // so that GotContactPhoneList fires on the UI thread.
      AsynchUtil.runAsynchronously(new Runnable() {
        public void run() {
          final YailList phoneList = GetContactsPhoneNumberList();
          activity.runOnUiThread(new Runnable() {
            public void run() {
              GotContactPhoneList(phoneList);
            }
          });
        }
      });

    }
  }

  @SimpleFunction(description = "Gets the Contacts images asynchronously.")
  public void GetContactsImageListAsync() {
    // Same permission path as the phone list; here GetImageList does both the query and the
    // UI-thread post itself.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactsImageListAsync();
          }
        }
      });
    } else {

      AsynchUtil.runAsynchronously(new Runnable() {
        public void run() {
          GetImageList();
        }
      });

    }
  }

  @SimpleFunction(description = "Get all of the groups of the number given.")
  public void GetContactGroups(final String number) {
    // A null or empty number does nothing at all, not even an event. Unlike the list methods, the
    // lookup and GotContactGroups both run on the calling thread.
    if (number != null && !number.isEmpty()) {
      if (container.$form().isDeniedPermission(READ_CONTACTS)) {
        container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
          public void HandlePermissionResponse(String permission, boolean granted) {
            if (granted) {
              GetContactGroups(number);
            }
          }
        });
      } else {
        GotContactGroups(getContactGroups(number));
      }
    }
  }

  @SimpleFunction(description = "Get the contacts of a group given the group name.")
  public void GetGroupContacts(final String groupName) {
    // The group name is not checked here; getGroupContacts returns an empty list for a title that
    // matches no group.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetGroupContacts(groupName);
          }
        }
      });
    } else {
      GotGroupContacts(getGroupContacts(groupName));
    }
  }

  @SimpleFunction(description = "Get the contact email address.")
  public void GetContactEmail(final String phoneNumber) {
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactEmail(phoneNumber);
          }
        }
      });
    } else {

      // An invalid number or one with no contact gives id "", so the selection matches no email
      // row and no event fires.
      String id = getContactId(phoneNumber);

      Cursor emailCursor = context.getContentResolver().query(
        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        null, "contact_id = ?",
        new String[]{id}, null);
      // GotContactEmail fires once per non-null email row, so a contact with two addresses raises
      // it twice and one with none raises nothing.
      while (emailCursor.moveToNext()) {
        String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

        if (email != null) {
          GotContactEmail(email);
        }

      }
      emailCursor.close();


    }
  }

  @SimpleFunction(description = "Gets the Contacts names asynchronously.")
  public void GetContactsNamesAsync() {
    // Follows the same permission-then-background pattern as the phone and image lists.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactsNamesAsync();
          }
        }
      });
    } else {
      AsynchUtil.runAsynchronously(new Runnable() {
        public void run() {
          GetContactNameList();
        }
      });

    }
  }

  /**
   * Background worker for GetContactsImageListAsync: one entry per phone data row, each from
   * getImage, so a number without a thumbnail contributes "".
   */
  private void GetImageList() {
    ArrayList<String> images = new ArrayList<String>();
    ContentResolver cr = context.getContentResolver();
    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
    while (phones.moveToNext()) {
      String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      images.add(getImage(phoneNumber));
    }
    phones.close();
    final YailList imageList = YailList.makeList(images);
    activity.runOnUiThread(new Runnable() {
      public void run() {
        GotContactImageList(imageList);
      }
    });
  }

  @SimpleFunction(description = "Returns the name from phone number.This phone number must be defined in the user contacts.")
  public void GetContactName(final String number) {
    // Runs synchronously; GotContactName carries "" when the number is invalid or matches no
    // contact.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactName(number);
          }
        }
      });
    } else {
      String result = getName(number);
      GotContactName(result);
    }
  }

  @SimpleFunction(description = "Returns the contact uri from phone number.This phone number must be defined in the user contacts.")
  public void GetContactUri(final String number) {
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactUri(number);
          }
        }
      });
    } else {
      // The URI is only built from the number, not queried, so a valid number that belongs to no
      // contact still yields a non-empty URI; invalid or empty input gives "".
      if (number != null && !number.isEmpty() && IsValidNumber(number)) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String contactUriAsString = contactUri.toString();
        if (contactUriAsString == null) {
          contactUriAsString = "";
        }
        GotContactUri(contactUriAsString);
      } else {
        GotContactUri("");
      }

    }
  }


  @SimpleFunction(description = "Returns all of the groups list stored on the phone.")
  public void GetGroupsList() {
    // Titles and ids come from two separate queries of the groups table and are passed as two
    // lists paired by position. The pairing holds only if both queries return rows in the same
    // order.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetGroupsList();
          }
        }
      });
    } else {
      GotGroupsList(getGroups(), getGroupsIds());
    }
  }


  @SimpleFunction(description = "Returns the contact id from phone number.This phone number must be defined in the user contacts.")
  public void GetContactId(final String number) {
    // Synchronous; the event carries "" when the number is invalid or matches no contact.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactId(number);
          }
        }
      });
    } else {
      GotContactId(getContactId(number));
    }
  }

  @SimpleFunction(description = "Returns the contact image from phone number.This phone number must be defined in the user contacts.")
  public void GetContactImage(final String number) {
    // Synchronous; the event carries "" when there is no match or no thumbnail.
    if (container.$form().isDeniedPermission(READ_CONTACTS)) {
      container.$form().askPermission(READ_CONTACTS, new PermissionResultHandler() {
        public void HandlePermissionResponse(String permission, boolean granted) {
          if (granted) {
            GetContactImage(number);
          }
        }
      });
    } else {
      String result = getImage(number);
      GotContactImage(result);
    }
  }


  //PRIVATE FUNCTIONS

  private String getName(String number) {
    // Looks the number up through the PhoneLookup filter URI and takes the display name of the
    // first matching row. An invalid number, a null cursor, no match or a null name all give "".
    if (number != null && !number.isEmpty()) {
      if (IsValidNumber(number)) {
        String s = "";
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(contactUri, projection,
          null, null, null);

        if (cursor != null) {
          if (cursor.moveToFirst()) {
            s = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
          }
          cursor.close();
          if (s == null) {
            s = "";
          }
          return s;
        }
      }
    }
    return "";
  }


  /**
   * Returns the contact's thumbnail URI as a string. Any exception during lookup or parsing yields
   * "". The cursor and the raw column value are local, as the background image list and
   * GetContactImage can both be here at once.
   */
  public String getImage(String number) {
    if (number != null && number != "" && number != " ") {

      if (IsValidNumber(number)) {
        Cursor phonesCursor = null;
        try {

          Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

          phonesCursor = context.getContentResolver()
            .query(phoneUri, new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI}, null, null, null);
          // Only the first matching contact's thumbnail is considered.
          if (phonesCursor != null && phonesCursor.moveToFirst()) {
            String image = phonesCursor.getString(0);
            if (number != null) {
              // A contact without a thumbnail has a null column value; parsing it throws, and the
              // catch turns that into "".
              Uri imageUri = Uri.parse(image);
              return imageUri.toString();
            }
          }
        } catch (Exception e) {
          // any lookup failure yields an empty image
        } finally {
          if (phonesCursor != null) {
            phonesCursor.close();
          }
        }
      }
    }

    return "";
  }


  /**
   * Reads every row of the groups table in provider order and keeps the titles from column 1. A
   * failure is not reported as an error: the returned list then holds one element, the exception
   * message, in place of titles.
   */
  private YailList getGroups() {

    YailList list;
    try {
      Cursor groupsCursor = context.getContentResolver().query(
        ContactsContract.Groups.CONTENT_URI,
        new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
        null, null, null);

      ArrayList<String> groupsList = new ArrayList<String>();
      if (groupsCursor != null) {
        while (groupsCursor.moveToNext()) {
          String groupTitle = groupsCursor.getString(1); // The index for TITLE is 1
          groupsList.add(groupTitle);
        }
        groupsCursor.close();
      }

      list = YailList.makeList(groupsList);
    } catch (Exception e) {
      list = YailList.makeList(new String[]{e.getMessage()});
    }

    return list;

  }


  /**
   * Runs the same query as getGroups but keeps the _ID column, so position i here names the group
   * whose title sits at position i there. On failure it likewise holds only the exception message.
   */
  private YailList getGroupsIds() {

    YailList list;
    try {
      Cursor groupsCursor = context.getContentResolver().query(
        ContactsContract.Groups.CONTENT_URI,
        new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
        null, null, null);

      ArrayList<String> groupsList = new ArrayList<String>();
      if (groupsCursor != null) {
        while (groupsCursor.moveToNext()) {
          String id = groupsCursor.getString(0);
          groupsList.add(id);
        }
        groupsCursor.close();
      }

      list = YailList.makeList(groupsList);
    } catch (Exception e) {
      list = YailList.makeList(new String[]{e.getMessage()});
    }

    return list;

  }

  /**
   * Scans every group-membership row in the Data table and keeps those whose contact id equals the
   * one found for the number. Each kept row's group row id is turned into a title by finding its
   * position in the id list and reading the same position in the title list. An unknown number
   * gives contact id "", which matches no row, so the result is empty.
   */
  private YailList getContactGroups(String number) {

    // Both lists are fetched once, before the scan, and reused for every membership row.
    YailList groupsIdsList = getGroupsIds();
    YailList groupsList = getGroups();

    String contactId = getContactId(number);

    Cursor dataCursor = context.getContentResolver().query(

      ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
      ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "=?",
      new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
    ArrayList<String> contactGroupsList = new ArrayList<String>();
    if (dataCursor != null) {
      while (dataCursor.moveToNext()) {
        String id = dataCursor.getString(0);
        if (id.equals(contactId)) {
          String groupId = dataCursor.getString(1);
          String groupTitle = String.valueOf(groupsList.get(groupsIdsList.indexOf(groupId)));
          contactGroupsList.add(groupTitle);
        }
      }
      dataCursor.close();
    }

    return YailList.makeList(contactGroupsList);

  }


  private YailList getGroupContacts(String groupName) {

    YailList groupsIdsList = getGroupsIds();
    YailList groupsList = getGroups();
    // groupName must exactly equal a group title; with duplicate titles, the first one is used.
    // A name that is no group's title gives an empty list.
    int groupIndex = groupsList.indexOf(groupName);
    if (groupIndex < 0) {
      return YailList.makeEmptyList();
    }
    String groupId = String.valueOf(groupsIdsList.get(groupIndex));

    YailList list;
    String[] cProjection = {ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};

    Cursor groupCursor = context.getContentResolver()
      .query(ContactsContract.Data.CONTENT_URI, cProjection,
        ContactsContract.CommonDataKinds.GroupMembership.DATA1 + "= ? AND " +
          ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE +
          "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
        new String[]{groupId},
        null);

    if (groupCursor != null && groupCursor.moveToFirst()) {

      ArrayList<String> groupContactsList = new ArrayList<String>();
      do {
        // Each member's numbers come from a separate Phone query keyed by contact id, so a group
        // of n members costs n + 1 queries. The result holds phone numbers, not the display names
        // selected in the projection.
        long contactId = groupCursor.getLong(groupCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID));
        Cursor numberCursor = context.getContentResolver().query(
          ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
          new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
          ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
          null,
          null
        );
        if (numberCursor.moveToFirst()) {
          int numberColumnIndex = numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
          do {
            String number = numberCursor.getString(numberColumnIndex);
            // Duplicates are dropped with the loose CompareNumbers match, so two formats of one
            // number are kept once. Numbers that fail IsValidNumber never compare equal, so they
            // can repeat.
            if (!isInList(groupContactsList, number)) {
              groupContactsList.add(number);
            }
          } while (numberCursor.moveToNext());
        }
        numberCursor.close();
      } while (groupCursor.moveToNext());
      groupCursor.close();
      list = YailList.makeList(groupContactsList);
    } else {
      list = YailList.makeEmptyList();
    }
    return list;

  }


  /**
   * Resolves a number to the _ID of the first contact PhoneLookup returns. Invalid input, no match
   * or a null cursor give "", and the email and group lookups rely on "" meaning not found.
   */
  private String getContactId(String number) {
    if (number != null && !number.isEmpty()) {
      if (IsValidNumber(number)) {
        String s = "";
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.PhoneLookup._ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(contactUri,
          projection,
          null,
          null,
          null);

        if (cursor != null) {
          if (cursor.moveToFirst()) {
            s = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
          }
          cursor.close();
          if (s != null) {
            return s;
          }
        }
      }
    }
    return "";
  }


  // EVENTS

  @SimpleEvent(description = "This event is fired when the extension gets the contacts image list async.")
  public void GotContactImageList(YailList list) {
    // Called from the async workers inside runOnUiThread, so this dispatch happens on the UI
    // thread.
    EventDispatcher.dispatchEvent(this, "GotContactImageList", list);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contacts phone list async.")
  public void GotContactPhoneList(YailList list) {
    EventDispatcher.dispatchEvent(this, "GotContactPhoneList", list);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contacts name list async.")
  public void GotContactNameList(YailList list) {
    EventDispatcher.dispatchEvent(this, "GotContactNameList", list);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contact name.")
  public void GotContactName(String contactName) {
    EventDispatcher.dispatchEvent(this, "GotContactName", contactName);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contact id.")
  public void GotContactId(String contactId) {
    EventDispatcher.dispatchEvent(this, "GotContactId", contactId);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contact uri.")
  public void GotContactUri(String contactUri) {
    EventDispatcher.dispatchEvent(this, "GotContactUri", contactUri);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contact image.")
  public void GotContactImage(String contactImage) {
    EventDispatcher.dispatchEvent(this, "GotContactImage", contactImage);
  }

  @SimpleEvent
  public void GotContactGroups(YailList groupsList) {
    // Carries the titles of the groups the contact belongs to; the list is empty when the contact
    // or its memberships are not found.
    EventDispatcher.dispatchEvent(this, "GotContactGroups", groupsList);
  }


  @SimpleEvent(description = "This event is fired when the extension gets the contact image.")
  public void GotGroupsList(YailList groups, YailList groupsIds) {
    // Sends titles and ids as two lists paired by position, as built in GetGroupsList.
    EventDispatcher.dispatchEvent(this, "GotGroupsList", groups, groupsIds);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contact image.")
  public void GotGroupContacts(YailList contacts) {
    EventDispatcher.dispatchEvent(this, "GotGroupContacts", contacts);
  }

  @SimpleEvent(description = "This event is fired when the extension gets the contact email.")
  public void GotContactEmail(String email) {
    EventDispatcher.dispatchEvent(this, "GotContactEmail", email);
  }

  /**
   * Linear scan using CompareNumbers, so each add in getGroupContacts costs one pass over all
   * numbers kept so far.
   */
  private boolean isInList(ArrayList<String> list, String number) {

    for (String listed : list) {
      if (CompareNumbers(listed, number)) {
        return true;
      }
    }

    return false;

  }


}
