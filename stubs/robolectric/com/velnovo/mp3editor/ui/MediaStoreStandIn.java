/*
 * Stand-in for the phone's media store in the tests: one table of the audio rows that the
 * ringtone code inserts and deletes. Robolectric's own fake takes every URI for one row's, so a
 * delete on the audio collection never matches there and throws.
 */
package com.velnovo.mp3editor.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

	private SQLiteDatabase db;

	static MediaStoreStandIn install() {
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, mime_type TEXT,"
				+ " artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		return db.delete("audio", where, args);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
		return db.query("audio", projection, where, args, null, null, order);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return db.update("audio", values, where, args);
	}

	@Override
	public String getType(Uri uri) {
		return "audio/mpeg";
	}
}
