/*
 * Exposes the message table of a local SQLite database, message.db, through a content provider
 * with one URI for the whole table and one for a single row by numeric _id. query, update and
 * delete pass the caller's selection through whereWithId and argsWithId, which for a row URI put
 * an _id test in front of the condition and the id first among the arguments; insert accepts only
 * the table URI. Successful writes notify the content resolver, so cursors registered with
 * setNotificationUri reload. Built directly with a Context, the provider sets up its helper
 * without onCreate.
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
import android.text.TextUtils;

/**
 * 聊天消息表(message)的ContentProvider
 */
public class MessageProvider extends ContentProvider {
	public static final String AUTHORITY = "com.chat.xmpp.provider.Messages";
	public static final String TABLE_NAME = "message";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
		// '#' matches a numeric segment only, so a path such as message/abc matches nothing and is
		// rejected by insert and by whereWithId.
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);
	}

	private Context mContext;
	/**
	 * Set by onCreate when the system creates the provider, or by the Context constructor; every
	 * database method dereferences it, so after the no-argument constructor alone it stays null
	 * until onCreate runs.
	 */
	public SQLiteOpenHelper mOpenHelper;

	public MessageProvider() {
	}

	/** 直接使用(不经ContentResolver)时的构造 */
	public MessageProvider(Context context) {
		mContext = context;
		mOpenHelper = new MessageDatabaseHelper(context);
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		mOpenHelper = new MessageDatabaseHelper(mContext);
		return true;
	}

	/** 直接执行查询语句, 参数以?绑定 */
	public Cursor query(String sql, String[] selectionArgs) {
		// Bypasses URI matching and change notification: no notification URI is set on this
		// cursor, so it does not reload when the table changes.
		return mOpenHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_NAME, projection,
				whereWithId(uri, selection), argsWithId(uri, selectionArgs), null, null, sortOrder);
		// Cursor observers also watch descendant URIs, so a cursor on the table URI reloads on the
		// row-URI notification that insert sends.
		cursor.setNotificationUri(mContext.getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return URI_MATCHER.match(uri) == MESSAGE_ID ? "vnd.android.cursor.item/vnd.chat.message"
				: "vnd.android.cursor.dir/vnd.chat.message";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != MESSAGES)
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure; then nothing is notified and the caller
		// gets null.
		if (rowId < 0)
			return null;
		Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		mContext.getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME, whereWithId(uri, selection),
				argsWithId(uri, selectionArgs));
		// Notifies only when at least one row changed, so observers do not reload for a no-op
		// delete.
		if (count > 0)
			mContext.getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values, whereWithId(uri, selection),
				argsWithId(uri, selectionArgs));
		if (count > 0)
			mContext.getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** 行URI(message/#)时, 条件加上 _id = ? */
	private static String whereWithId(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			return selection;
		case MESSAGE_ID:
			// Example: message/42 with selection "msg_toid = ?" becomes "_id = ? AND (msg_toid =
			// ?)"; the parentheses keep an OR inside the caller's selection from escaping the id
			// test.
			return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private static String[] argsWithId(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != MESSAGE_ID)
			return selectionArgs;
		// Example: message/42 with args {"u1"} gives {"42", "u1"}, matching the placeholder order
		// built by whereWithId; null args give just {"42"}.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}

	public static class MessageDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "message.db";
		private static final int DATABASE_VERSION = 1;

		public MessageDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "msg_from TEXT, msg_toid TEXT, msg_toname TEXT, msg_toalias TEXT, msg_toavatar TEXT, "
					+ "msg_content TEXT, msg_type INTEGER, msg_issend INTEGER, msg_date INTEGER, "
					+ "load_status INTEGER, delivery_status INTEGER, file_url TEXT, file_path TEXT, "
					+ "thum_url TEXT, thum_path TEXT, audio_content TEXT, play_time INTEGER, packet_id TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so stored messages do not
			// survive an upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
