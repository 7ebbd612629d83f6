/*
 * Copies the config table's name/value rows into static fields, and reads or writes a single
 * stored value by name. The fields keep their initial values until init runs. get and update work
 * on the table directly and never touch the fields, so a value written by update shows up in the
 * fields only after init is called again.
 */
package lgm.chronograph.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Config {

	/**
	 * Not loaded from the table. It sets how many speed rows each list entry has, and both
	 * DataList and Db use it.
	 */
	public static int speedSize = 30;
	public static int language = 0;
	public static int standard = 0;
	public static int temperature = 0;
	public static int firing_rate = 0;
	
	public static void init(Context context) {
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from config", new String[]{});
		// Rows with any other name are skipped. Each matching value is read as an int.
		while (cursor.moveToNext()) {			
			if (Db.getString(cursor, "name").equals("language")) {
				Config.language = Db.getInt(cursor, "value");
			} else if (Db.getString(cursor, "name").equals("standard")) {
				Config.standard = Db.getInt(cursor, "value");
			} else if (Db.getString(cursor, "name").equals("temperature")) {
				Config.temperature = Db.getInt(cursor, "value");
			} else if (Db.getString(cursor, "name").equals("firing_rate")) {
				Config.firing_rate = Db.getInt(cursor, "value");
			}
		}
		cursor.close();
	}

	/**
	 * Returns an empty string when no row has that name.
	 */
	public static String get(Context context, String name) {
		String value = "";
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select value from config where name=?", new String[]{name});
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	public static boolean update(Context context, String name, String value) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		// Only changes a row that already exists, so an unknown name adds nothing and true is
		// still returned.
		db.update("config", cv, "name=?", new String[]{name});
		return true;
	}
}
