/*
 * Wraps one of three private SQLite databases for favorites, history and fonts. setMenu picks
 * which one by setting both the file name and the table name that the other methods use. Call
 * setMenu before openDb, because openDb opens DBNAME. Call openDb before createT, insertD or
 * deleteD, because they use db directly. createT creates all three tables in whichever database is
 * open. Favorites and history rows are keyed by FilterNumber, and font rows by fontName.
 */
package com.privodex.Moldiv.others;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLlite {
	public static final int FAVORITES = 100;
	public static final int HISTORY = 200;
	public static final int FONTS = 300;
	/**
	 * Table name for the current menu; it stays null until setMenu receives one of the three
	 * codes.
	 */
	public String TNAME;
	public SQLiteDatabase db;
	
	private Context context;
	private int menu;
	
	private final String Favorites_DB = "favorite.db";
	private final String Favorites_NAME = "FAV";

	private final String Fonts_DB = "font.db";
	private final String Fonts_NAME = "FONT";
	
	private final String History_DB = "history.db";
	private final String History_NAME = "HIS";
	private String DBNAME;
	
	
	public SQLlite(Context context) {		
		this.context = context;
	}
	
	/**
	 * Nulls db after closing it, so openDb must run again before any other database call.
	 */
	public void closeDb() {
		if (db.isOpen()) {
			db.close();
			db = null;
		}
	}
	
	/**
	 * Returns false on the first failing statement, for example when a table already exists;
	 * tables created before the failure are kept.
	 */
	public boolean createT() {
		try {
			db.execSQL("create table "+Favorites_NAME+"(_ID integer primary key autoincrement, FilterNumber)");
			db.execSQL("create table "+History_NAME+"(_ID integer primary key autoincrement, FilterNumber, DDATE date)");
			db.execSQL("create table "+Fonts_NAME+"(_ID integer primary key autoincrement, fontName TEXT)");
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Any menu other than FAVORITES or HISTORY, including the unset default 0, deletes by
	 * fontName. Favorites and history delete every row whose FilterNumber equals editIndex, not
	 * just one row.
	 */
	public boolean deleteD(int editIndex, String fontName) {
		String sql;
		
		if(menu == FAVORITES || menu == HISTORY)
			sql = "delete from "+ TNAME +" where FilterNumber=?";
		else
			sql = "delete from "+ TNAME +" where fontName=?";
		
		try {
			if(menu == FAVORITES || menu == HISTORY) {
				db.execSQL(sql, new Object[]{editIndex});
			}
			else {
				db.execSQL(sql, new Object[]{fontName});
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * History rows get the current date from SQLite's date('now'). FONTS and any other menu insert
	 * fontName and ignore editIndex.
	 */
	public boolean insertD(int editIndex, String fontName) {
		String sql;
		
		if(menu == FAVORITES)
			sql = "insert into "+ TNAME + "(FilterNumber) values(?)";
		else if(menu == HISTORY)
			sql = "insert into "+ TNAME + "(FilterNumber, DDATE) values(?, date('now'))";
		else
			sql = "insert into "+ TNAME + "(fontName) values(?)";
			
		try {
			if(menu == FAVORITES || menu == HISTORY) {
				db.execSQL(sql, new Object[]{editIndex});
			}
			else {
				db.execSQL(sql, new Object[]{fontName});
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	/**
	 * Returns false instead of throwing when opening fails; the database file is created if it is
	 * missing.
	 */
	public boolean openDb() {
		boolean openSuccess = false;

		try {
			db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			openSuccess = true;
		} catch (SQLException e) { ; }
		
		return openSuccess;
	}
	
	/**
	 * An unknown code still updates menu but leaves DBNAME and TNAME at their previous values.
	 */
	public void setMenu(int menu){
		this.menu = menu;
		if(menu == FAVORITES) {
			DBNAME = Favorites_DB;
			TNAME = Favorites_NAME;
		} else if(menu == HISTORY) {
			DBNAME = History_DB;
			TNAME = History_NAME;
		} else if(menu == FONTS) {
			DBNAME = Fonts_DB;
			TNAME = Fonts_NAME;
		}
	}
}
