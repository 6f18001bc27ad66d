/*
 * Wraps one SQLiteDatabase opened through DBHelper at construction and runs raw SQL queries,
 * statements and transactions on it. getAll and getRow copy cursor rows into FHashMap entries
 * keyed by column name. getOne takes a value from getRow, and getOneInt and getOneStr convert that
 * value. Transactions follow SQLite's begin, mark successful, end order.
 */
package com.raltedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltedex.entity.FHashMap;

import java.util.ArrayList;
import java.util.List;

public class DB {

	private final Context mCtx;
	
	private SQLiteDatabase mDb;
	private SQLiteOpenHelper dbHelper;
	
	//构造函数:取得数据库表
	public DB(Context ctx)
	{
		mCtx = ctx;
		dbHelper = new DBHelper(mCtx);
		// Opening the database triggers DBHelper.onCreate the first time, so construction may run
		// the initial scripts.
		mDb = dbHelper.getWritableDatabase();
	}

	//构造函数
	public DB(Context ctx,boolean read)
	{
		mCtx = ctx;
		dbHelper = new DBHelper(mCtx);
		if(read)
			mDb = dbHelper.getReadableDatabase();
		else
			mDb = dbHelper.getWritableDatabase();
	}
	
	//关闭数据库表
	public void close()
	{
		mDb.close();
	}
	
	//启动事物
	public void beginTransaction()
	{
		mDb.beginTransaction();
	}
	
	//设置事物成功
	public void setTransactionSuccessful()
	{
		mDb.setTransactionSuccessful();
	}
	
	//完成事物
	public void endTransaction()
	{
		// Commits only if setTransactionSuccessful was called since beginTransaction; otherwise
		// the transaction rolls back.
		mDb.endTransaction();
	}
	
	public List<FHashMap> getAll(String sql)
	{
		List<FHashMap> lists = new ArrayList<FHashMap>();
		Cursor cursor = mDb.rawQuery(sql, null);

		FHashMap map ;
		while(cursor.moveToNext()){
			map = new FHashMap();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String key = cursor.getColumnName(i);
				// Every value is read as a string, so numeric columns come back as text.
				String value = cursor.getString(cursor.getColumnIndex(key));
				map.put(key, value);
			}
			lists.add(map);
		}
		cursor.close();
		return lists;
	}
	
	/**
	 * Returns the open cursor; the caller must close it.
	 */
	public Cursor getAll2(String sql)
	{
		Cursor cursor = mDb.rawQuery(sql, null);
		return cursor;
	}
	
	
	public FHashMap getRow(String sql)
	{
		Cursor cursor = mDb.rawQuery(sql, null);
        FHashMap map = new FHashMap();
        // Only the first row is read; a query with no rows yields an empty map.
        if(cursor.moveToNext()){
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String key = cursor.getColumnName(i);
                String value = cursor.getString(cursor.getColumnIndex(key));
                map.put(key, value);
            }
        }
        cursor.close();
		return map;
	}
	
	public FHashMap getRow(String sql,boolean addLimitOne)
	{
		// The clause is appended as-is, so the query must not already end with a limit or a
		// semicolon.
		if(addLimitOne)
			sql = sql + " limit 1";
		return getRow(sql);
	}
	
	public Object getOne(String sql)
	{
		FHashMap map = getRow(sql);
        // An empty row gives null; with several columns, the value returned follows the map's
        // iteration order.
        if(map.size() != 0 && !map.isEmpty() && map.values().iterator().hasNext() ){
            return map.values().iterator().next();
        } else {
            return null;
        }

	}
	

	public int getOneInt(String sql)
	{
		Object ob = getOne(sql);
		// Null or "" gives 0; "12" gives 12; non-numeric text throws NumberFormatException.
		if(ob!=null && !("".equals(ob.toString())))
			return Integer.valueOf(ob.toString());
		else
			return 0;
		
	}
	
	public String getOneStr(String sql)
	{
		Object ob = getOne(sql);
		// A missing value becomes "", so callers need no null check.
		if(ob!=null)
			return ob.toString();
		else
			return "";
		
	}
	
	public void execSQL(String sql)
	{
		mDb.execSQL(sql);
	}
	
	public void execSQL(String sql,Object[] bindArgs)
	{
		mDb.execSQL(sql,bindArgs);
	}
	
	public long insert(String table,String nullColumnHack,ContentValues values)
	{
		return mDb.insert(table, nullColumnHack, values);
	}
	
}
