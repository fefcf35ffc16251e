/*
 * Content provider over a session table kept in its own SQLite database, session.db, apart from
 * message.db. Only the bare table URI is accepted: each operation starts with checkUri, which
 * throws IllegalArgumentException for anything else, then hands selection and arguments to SQLite
 * unchanged. Every cursor is registered on CONTENT_URI and every successful write notifies
 * CONTENT_URI, so open session lists reload after any insert, update or delete.
 */
package com.chat.xmpp.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 会话表(session)的ContentProvider, 每个(session_from, session_to)一行
 */
public class SessionProvider extends ContentProvider {
	public static final String AUTHORITY = "com.chat.xmpp.provider.Sessions";
	public static final String TABLE_NAME = "session";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private static final int SESSIONS = 1;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, SESSIONS);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SessionDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Registers on CONTENT_URI whatever URI was queried, matching the one URI that all writes
		// notify.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// One type for every URI, since the matcher knows no row pattern.
		return "vnd.android.cursor.dir/vnd.chat.session";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// -1 from insert means failure: no notification is sent and the caller gets null.
		if (rowId < 0)
			return null;
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		// The returned row URI cannot be passed back to this provider, because checkUri accepts
		// only the bare table URI.
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		int count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	private static void checkUri(Uri uri) {
		if (URI_MATCHER.match(uri) != SESSIONS)
			throw new IllegalArgumentException("Unknown URL " + uri);
	}

	private static class SessionDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "session.db";
		private static final int DATABASE_VERSION = 1;

		public SessionDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// No unique constraint covers session_from and session_to, so the database itself does
			// not stop two rows for the same pair.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "session_from TEXT, session_to TEXT, session_toname TEXT, session_toalias TEXT, "
					+ "session_toavatar TEXT, session_content TEXT, session_type INTEGER, session_date INTEGER, "
					+ "session_isdispose INTEGER, session_unread INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops and recreates the table, losing stored sessions.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
