/*
 * Static helpers that each open the app database through AppController and run a single statement
 * against the "bookmarks" table. CREATE_TABLE defines that table, and the id column, declared
 * INTEGER PRIMARY KEY, is assigned by SQLite on insert. Rows are identified by id for delete and
 * update and matched by exact url for lookup.
 */
package vn.talrolor.locker.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;

public class BookmarkHelper {

	// Table details 
	public static final String TABLE="bookmarks";
	public static final String KEY_BOOKMARK_ID="id";
	public static final String KEY_BOOKMARK_TITLE="title";
	public static final String KEY_BOOKMARK_URL="url";
	
	/**
	 * Declaring id as INTEGER PRIMARY KEY makes it the rowid, so inserts get new, normally
	 * increasing ids, which getAllItemBookmark orders by.
	 */
	public static final String CREATE_TABLE="CREATE TABLE "+TABLE+" ("+
			KEY_BOOKMARK_ID+" INTEGER PRIMARY KEY,"+
			KEY_BOOKMARK_TITLE+" TEXT,"+
			KEY_BOOKMARK_URL+" TEXT)";
	
	/**
	 * Returns the new row id cast to int, or -1 if the insert fails. Duplicates are not checked
	 * here; callers use containItemBookmark for that.
	 */
	public static int addItemBookmark(WebDetail item){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(KEY_BOOKMARK_TITLE, item.getTitle());
		values.put(KEY_BOOKMARK_URL, item.getUrl());
		long index=db.insert(TABLE, null, values);
		return (int)index;
	}
	
	/**
	 * True when at least one row has exactly this url. A null url becomes the string "null"
	 * through String.valueOf and so matches only a row stored with that text.
	 */
	public static boolean containItemBookmark(String url){
		String selectQuery="SELECT  * FROM "+TABLE+" WHERE "+KEY_BOOKMARK_URL+" = ?";
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getReadableDatabase();
		Cursor cursor=db.rawQuery(selectQuery, new String[] { String.valueOf(url) });
        boolean check=cursor.moveToFirst();
		cursor.close();
		return check;
	}
	
	/**
	 * Returns newest first by id, and an empty list for an empty table.
	 */
	public static ArrayList<WebDetail> getAllItemBookmark(){
		ArrayList<WebDetail> itemList=new ArrayList<WebDetail>();
		String selectQuery="SELECT  * FROM "+TABLE+" ORDER BY "+KEY_BOOKMARK_ID+" DESC";
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		Cursor cursor=db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				WebDetail item = new WebDetail();
				item.setId(cursor.getInt(cursor.getColumnIndex(KEY_BOOKMARK_ID)));
				item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_BOOKMARK_TITLE)));
				item.setUrl(cursor.getString(cursor.getColumnIndex(KEY_BOOKMARK_URL)));
				itemList.add(item);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return itemList;
	}
	
	/**
	 * Matches on id only, so the title and url held in the item play no part.
	 */
	public static void deleteBookmark(WebDetail item){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		db.delete(TABLE, KEY_BOOKMARK_ID + " = ?",new String[] { String.valueOf(item.getId())});
	}
	
	/**
	 * Rewrites the title and url of the row with the item's id and returns the number of rows
	 * changed, which is 0 when no row has that id.
	 */
	public static int updateItemBookmark(WebDetail item){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_BOOKMARK_TITLE, item.getTitle());
		values.put(KEY_BOOKMARK_URL, item.getUrl());
		return db.update(TABLE, values, KEY_BOOKMARK_ID + " = ?", new String[] { String.valueOf(item.getId()) });
	}
}
