// Stand-in for the device's contacts store, which is not here: a ContentProvider for
// ContactsContract.AUTHORITY, backed by an in-memory SQLite database, answering only the URIs and
// columns that PhoneNumbersTools queries. Its contacts come from the CSV file that the system
// property "contacts" names, one line each: name,kind,value, kind being phone, email, group (value:
// the group's title) or photo (value: the thumbnail URI). One name is one contact; contacts and
// groups are numbered from 1 in the order in which they first appear.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
  private static final int PHONES = 1;
  private static final int EMAILS = 2;
  private static final int DATA = 3;
  private static final int GROUPS = 4;
  private static final int PHONE_LOOKUP = 5;
  private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    URIS.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
    URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
    URIS.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
    URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
  }

  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT)");
    db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)");
    db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
    // Only these few columns exist, far fewer than Android's contacts tables have, so a projection
    // or selection naming any other column fails in SQLite here.
    db.execSQL("CREATE VIEW data AS SELECT data_rows._id AS _id, contact_id, mimetype, data1, display_name,"
        + " photo_thumb_uri FROM data_rows JOIN contacts ON contacts._id = contact_id");
    String file = System.getProperty("contacts");
    if (file != null) {
      try {
        load(Files.readAllLines(Paths.get(file)));
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return true;
  }

  private void load(List<String> lines) {
    Map<String, Long> contacts = new HashMap<>();
    Map<String, Long> groups = new HashMap<>();
    for (String line : lines) {
      String[] fields = line.split(",", 3);
      if (fields.length < 3) {
        continue;
      }
      String name = fields[0].trim();
      String kind = fields[1].trim();
      String value = fields[2].trim();
      long contactId = idOf(contacts, "contacts", "display_name", name);
      ContentValues row = new ContentValues();
      row.put("contact_id", contactId);
      row.put("data1", value);
      if (kind.equals("phone")) {
        row.put("mimetype", Phone.CONTENT_ITEM_TYPE);
      } else if (kind.equals("email")) {
        row.put("mimetype", Email.CONTENT_ITEM_TYPE);
      } else if (kind.equals("group")) {
        row.put("mimetype", GroupMembership.CONTENT_ITEM_TYPE);
        row.put("data1", idOf(groups, "groups", "title", value));
      } else if (kind.equals("photo")) {
        ContentValues photo = new ContentValues();
        photo.put("photo_thumb_uri", value);
        db.update("contacts", photo, "_id = ?", new String[]{String.valueOf(contactId)});
        continue;
      } else {
        throw new IllegalArgumentException("Unknown kind of contact data: " + line);
      }
      db.insert("data_rows", null, row);
    }
  }

  /** The id of the row of table whose column holds value; the row is added the first time. */
  private long idOf(Map<String, Long> ids, String table, String column, String value) {
    Long id = ids.get(value);
    if (id == null) {
      ContentValues row = new ContentValues();
      row.put(column, value);
      id = db.insert(table, null, row);
      ids.put(value, id);
    }
    return id;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder) {
    // Only these five URI patterns are answered; any other, including ones Android's contacts
    // provider serves, throws IllegalArgumentException here.
    switch (URIS.match(uri)) {
      case PHONES:
        return query("data", Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
      case EMAILS:
        return query("data", Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
      case DATA:
        return query("data", null, projection, selection, selectionArgs, sortOrder);
      case GROUPS:
        return query("groups", null, projection, selection, selectionArgs, sortOrder);
      case PHONE_LOOKUP:
        return lookup(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  /** The contacts with a phone number that is the same as number for caller ID. */
  private Cursor lookup(String number, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
    List<String> ids = new ArrayList<>();
    try (Cursor phones = query("data", Phone.CONTENT_ITEM_TYPE,
        new String[]{"contact_id", "data1"}, null, null, null)) {
      while (phones.moveToNext()) {
        String id = phones.getString(0);
        if (!ids.contains(id) && PhoneNumberUtils.compare(number, phones.getString(1))) {
          ids.add(id);
        }
      }
    }
    String inIds = "_id IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    return query("contacts", null, projection, and(inIds, selection),
        concat(ids.toArray(new String[0]), selectionArgs), sortOrder);
  }

  /** Queries table, limited to the rows of mimetype where it is given, with the caller's terms. */
  private Cursor query(String table, String mimetype, String[] projection, String selection,
                       String[] selectionArgs, String sortOrder) {
    if (mimetype != null) {
      selection = and("mimetype = ?", selection);
      selectionArgs = concat(new String[]{mimetype}, selectionArgs);
    }
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(table);
    return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
  }

  private static String and(String first, String selection) {
    return selection == null ? first : first + " AND (" + selection + ")";
  }

  private static String[] concat(String[] first, String[] rest) {
    if (rest == null) {
      return first;
    }
    String[] all = new String[first.length + rest.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(rest, 0, all, first.length, rest.length);
    return all;
  }

  @Override
  public String getType(Uri uri) {
    // Gives null for every URI, while Android's contacts provider answers with the MIME type of
    // each URI it serves.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Every write throws here, in insert, delete and update alike, unlike Android's contacts
    // provider, which stores, removes and changes rows.
    throw new UnsupportedOperationException("The contacts stand-in is read-only");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("The contacts stand-in is read-only");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("The contacts stand-in is read-only");
  }
}
