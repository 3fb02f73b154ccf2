/*
 * Holds the database name, schema version, and the table and column names shared with OpenHelper,
 * plus storeJson, which keeps one JSON text per code and language pair. storeJson opens its own
 * OpenHelper, looks for a row with the same code and language, then either updates that row or
 * inserts a new one, and closes the cursor and database before it returns.
 */
package be.ixroza.android.iedereenflandrien.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class DbConstants {

	private DbConstants() {

	}
	
	public static final String DATABASE_NAME = "ronde100";
	/**
	 * Raising this makes SQLiteOpenHelper call OpenHelper.onUpgrade with the stored older number,
	 * and each step there is chosen by comparing against it.
	 */
	public static final int DATABASE_VERSION = 3;
	
	public static final String TBL_JSON = "json";
	public static final String JSON_CODE = "code";
	public static final String JSON_JSON = "json";
	public static final String JSON_LANGUAGE = "language";
	
	public static final String TBL_MYROUTES = "myroutes";
	public static final String MYROUTES_CODE = "code";
	public static final String MYROUTES_LANGUAGE = "language";
	
	public static void storeJson(String code, String language, String json, Context ctx) {
		OpenHelper openHelper = new OpenHelper(ctx);
		SQLiteDatabase database = openHelper.getWritableDatabase();
		String[] cols = { JSON_CODE, JSON_JSON };
		Cursor cursor = database.query(TBL_JSON, cols, JSON_CODE + " = ? and " + JSON_LANGUAGE + " = ?", new String[] { code, language }, null, null, null);
		ContentValues contentValues = new ContentValues();
		contentValues.put(JSON_CODE, code);
		contentValues.put(JSON_JSON, json);
		contentValues.put(JSON_LANGUAGE, language);
		
		// Only whether a matching row exists matters here, since the queried columns are never
		// read. Matching on both code and language gives the same code in another language its own
		// row.
		if (cursor.moveToNext()) {
			Log.d("iedereenflandrien", "updating the db record for " + code + " ; " + json);
			database.update(TBL_JSON, contentValues, JSON_CODE + " = ? and " + JSON_LANGUAGE + " = ?", new String[] { code, language });
		} else {
			Log.d("iedereenflandrien", "inserting a db record for " + code);
			database.insert(TBL_JSON, null, contentValues);
		}
		
		cursor.close();
		database.close();
	}
}
