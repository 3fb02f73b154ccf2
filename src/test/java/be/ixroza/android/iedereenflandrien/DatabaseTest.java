/*
 * Robolectric tests for the SQLite layer: storeJson keeps one row per code and language, and
 * opening a version 1 database runs the upgrade to version 3.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import be.ixroza.android.iedereenflandrien.sqlite.DbConstants;
import be.ixroza.android.iedereenflandrien.sqlite.OpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Flattens a query into text, with columns joined by ',' and each row ended by ';': two rows
	 * (a, b) and (c, d) read 'a,b;c,d;', and no rows read as an empty string.
	 */
	private static String rows(SQLiteDatabase db, String sql)
	{
		StringBuilder text = new StringBuilder();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext())
			for (int i = 0; i < cursor.getColumnCount(); i++)
				text.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : ";");
		cursor.close();
		return text.toString();
	}

	@Test
	public void storeJsonInsertsThenUpdatesOneRowPerCodeAndLanguage()
	{
		DbConstants.storeJson("abc123", "en", "{\"a\":1}", context);
		DbConstants.storeJson("abc123", "nl", "{\"n\":1}", context);
		// The second 'en' write replaces the first instead of adding a row, while the 'nl' row is
		// kept apart.
		DbConstants.storeJson("abc123", "en", "{\"a\":2}", context);
		SQLiteDatabase db = new OpenHelper(context).getReadableDatabase();
		assertEquals("abc123,en,{\"a\":2};abc123,nl,{\"n\":1};", rows(db, "select code, language, json from json order by language"));
		db.close();
	}

	@Test
	public void upgradeFromVersionOneDropsOldRowsAddsLanguageAndMyRoutes()
	{
		// A version 1 database is built by hand, with the old two-column json table and one row,
		// before OpenHelper first opens it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DbConstants.DATABASE_NAME), null);
		old.execSQL("CREATE TABLE json (code TEXT, json TEXT);");
		old.execSQL("INSERT INTO json VALUES ('abc123', '{}');");
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = new OpenHelper(context).getWritableDatabase();
		assertEquals(3, db.getVersion());
		// The upgrade leaves the json table empty, so the old row is not carried over.
		assertEquals("", rows(db, "select * from json"));
		assertEquals("0,code,TEXT;1,json,TEXT;2,language,TEXT;", rows(db, "select cid, name, type from pragma_table_info('json')"));
		assertEquals("0,code,TEXT;1,language,TEXT;", rows(db, "select cid, name, type from pragma_table_info('myroutes')"));
		db.close();
	}
}
