/*
 * Creates and opens the SQLite file useup.db at schema version 1, defining the tables useupm and
 * useupt on first creation; each table has a required delf integer.
 */
package com.valnoto.android.tsukaikirinlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UseUpDBHelper extends SQLiteOpenHelper{
	public UseUpDBHelper(Context context){
		super(context, "useup.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("create table useupm (_id integer primary key not null, name1 text , name2 text, narabi text, bunrui text, delf integer not null )");
		// useupt rows point to a useupm row through m_id, and their date columns are stored as
		// text.
		db.execSQL("create table useupt (_id integer primary key not null, m_id integer not null, sthi text, edhi text, kihi text, delf integer not null )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	}

}
