/*
 * Manages test entries in the list table and their per-shot rows in the speed table. The row with
 * id 0 is a working entry created along with the schema. addErr0, save0 and clear0 act on that
 * row, while getList, getCount and deleteAll leave it out through id>0. save0 copies entry 0 and
 * its speed rows into a new entry, at most once per session, and records the new id in entry 0's
 * save column; clear0 resets entry 0 and its speed rows for the next session. Both reads fill each
 * DataList with statistics over its non-zero speed readings: count, mean, min, max, spread, sample
 * standard deviation and a 0 to 5 star rating.
 */
package lgm.chronograph.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataList {

	public int id = 0;
	public String test_time = "";
	public String note = "";
	public String bullet_name = "";
	public float bullet_caliber = 0;
	public float bullet_weight = 0;
	public int firing = 0;
	public int err = 0;
	public float rps = 0;
	public float speed = 0;
	/**
	 * On entry 0 this holds the id of the copy made by save0, and 0 until then. The copies
	 * themselves are stored with 0.
	 */
	public int save = 0;
	// statistics computed from the speed rows
	public int stars = 0;
	public float avg = 0;
	public float stdev = 0;
	/**
	 * Starts above any expected reading so that the first non-zero speed replaces it. It is reset
	 * to 0 when there are no readings.
	 */
	public float min = 9999.99f;
	public float max = 0.0f;
	public float spread = 0;
	/**
	 * Number of non-zero speed rows. avg, stdev and the star rating are all built on it.
	 */
	public int total = 0;

	/**
	 * Pages backwards through the entries, newest first: it returns up to _limit entries whose ids
	 * are below _max_id. Example: with ids 1 to 50, _max_id 51 and _limit 20 gives 50 down to 31,
	 * and passing 31 next gives 30 down to 11. Entry 0 is never included.
	 */
	public static List<DataList> getList(Context context, int _max_id, int _limit) {
		List<DataList> list = new ArrayList<>();
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from list where id>0 and id<? order by id desc limit ?", new String[]{"" + _max_id, "" + _limit});
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			DataList o = new DataList();
			o.id = Db.getInt(cursor, "id");
			o.test_time = Db.getString(cursor, "test_time");
			o.note = Db.getString(cursor, "note");
			o.bullet_name = Db.getString(cursor, "bullet_name");
			o.bullet_caliber = Db.getFloat(cursor, "bullet_caliber");
			o.bullet_weight = Db.getFloat(cursor, "bullet_weight");
			o.firing = Db.getInt(cursor, "firing");
			o.err = Db.getInt(cursor, "err");
			o.rps = Db.getFloat(cursor, "rps");
			o.speed = Db.getFloat(cursor, "speed");
			o.save = Db.getInt(cursor, "save");
			float speeds_all = 0.0f;
			// One extra Speed.getList query per entry supplies the readings for the statistics.
			List<Speed> list_speed = Speed.getList(context, o.id);
			for (Speed v : list_speed) {
				// A zero speed is an empty slot, since insert and clear0 write 0, so it is left
				// out of every figure.
				if (v.speed != 0) {
					o.total++;
					speeds_all += v.speed;
					if (o.min > v.speed) {
						o.min = v.speed;
					}
					if (o.max < v.speed) {
						o.max = v.speed;
					}
				}
			}
			if (o.total > 0) {
				o.avg = speeds_all / o.total;
			} else {
				// Without this reset, an entry with no readings would keep 9999.99 as min, and
				// spread would come out as -9999.99 instead of 0.
				o.min = 0.0f;
			}
			o.spread = o.max - o.min;
			// sample standard deviation
			float stdev_all = 0.0f;
			// Needs at least three readings; with one or two, stdev stays 0. Example: readings
			// 800, 810 and 820 give avg 810, squared deviations of 100 + 0 + 100 = 200, 200 / 2 =
			// 100, so stdev is 10.
			if (o.total > 2) {
				for (Speed v : list_speed) {
					if (v.speed != 0) {
						stdev_all += Math.pow(v.speed - o.avg, 2);
					}
				}
				stdev_all = (float) Math.sqrt(stdev_all / (o.total - 1));
			}
			o.stdev = stdev_all;
			// rating from the coefficient of variation in percent
			float stdev = 0.0f;
			// The avg guard avoids dividing by zero. In the example above, 10 / 810 * 100 is about
			// 1.23 percent.
			if (o.avg > 0.0f) {
				stdev = o.stdev / o.avg * 100.0f;
			}
			int stars = 0;
			// Bands by percent: above 10 gives 1 star, (7.5, 10] gives 2, (5, 7.5] gives 3, (2.5,
			// 5] gives 4 and (0, 2.5] gives 5. A value of exactly 0 (no spread, or fewer than
			// three readings) gives 0 stars, so the example above rates 5.
			if (stdev > 10.0f) {
				stars = 1;
			} else if (stdev > 7.5f && stdev <= 10.0f) {
				stars = 2;
			} else if (stdev > 5.0f && stdev <= 7.5f) {
				stars = 3;
			} else if (stdev > 2.5f && stdev <= 5.0f) {
				stars = 4;
			} else if (stdev > 0.0f) {
				stars = 5;
			}
			o.stars = stars;
			list.add(o);

		}
		cursor.close();
		return list;
	}

	/**
	 * Works out the same statistics as getList with a copy of that code, so a change to the rating
	 * or the sums belongs in both. When no row matches, the object keeps its field defaults,
	 * including id 0 and min 9999.99.
	 */
	public static DataList get(Context context, String sql, String[] selectionArgs) {
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		DataList o = new DataList();
		if (cursor.moveToFirst()) {
			o.id = Db.getInt(cursor, "id");
			o.test_time = Db.getString(cursor, "test_time");
			o.note = Db.getString(cursor, "note");
			o.bullet_name = Db.getString(cursor, "bullet_name");
			o.bullet_caliber = Db.getFloat(cursor, "bullet_caliber");
			o.bullet_weight = Db.getFloat(cursor, "bullet_weight");
			o.firing = Db.getInt(cursor, "firing");
			o.err = Db.getInt(cursor, "err");
			o.rps = Db.getFloat(cursor, "rps");
			o.speed = Db.getFloat(cursor, "speed");
			o.save = Db.getInt(cursor, "save");
			float speeds_all = 0.0f;
			List<Speed> list_speed = Speed.getList(context, o.id);
			for (Speed v : list_speed) {
				if (v.speed != 0) {
					o.total++;
					speeds_all += v.speed;
					if (o.min > v.speed) {
						o.min = v.speed;
					}
					if (o.max < v.speed) {
						o.max = v.speed;
					}
				}
			}
			if (o.total > 0) {
				o.avg = speeds_all / o.total;
			} else {
				o.min = 0.0f;
			}
			o.spread = o.max - o.min;
			// sample standard deviation
			float stdev_all = 0.0f;
			if (o.total > 2) {
				for (Speed v : list_speed) {
					if (v.speed != 0) {
						stdev_all += Math.pow(v.speed - o.avg, 2);
					}
				}
				stdev_all = (float) Math.sqrt(stdev_all / (o.total - 1));
			}
			o.stdev = stdev_all;
			// rating from the coefficient of variation in percent
			float stdev = 0.0f;
			if (o.avg > 0.0f) {
				stdev = o.stdev / o.avg * 100.0f;
			}
			int stars = 0;
			if (stdev > 10.0f) {
				stars = 1;
			} else if (stdev > 7.5f && stdev <= 10.0f) {
				stars = 2;
			} else if (stdev > 5.0f && stdev <= 7.5f) {
				stars = 3;
			} else if (stdev > 2.5f && stdev <= 5.0f) {
				stars = 4;
			} else if (stdev > 0.0f) {
				stars = 5;
			}
			o.stars = stars;
		}
		cursor.close();
		return o;
	}

	public static DataList get(Context context, int _id) {
		// With id 0 this returns the working entry.
		return get(context, "select * from list where id=?", new String[]{"" + _id});
	}

	/**
	 * Inserts the entry, reads its id back, then calls Speed.insert once for each uindex from 1 to
	 * Config.speedSize. Each entry therefore starts with a full set of zero-speed slots, which the
	 * statistics skip.
	 */
	public static int insert(Context context, String _test_time, String _note, String _bullet_name, float _bullet_caliber, float _bullet_weight, int _firing, int _err, float _rps, float _speed, int _save) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("test_time", _test_time);
		cv.put("note", _note);
		cv.put("bullet_name", _bullet_name);
		cv.put("bullet_caliber", "" + _bullet_caliber);
		cv.put("bullet_weight", "" + _bullet_weight);
		cv.put("firing", "" + _firing);
		cv.put("err", "" + _err);
		cv.put("rps", "" + _rps);
		cv.put("speed", "" + _speed);
		cv.put("save", "" + _save);
		db.insert("list", null, cv);
		int id = 0;
		Cursor cursor = db.rawQuery("select last_insert_rowid() from list", null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		// empty speed rows for the new entry
		for (int i = 1; i < Config.speedSize + 1; i++) {
			Speed.insert(context, id, i, 0, 0, 0);
		}
		return id;
	}

	public static boolean update(Context context, int _id, String _test_time, String _note, String _bullet_name, float _bullet_caliber, float _bullet_weight, int _firing, int _err, float _rps, float _speed, int _save) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("test_time", _test_time);
		cv.put("note", _note);
		cv.put("bullet_name", _bullet_name);
		cv.put("bullet_caliber", "" + _bullet_caliber);
		cv.put("bullet_weight", "" + _bullet_weight);
		cv.put("firing", "" + _firing);
		cv.put("err", "" + _err);
		cv.put("rps", "" + _rps);
		cv.put("speed", "" + _speed);
		cv.put("save", "" + _save);
		db.update("list", cv, "id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean updateBullet(Context context, int _id, String _bullet_name, float _bullet_caliber, float _bullet_weight) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bullet_name", _bullet_name);
		cv.put("bullet_caliber", "" + _bullet_caliber);
		cv.put("bullet_weight", "" + _bullet_weight);
		db.update("list", cv, "id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean updateNote(Context context, int _id, String _note) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("note", _note);
		db.update("list", cv, "id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean updateSpeed(Context context, int _id, float _speed) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("speed", _speed);
		db.update("list", cv, "id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean addErr0(Context context) {
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		// Increments err inside SQL, so no read is needed first. This only affects the working
		// entry.
		db.execSQL("update list set err=err+1 where id=0");
		return true;
	}

	/**
	 * If entry 0 already has a save id, that id is returned and nothing is copied, so repeated
	 * calls do not make duplicates until clear0 resets save to 0. Otherwise the entry and its
	 * speed rows are copied inside one transaction, and the new id is returned.
	 */
	public static int save0(Context context) {
		DataList o = DataList.get(context, 0);
		if (o.save > 0) {
			return o.save;
		}
		// The readings are read before the transaction starts.
		List<Speed> list = Speed.getList(context, 0);
		int id = 0;
		SQLiteDatabase db = Db.getWritableDatabase(context);
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("test_time", o.test_time);
			cv.put("note", o.note);
			cv.put("bullet_name", o.bullet_name);
			cv.put("bullet_caliber", "" + o.bullet_caliber);
			cv.put("bullet_weight", "" + o.bullet_weight);
			cv.put("firing", "" + o.firing);
			cv.put("err", "" + o.err);
			cv.put("rps", "" + o.rps);
			cv.put("speed", "" + o.speed);
			// The copy is itself marked unsaved; only entry 0 carries the link to it.
			cv.put("save", "0");
			db.insert("list", null, cv);
			Cursor cursor = db.rawQuery("select last_insert_rowid() from list", null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
			// Entry 0 is marked before the speed rows are copied. Everything is inside the
			// transaction, so the mark and the copy commit together or not at all.
			db.execSQL("update list set save=" + id + " where id=0");
			// copy the current speed rows to the saved entry
			if (id > 0) {
				// The slots are renumbered 1 to n in the order Speed.getList returned them.
				for (int i = 1; i < list.size() + 1; i++) {
					Speed v = list.get(i - 1);
					ContentValues cv1 = new ContentValues();
					cv1.put("pid", "" + id);
					cv1.put("uindex", "" + i);
					cv1.put("temperature", "" + v.temperature);
					cv1.put("humidity", "" + v.humidity);
					cv1.put("speed", "" + v.speed);
					db.insert("speed", null, cv1);
				}
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		return id;
	}

	/**
	 * Resets the working entry for a new session. The current time becomes test_time, and the
	 * bullet fields come from the most recently selected bullet, or stay empty and 0 when none has
	 * an id above 0. The counters and save are set to 0, and the speed slots of entry 0 are
	 * zeroed, all in one transaction.
	 */
	public static void clear0(Context context) {
		// Local time as text in year-month-day hour:minute:second order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t = sdf.format(new Date());
		String bullet_name = "";
		float bullet_caliber = 0;
		float bullet_weight = 0;
		Bullet bullet = Bullet.getLastSelected(context);
		if (bullet.id > 0) {
			bullet_name = bullet.name;
			bullet_caliber = bullet.caliber;
			bullet_weight = bullet.weight;
		}
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("test_time", t);
			cv.put("note", "");
			cv.put("bullet_name", bullet_name);
			cv.put("bullet_caliber", "" + bullet_caliber);
			cv.put("bullet_weight", "" + bullet_weight);
			cv.put("firing", "0");
			cv.put("err", "0");
			cv.put("rps", "0");
			cv.put("speed", "0");
			cv.put("save", "0");
			db.update("list", cv, "id=?", new String[]{"0"});
			for (int i = 1; i < Config.speedSize + 1; i++) {
				ContentValues cv1 = new ContentValues();
				cv1.put("temperature", "0.0");
				cv1.put("humidity", "0.0");
				cv1.put("speed", "0.0");
				// Only existing rows are updated. Entry 0's slots are created by
				// Db.upgradeToVersion1, where pid defaults to 0, and none are added here.
				db.update("speed", cv1, "pid=0 and uindex=?", new String[]{"" + i});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static boolean delete(Context context, int _id) {
		// Ids below 1 are refused, so the working entry cannot be removed.
		if (_id < 1) {
			return false;
		}
		// The speed rows are removed first, then the entry, as two separate statements outside any
		// transaction.
		Speed.delete(context, _id);
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		db.execSQL("delete from list where id=?", new String[]{"" + _id});
		return true;
	}

	public static boolean deleteAll(Context context) {
		Speed.deleteAll(context);
		SQLiteDatabase db = Db.getInstance(context).getWritableDatabase();
		// Every entry except the working one is removed.
		db.execSQL("delete from list where id>0", new String[]{});
		return true;
	}

	public static int getCount(Context context) {
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(id) from list where id>0", new String[]{});
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public static int getMaxID(Context context) {
		SQLiteDatabase db = Db.getInstance(context).getReadableDatabase();
		// Entry 0 is included, so if it is the only row this returns 0. A NULL max is read by
		// getInt as 0.
		Cursor cursor = db.rawQuery("select max(id) from list", new String[]{});
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
}
