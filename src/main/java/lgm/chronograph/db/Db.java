/*
 * An SQLiteOpenHelper for data.db, shared through a lazily created singleton, together with static
 * cursor getters that fall back to defaults instead of throwing. onCreate builds the four tables
 * at schema version 1 and then runs onUpgrade from 1. New databases and upgraded ones therefore go
 * through the same stepwise migrations.
 */
package lgm.chronograph.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db extends SQLiteOpenHelper {

	/**
	 * The single helper every db class goes through. It is built from the first context passed in.
	 */
	private static Db instance = null;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "data.db";

	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * helpers. Contexts passed on later calls are ignored.
	 */
	public static synchronized Db getInstance(Context context) {
		if (instance == null) {
			instance = new Db(context);
		}
		return instance;
	}

	/**
	 * Looks the column up by name. A missing column makes getColumnIndex return -1, the read
	 * throws, and the exception is turned into an empty string; a SQL NULL also becomes an empty
	 * string.
	 */
	public static String getString(Cursor cursor, String name) {
		String value = "";
		try {
			value = cursor.getString(cursor.getColumnIndex(name));
			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	public static int getInt(Cursor cursor, String name) {
		int value = 0;
		try {
			// A missing column or a failed read leaves 0. SQLite reads a NULL value as 0 too.
			value = cursor.getInt(cursor.getColumnIndex(name));
		} catch (Exception e) {
		}
		return value;
	}

	public static float getFloat(Cursor cursor, String name) {
		float value = 0.0f;
		try {
			value = cursor.getFloat(cursor.getColumnIndex(name));
		} catch (Exception e) {
		}
		return value;
	}

	public static SQLiteDatabase getWritableDatabase(Context context) {
		return Db.getInstance(context).getWritableDatabase();
	}

	public static SQLiteDatabase getReadableDatabase(Context context) {
		return Db.getInstance(context).getReadableDatabase();
	}

	/**
	 * Closes the shared helper but keeps the instance, so a later getReadableDatabase or
	 * getWritableDatabase opens it again.
	 */
	public static void close(Context context) {
		Db.getInstance(context).close();
	}

	public Db(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		upgradeToVersion1(db);
		// With DATABASE_VERSION at 1 the loop does not run. Once the version is raised, a new
		// install gets the same later steps as an upgraded one.
		onUpgrade(db, 1, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Step i moves the schema from version i to i+1. For example, going from 1 to 3 runs case
		// 1 and then case 2.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
				case 1:
					upgradeToVersion2(db);
					break;
				case 2:
					upgradeToVersion3(db);
					break;

				default:
					break;
			}
		}
	}

	private void upgradeToVersion1(SQLiteDatabase db) {
		String sql = "";

		// config
		// name		value
		// language	0
		sql = "CREATE TABLE config (";
		sql += "name TEXT PRIMARY KEY NOT NULL,";
		sql += "value TEXT DEFAULT ''";
		sql += ");";
		db.execSQL(sql);
		// These defaults are the rows Config.init loads into its fields.
		db.execSQL("INSERT INTO config(name,value) VALUES('language','0');");
		db.execSQL("INSERT INTO config(name,value) VALUES('standard','0');");
		db.execSQL("INSERT INTO config(name,value) VALUES('temperature','0');");
		db.execSQL("INSERT INTO config(name,value) VALUES('firing_rate','0');");

		// bullet
		// id	name	caliber	weight	selected_time
		sql = "CREATE TABLE bullet (";
		sql += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		sql += "name TEXT DEFAULT '',";
		sql += "caliber REAL DEFAULT 0,";
		sql += "weight REAL DEFAULT 0,";
		sql += "selected_time INTEGER DEFAULT 0";
		sql += ");";
		db.execSQL(sql);
		sql = "create index bullet_selected_time on bullet(selected_time);";
		db.execSQL(sql);

		// list
		// id	test_time	note	bullet_name	bullet_caliber	bullet_weight	firing	err	rps	speed	save
		sql = "CREATE TABLE list (";
		sql += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		sql += "test_time TEXT DEFAULT '',";
		sql += "note TEXT DEFAULT '',";
		sql += "bullet_name TEXT DEFAULT '',";
		sql += "bullet_caliber REAL DEFAULT 0,";
		sql += "bullet_weight REAL DEFAULT 0,";
		sql += "firing INTEGER DEFAULT 0,";
		sql += "err INTEGER DEFAULT 0,";
		sql += "rps REAL DEFAULT 0,";
		sql += "speed REAL DEFAULT 0,";
		sql += "save INTEGER DEFAULT 0";
		sql += ");";
		db.execSQL(sql);
		// Creates the working entry with id 0. Because of AUTOINCREMENT, entries inserted later
		// get ids of 1 and up.
		db.execSQL("INSERT INTO list(id) VALUES('0');");

		// speed
		// id	pid	uindex	temperature	humidity	speed
		sql = "CREATE TABLE speed (";
		sql += "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		sql += "pid INTEGER DEFAULT 0,";
		sql += "uindex INTEGER DEFAULT 0,";
		sql += "temperature REAL DEFAULT 0,";
		sql += "humidity REAL DEFAULT 0,";
		sql += "speed REAL DEFAULT 0";
		sql += ");";
		db.execSQL(sql);
		sql = "create index speed_pid on speed(pid);";
		db.execSQL(sql);
		// These are entry 0's speed slots: pid takes its default of 0, and uindex runs from 1 to
		// Config.speedSize. clear0 only updates them by uindex and never creates them.
		for (int i = 1; i < Config.speedSize + 1; i++) {
			db.execSQL("INSERT INTO speed(uindex) VALUES('" + i + "');");
		}
	}

	/**
	 * The migration steps that onUpgrade dispatches to hold no statements.
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {

	}

	private void upgradeToVersion3(SQLiteDatabase db) {

	}
}
