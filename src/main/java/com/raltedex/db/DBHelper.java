/*
 * Opens "raltedex.db" at version 1 and seeds it from SQL assets when the database is first
 * created. onCreate lists the initsql asset folder, sorts the names and hands each .sql file to
 * initData, which runs it line by line. onUpgrade is empty, so a version bump leaves the schema
 * unchanged. IOExceptions are printed and swallowed, which can leave a partly seeded database.
 */
package com.raltedex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper{
    private Context context;
    public DBHelper(Context context) {
        super(context, "raltedex.db", null, 1);
        this.context=context;
    }

    // Runs every .sql asset under initsql in name order.
    @Override
    public void onCreate(SQLiteDatabase db) {
    	try
    	{
    		List<String> sqlList = new ArrayList<String>();
    		String[] filelist = context.getAssets().list("initsql");
    		for(int i=0;i<filelist.length;i++)
    		{
    			sqlList.add(filelist[i].toString());
    		}
    		// The sort is by string, so "10.sql" runs before "2.sql".
    		Collections.sort(sqlList);
    		for(int i=0;i<sqlList.size();i++)
    		{
    			String filename = sqlList.get(i).toString();
    			// The suffix check ignores case, so ".SQL" files also run.
    			if(".sql".equalsIgnoreCase(filename.substring(filename.length() - 4))){
    				initData(db, "initsql/"+filename);
    			}
    		}
		}
		catch (IOException e)
		{
			// If the folder cannot be listed, the database is still created, but with no tables.
			e.printStackTrace();
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Executes the asset file one line per statement.
    protected void initData(SQLiteDatabase db, String dbFile) {
		try {
			InputStream fis = context.getAssets().open(dbFile);
			InputStreamReader isr = new InputStreamReader(fis,"UTF-8"); 
		    BufferedReader br = new BufferedReader(isr); 
		    String line = null;
			while((line= br.readLine())!=null) {
				// Each line must hold one complete statement; an SQLException is not caught here
				// and propagates out of onCreate.
				db.execSQL(line);
			}
			br.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
