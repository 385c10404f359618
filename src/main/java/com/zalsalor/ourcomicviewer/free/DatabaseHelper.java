/*
 * Keeps a history of read comics in one SQLite table, recent_read, whose columns are named by
 * ReadFileInfo constants and all hold TEXT. Each static method opens its own helper and database,
 * runs one insert, update, query or delete, and closes both before returning, so callers hold no
 * connection. Zip archives are matched on path and file name together, image folders on path
 * alone. Writes run in a transaction that commits only if the statement returns without throwing.
 */
package com.zalsalor.ourcomicviewer.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	static final String TAG = "ourcomicviewer";
	static final String SUB_TAG = "DatabaseHelper";
    /**
     * onCreate runs only when the database file does not exist yet, and with onUpgrade empty,
     * raising the version leaves the existing table unchanged.
     */
    private static final String DBNAME = "comicviewer.db";
    private static final int DATABASE_VERSION = 1;
    
    private static final String TABLE_RECENT_READ =  "recent_read";
    
	
    public DatabaseHelper(Context context) {
        super(context, DBNAME, null, DATABASE_VERSION);
    }	
	
	/**
	 * _id is an integer primary key that SQLite assigns; nothing makes path and file name unique,
	 * so repeated inserts create duplicate rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + TABLE_RECENT_READ + " ("
		        + "_id INTEGER PRIMARY KEY,"
		        + ReadFileInfo.PATH_NAME + " TEXT,"
		        + ReadFileInfo.FILE_NAME + " TEXT,"
		        + ReadFileInfo.INDEX + " TEXT,"
		        + ReadFileInfo.TOTAL_CNT + " TEXT,"
		        + ReadFileInfo.READ_DATE + " TEXT"
		        + ");");		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	//////////////////////////////////////////////////
	//  recent_read DB functions
	//////////////////////////////////////////////////	
	public static void addRecentRead(Context context, ReadFileInfo recnet_file){
		// Inserts all five fields with no duplicate check; getCountZipRecentFile and
		// getCountImgRecentFile tell whether a matching row already exists.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(ReadFileInfo.PATH_NAME, recnet_file.getmPathName());
		values.put(ReadFileInfo.FILE_NAME, recnet_file.getmFileName());
		values.put(ReadFileInfo.INDEX, recnet_file.getmIndex());
		values.put(ReadFileInfo.TOTAL_CNT, recnet_file.getmTotalCnt());
		values.put(ReadFileInfo.READ_DATE, recnet_file.getmReadDate());

		// Without setTransactionSuccessful, endTransaction rolls the insert back; the finally
		// block ends the transaction even when insert throws.
		db.beginTransaction();
    	try{
    		db.insert(TABLE_RECENT_READ, null, values);
    		db.setTransactionSuccessful();
    	}finally{
    		db.endTransaction();
    	}
    	db.close();
    	dbHelper.close();
	}
	
	
	/**
	 * Matches on path only, so every row with that path gets the new file name, position and read
	 * date; total_cnt keeps its stored value.
	 */
	public static void updateImgFileRecentReadFile(Context context, ReadFileInfo recnet_file){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(ReadFileInfo.FILE_NAME, recnet_file.getmFileName());
		values.put(ReadFileInfo.INDEX, recnet_file.getmIndex());
		values.put(ReadFileInfo.READ_DATE, recnet_file.getmReadDate());

		db.beginTransaction();
		try{
			db.update(TABLE_RECENT_READ, values, ReadFileInfo.PATH_NAME + "=?",
					new String[] {recnet_file.getmPathName()});
    		db.setTransactionSuccessful();
    	}finally{
    		db.endTransaction();
    	}
		
    	db.close();
    	dbHelper.close();		
	}
	
	
	/**
	 * Matches on both path and file name and updates position and read date only; total_cnt and
	 * the names keep their stored values.
	 */
	public static void updateZipFileRecentReadFile(Context context, ReadFileInfo recnet_file){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(ReadFileInfo.INDEX, recnet_file.getmIndex());
		values.put(ReadFileInfo.READ_DATE, recnet_file.getmReadDate());

		db.beginTransaction();
		try{
			db.update(TABLE_RECENT_READ, values, ReadFileInfo.PATH_NAME + "=? and " + ReadFileInfo.FILE_NAME + "=?", 
					new String[] {recnet_file.getmPathName(), recnet_file.getmFileName()});
    		db.setTransactionSuccessful();
    	}finally{
    		db.endTransaction();
    	}
		
    	db.close();
    	dbHelper.close();		
		
	}	
	
	/**
	 * Returns how many rows match path and file name, 0 when none, so a caller can choose between
	 * insert and update.
	 */
	public static int getCountZipRecentFile(Context context, String path_name, String file_name) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();	

		Cursor cursor = db.query(TABLE_RECENT_READ, null, ReadFileInfo.PATH_NAME + "=? and " + ReadFileInfo.FILE_NAME + "=?", 
				new String[] {path_name, file_name}, null, null, null);
		
        int rowCnt = cursor.getCount();
        
        cursor.close();
		db.close();
		dbHelper.close();
        
		return rowCnt;
	}	
	
	/**
	 * Same count but matched on path alone, the key the image-folder update uses.
	 */
	public static int getCountImgRecentFile(Context context, String path_name) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();	

		Cursor cursor = db.query(TABLE_RECENT_READ, null, ReadFileInfo.PATH_NAME + "=?" , 
				new String[] {path_name}, null, null, null);
		
        int rowCnt = cursor.getCount();
        
        cursor.close();
		db.close();
		dbHelper.close();
        
		return rowCnt;
	}
	
	/**
	 * Returns null when no row matches; with several matches only the first row the cursor returns
	 * is used.
	 */
	public static ReadFileInfo getRecentFileInfo(Context context, String path_name, String file_name){
		ReadFileInfo rrf = null;
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();	

		Cursor cursor = db.query(TABLE_RECENT_READ, null, ReadFileInfo.PATH_NAME + "=? and " + ReadFileInfo.FILE_NAME + "=?", 
				new String[] {path_name, file_name}, null, null, null);
		
        if(cursor.getCount() > 0){
        	cursor.moveToFirst();
        	rrf = new ReadFileInfo();
        	rrf.setmPathName(cursor.getString(cursor.getColumnIndex(ReadFileInfo.PATH_NAME)));
        	rrf.setmFileName(cursor.getString(cursor.getColumnIndex(ReadFileInfo.FILE_NAME)));
        	rrf.setmIndex(cursor.getString(cursor.getColumnIndex(ReadFileInfo.INDEX)));
        	rrf.setmTotalCnt(cursor.getString(cursor.getColumnIndex(ReadFileInfo.TOTAL_CNT)));
        	rrf.setmReadDate(cursor.getString(cursor.getColumnIndex(ReadFileInfo.READ_DATE)));
        }
        
        cursor.close();
		db.close();
		dbHelper.close();
		
		return rrf;
	}
	
	/**
	 * Sorts by read_date descending, which compares TEXT, so newest-first holds only for date
	 * strings that sort that way; an empty table gives an empty list, not null.
	 */
	public static ArrayList<ReadFileInfo> getAllRecentFileInfo(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		ArrayList<ReadFileInfo> rrfList = new ArrayList<ReadFileInfo>();

		Cursor cursor = db.query(TABLE_RECENT_READ, null, null, 
				null, null, null, ReadFileInfo.READ_DATE + " DESC");
		
        if(cursor.getCount() > 0){
        	cursor.moveToFirst();
        	// Builds one object from the current row and advances once per pass, as many times as
        	// the cursor has rows.
        	for(int i = 0; i < cursor.getCount(); i++){
        		ReadFileInfo rrf = new ReadFileInfo();
        		rrf.setmPathName(cursor.getString(cursor.getColumnIndex(ReadFileInfo.PATH_NAME)));
        		rrf.setmFileName(cursor.getString(cursor.getColumnIndex(ReadFileInfo.FILE_NAME)));
        		rrf.setmIndex(cursor.getString(cursor.getColumnIndex(ReadFileInfo.INDEX)));
        		rrf.setmTotalCnt(cursor.getString(cursor.getColumnIndex(ReadFileInfo.TOTAL_CNT)));
        		rrf.setmReadDate(cursor.getString(cursor.getColumnIndex(ReadFileInfo.READ_DATE)));
        		rrfList.add(rrf);
        		
        		cursor.moveToNext();
        	}
        }
        
        cursor.close();
		db.close();
		dbHelper.close();
		
		return rrfList;
	}
	
	/**
	 * Returns the number of rows removed, 0 when none match; all duplicate rows with that path and
	 * file name go together.
	 */
	public static int deleteRecentReadFile(Context context, String path_name, String file_name){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int delRow = 0;
		
		db.beginTransaction();
    	try{
    		delRow = db.delete(TABLE_RECENT_READ, ReadFileInfo.PATH_NAME + "=? and " + ReadFileInfo.FILE_NAME + "=?"
    				, new String[]{path_name, file_name});
    		db.setTransactionSuccessful();
    	}finally{
    		db.endTransaction();
    	}
    	
    	db.close();	
    	dbHelper.close();
    	
    	return delRow;
	}

}
