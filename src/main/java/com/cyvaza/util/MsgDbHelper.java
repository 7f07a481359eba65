/*
 * Opens a SQLite database through SQLiteOpenHelper and, only when the file does not exist yet,
 * creates its one sendAllMsg table: a text _id primary key, a nickname and an integer send time.
 */
package com.cyvaza.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDbHelper extends SQLiteOpenHelper {

	private String dbName;
	private Context context;
	private String createSql = "create table sendAllMsg (_id text primary key,nickName text,sendTime integer)";

	public MsgDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
		this.dbName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
