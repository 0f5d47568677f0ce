/*
 * Static helpers over the "history" table in the app database reached through AppController.
 * Visits are appended as rows whose SQLite-assigned id gives their order. Reads return rows newest
 * first, either a capped recent list or up to five url matches for suggestions. Deletes work by
 * id, by url or on the whole table.
 */
package vn.talrolor.locker.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;

public class HistoryHelper {
	
	// Table details 
	public static final String TABLE="history";
	public static final String KEY_HISTORY_ID ="id";
	public static final String KEY_HISTORY_TITLE="title";
	public static final String KEY_HISTORY_URL="url";
	
	public static final String CREATE_TABLE="CREATE TABLE "+TABLE+" ("+
			KEY_HISTORY_ID+" INTEGER PRIMARY KEY,"+
			KEY_HISTORY_TITLE+" TEXT,"+
			KEY_HISTORY_URL+" TEXT)";
	
	/**
	 * Every call adds a row, so a url visited twice appears twice unless the caller first removes
	 * it with deleteHistory(url). It returns the new id, or -1 on failure.
	 */
	public static int addItemHistory(WebDetail item){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(KEY_HISTORY_TITLE, item.getTitle());
		values.put(KEY_HISTORY_URL, item.getUrl());
		long index=db.insert(TABLE, null, values);
		return (int)index;
	}
	
	/**
	 * True when at least one stored row has exactly this url.
	 */
	public static boolean containItemHistory(String url){
		String selectQuery="SELECT  * FROM "+TABLE+" WHERE "+KEY_HISTORY_URL+" = ?";
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getReadableDatabase();
		Cursor cursor=db.rawQuery(selectQuery, new String[] { String.valueOf(url) });
        boolean check=cursor.moveToFirst();
		cursor.close();
		return check;
	}
	
	/**
	 * size becomes the row count in LIMIT 0,size, so size 10 returns the ten newest visits. It is
	 * concatenated into the SQL rather than bound, which is possible only because it is an int.
	 */
	public static ArrayList<WebDetail> getAllItemHistory(int size){
		ArrayList<WebDetail> itemList=new ArrayList<WebDetail>();
		String selectQuery="SELECT  * FROM "+TABLE+" ORDER BY "+KEY_HISTORY_ID+" DESC LIMIT 0,"+size;
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		Cursor cursor=db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			do{
				WebDetail item = new WebDetail();
				item.setId(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_ID)));
				item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_HISTORY_TITLE)));
				item.setUrl(cursor.getString(cursor.getColumnIndex(KEY_HISTORY_URL)));
				itemList.add(item);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return itemList;
	}
	
	/**
	 * Passing a null where clause to delete removes every row.
	 */
	public static void clearAllHistory(){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		db.delete(TABLE,null,null);
	}
	
	/**
	 * Removes the single row with the item's id.
	 */
	public static void deleteHistory(WebDetail item){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		db.delete(TABLE, KEY_HISTORY_ID + " = ?", new String[] { String.valueOf(item.getId()) });
	}
	
	/**
	 * Removes every row whose url matches exactly, so all duplicates of that visit go at once.
	 */
	public static void deleteHistory(String url){
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getWritableDatabase();
		db.delete(TABLE, KEY_HISTORY_URL+" = ?", new String[] { String.valueOf(url) });
	}
	
	/**
	 * Suggests up to five of the newest entries whose url contains searchTerm anywhere. For
	 * example, "abc" is bound as %abc% and matches any url containing abc. Any % or _ typed by the
	 * user also act as LIKE wildcards.
	 */
	public static ArrayList<WebDetail> getListSuggest(String searchTerm){
		ArrayList<WebDetail> itemList=new ArrayList<WebDetail>();
		String sql="";
		sql +="SELECT * FROM " + TABLE;
		sql +=" WHERE " + "url" + " LIKE ?";
		sql +=" ORDER BY " + KEY_HISTORY_ID + " DESC";
		sql +=" LIMIT 0,5";
		Cursor cursor=null;
		SQLiteDatabase db=AppController.getInstance().getDBConnect().getReadableDatabase();
		try{
			cursor=db.rawQuery(sql, new String[] { "%" + searchTerm + "%" });
			if(cursor.moveToFirst()){
				do{
					WebDetail item = new WebDetail();
					item.setId(cursor.getInt(cursor.getColumnIndex(KEY_HISTORY_ID)));
					item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_HISTORY_TITLE)));
					item.setUrl(cursor.getString(cursor.getColumnIndex(KEY_HISTORY_URL)));
					itemList.add(item);
				}while(cursor.moveToNext());
			}
		}catch(Exception e){
			//nothing to do
		}finally{
			// The cursor is still null if rawQuery itself threw.
			if(cursor!=null){
				cursor.close();
			}
		}
		return itemList;
	}

}
