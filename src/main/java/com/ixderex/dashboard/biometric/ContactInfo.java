/*
 * Looks up a phone number in the device contacts and keeps the match's id, display name and
 * contact URI, caching the result per number. It can also load a contact's stored photo as a
 * Bitmap. Both lookups return null unless the account has feature 1.
 */
package com.ixderex.dashboard.biometric;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ixderex.dashboard.model.AccountManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class ContactInfo {

  /**
   * Static, so it is shared by every call. Keys are numbers exactly as passed, so two spellings of
   * one number get separate entries.
   */
  private static HashMap<String, ContactInfo> contactCache = new HashMap<>();

  private String id;
  private String displayName;
  private Uri photoUri;

  /**
   * The context argument is not stored.
   */
  public ContactInfo(Context context) {
  }

  /**
   * Search for the contact info in the user's contacts list by phone number. Results are cached
   * per number.
   */
  public static ContactInfo findByNumber(Context context, String number) {
    ContactInfo contact = contactCache.get(number);

    // contact lookups are gated on account feature 1
    if (contact == null && AccountManager.getInstance().hasFeature(1)) {

      // PhoneLookup's filter URI matches contacts by phone number; the number is URI-encoded so
      // characters such as '+' survive.
      Uri uri =
          Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

      String[] projection =
          new String[] {
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID
          };

      Cursor cursor;
      try {
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
      } catch (SQLiteException e) {
        // Returns without caching, so the next call for this number queries again.
        return null;
      }

      // Only the first matching row is used.
      if (cursor != null && cursor.moveToFirst()) {
        contact = new ContactInfo(context);
        contact.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
        contact.setDisplayName(
            cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
        contact.setPhotoUri(
            ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getId())));
      }

      if (cursor != null) {
        cursor.close();
      }

      // An unmatched number stores a null value, which get cannot tell apart from a missing key,
      // so that number is queried again next time.
      contactCache.put(number, contact);
    }

    return contact;
  }

  /**
   * id is the contact's numeric row id, the same value getId holds as a string.
   */
  public static Bitmap loadPhoto(Context context, long id) {

    if (!AccountManager.getInstance().hasFeature(1)) {
      return null;
    }

    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

    // Appending Photo.CONTENT_DIRECTORY addresses the contact's stored photo row.
    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    Cursor cursor =
        context
            .getContentResolver()
            .query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      if (cursor.moveToFirst()) {
        // Column 0 is PHOTO, the only projected column; it is null when the contact has no photo.
        byte[] data = cursor.getBlob(0);
        if (data != null) {
          return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        }
      }
    } finally {
      // Runs on every path, including the early return of the decoded bitmap.
      cursor.close();
    }
    return null;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Uri getPhotoUri() {
    return photoUri;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setPhotoUri(Uri photoUri) {
    this.photoUri = photoUri;
  }
}
