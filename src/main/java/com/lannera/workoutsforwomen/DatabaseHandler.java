/*
 * Keeps bookmarked workouts in one SQLite table keyed by workout id, which is created the first
 * time the database is opened. Each method opens the database through the helper, does one insert,
 * delete, count or query, and closes it again. No connection is held between calls, so they may
 * come in any order. Because id is the primary key, counting the rows for an id always gives 0 or
 * 1, which tells whether that workout is bookmarked.
 */
package com.lannera.workoutsforwomen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The bookmarked workouts, one row per workout id. */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TABLE_BOOKMARKS = "bookmarks";

    public DatabaseHandler(Context context) {
        // Raising version 1 here would run onUpgrade, which leaves the existing table as it is.
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS
                + " (id INTEGER PRIMARY KEY, name TEXT, imageurl TEXT, directions TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("id", contact.id);
        values.put("name", contact.name);
        values.put("imageurl", contact.imageurl);
        values.put("directions", contact.directions);
        SQLiteDatabase db = getWritableDatabase();
        // insert returns -1 instead of throwing when the id is already present, so a duplicate
        // bookmark is dropped and the stored row keeps its old values.
        db.insert(TABLE_BOOKMARKS, null, values);
        db.close();
    }

    public void deleteContact(Contact contact) {
        SQLiteDatabase db = getWritableDatabase();
        // Only the id is matched; the other fields of the Contact are ignored, and an absent id
        // removes nothing.
        db.delete(TABLE_BOOKMARKS, "id = ?", new String[]{String.valueOf(contact.id)});
        db.close();
    }

    public int getrecipeCount(String id) {
        SQLiteDatabase db = getReadableDatabase();
        // The id is bound as a text argument and compared with the integer column.
        int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_BOOKMARKS, "id = ?", new String[]{id});
        db.close();
        return count;
    }

    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows come back sorted by name, and the column order here must match the cursor indexes 0
        // to 3 read below.
        Cursor cursor = db.query(TABLE_BOOKMARKS, new String[]{"id", "name", "imageurl", "directions"},
                null, null, null, null, "name");
        while (cursor.moveToNext()) {
            contacts.add(new Contact(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();
        return contacts;
    }
}
