/*
 * Creates and migrates the SQLite schema named in DbConstants. onCreate builds the first json
 * table, then runs onUpgrade from -1, so every version step applies in order. Step 2 empties json
 * and adds the language column, and step 3 creates myroutes.
 */
package be.ixroza.android.iedereenflandrien.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OpenHelper extends SQLiteOpenHelper {

	private static final String CREATE_JSON = "CREATE TABLE " + DbConstants.TBL_JSON + " (" +
	DbConstants.JSON_CODE + " TEXT, " +
	DbConstants.JSON_JSON + " TEXT);";		
	
	private static final String UPDATE_JSON_V2_DELETERECORDS = 
		"DELETE FROM " + DbConstants.TBL_JSON + ";";
	
	private static final String UPDATE_JSON_V2_ALTERTABLE =
		"ALTER TABLE " + DbConstants.TBL_JSON + 
		" ADD COLUMN " + DbConstants.JSON_LANGUAGE + " TEXT;";
	
	private static final String CREATE_MYROUTES = "CREATE TABLE " + DbConstants.TBL_MYROUTES + " (" +
	DbConstants.MYROUTES_CODE + " TEXT, " +
	DbConstants.MYROUTES_LANGUAGE + " TEXT)";

	public OpenHelper(Context context) {
		super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
		Log.d("iedereenflandrien", "OpenHelper::constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.d("iedereenflandrien", "OpenHelper::onCreate");
		database.execSQL(CREATE_JSON);
		// Only the version 1 table is built here. Replaying every upgrade step from -1 gives fresh
		// installs the same schema as upgraded ones. The new version is only logged.
		onUpgrade(database, -1, DbConstants.DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int previousVersion, int currentVersion) {
		Log.d("iedereenflandrien", "OpenHelper::onUpgrade");
		Log.d("iedereenflandrien", "Upgrading db from " + previousVersion + " to " + currentVersion);
		// Rows are deleted before the language column is added. Old rows would otherwise keep a
		// null language, which storeJson's "language = ?" match can never find.
		if(previousVersion<2) {
		       database.execSQL(UPDATE_JSON_V2_DELETERECORDS);
		       database.execSQL(UPDATE_JSON_V2_ALTERTABLE);
		}
		// This is a separate if, not else-if. From version 1 both steps run, and from version 2
		// only this one runs.
		if (previousVersion<3) {
			database.execSQL(CREATE_MYROUTES);
		}
	}
}
