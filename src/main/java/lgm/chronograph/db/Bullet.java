/*
 * Stores bullet presets (name, caliber, weight) in the bullet table and reads them back as plain
 * Bullet objects. Each method gets its database from Db.getInstance, runs one statement or query,
 * and closes any cursor it opened before returning. updateSelectedTime and getLastSelected work as
 * a pair: stamping a row with Common.getPHPTime is what lets the descending selected_time query
 * return it. A lookup that matches no row returns a fresh Bullet whose id stays 0, and
 * DataList.clear0 tests for this with id > 0.
 */
package lgm.chronograph.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lgm.chronograph.unit.Common;

public class Bullet {

	/**
	 * Stays 0 when no row was read; stored rows get AUTOINCREMENT ids of 1 and up.
	 */
	public int id = 0;
	public String name = "";
	public float caliber = 0;
	public float weight = 0;

	public static List<Bullet> getList(Context context) {
		List<Bullet> list = new ArrayList<Bullet>();
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from bullet order by id", new String[]{});
		// On an empty table moveToFirst fails and leaves the cursor after the last row, so the
		// loop body never runs and an empty list is returned.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Bullet o = new Bullet();
			o.id = Db.getInt(cursor, "id");
			o.name = Db.getString(cursor, "name");
			o.caliber = Db.getFloat(cursor, "caliber");
			o.weight = Db.getFloat(cursor, "weight");
			list.add(o);
		}
		cursor.close();
		return list;
	}

	/**
	 * Reads only the first row the sql returns. That row needs columns named id, name, caliber and
	 * weight, because Db's getters turn a missing column into 0 or an empty string.
	 */
	public static Bullet get(Context context, String sql, String[] selectionArgs) {
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		Bullet o = new Bullet();
		if (cursor.moveToFirst()) {
			o.id = Db.getInt(cursor, "id");
			o.name = Db.getString(cursor, "name");
			o.caliber = Db.getFloat(cursor, "caliber");
			o.weight = Db.getFloat(cursor, "weight");
		}
		cursor.close();
		return o;
	}

	public static Bullet get(Context context, int _id) {
		return get(context, "select * from bullet where id=?", new String[]{"" + _id});
	}

	public static Bullet getLastSelected(Context context) {
		// selected_time defaults to 0, so until a bullet has been stamped the order among tied
		// rows is left to SQLite. An empty table gives a Bullet with id 0.
		return get(context, "select * from bullet order by selected_time desc limit 1", new String[]{});
	}

	/**
	 * Caliber and weight are stored as text, and the REAL column affinity turns them back into
	 * numbers. Returns the new id, or 0 if it could not be read.
	 */
	public static int insert(Context context, String _name, float _caliber, float _weight) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", _name);
		cv.put("caliber", "" + _caliber);
		cv.put("weight", "" + _weight);
		db.insert("bullet", "null", cv);
		int id = 0;
		// last_insert_rowid belongs to the connection, so this query must run on the same db right
		// after the insert.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from bullet", null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public static boolean update(Context context, int _id, String _name, float _caliber, float _weight) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", _name);
		cv.put("caliber", "" + _caliber);
		cv.put("weight", "" + _weight);
		// Returns true whether or not a row with that id existed.
		db.update("bullet", cv, "id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean updateSelectedTime(Context context, int _id) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		// This stamp is the value getLastSelected sorts on.
		cv.put("selected_time", "" + Common.getPHPTime());
		db.update("bullet", cv, "id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean delete(Context context, int _id) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		// Returns true even when no row matched.
		db.execSQL("delete from bullet where id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean deleteAll(Context context) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		db.execSQL("delete from bullet", new String[]{});
		return true;
	}

	public static int getCount(Context context) {
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(id) from bullet", new String[]{});
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

}
