/*
 * Reads and writes rows of the speed table through the shared Db helper. Each row ties one shot
 * speed, with its temperature and humidity, to a parent record pid at position uindex. Lookups
 * copy cursor columns into a Speed object and return an all-zero object rather than null when
 * nothing matches. Writes pass every number as a string through ContentValues, and the update and
 * delete methods return true whatever the number of rows changed. Rows with pid 0 are handled
 * apart: update0 targets only them, and deleteAll keeps them.
 */
package lgm.chronograph.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Speed {
    /**
     * Row id from the table; it stays 0 when a lookup finds no row, so callers can test id == 0.
     */
    public int id = 0;
    public int pid = 0;
    /**
     * Position of the shot within its parent pid; getLast orders by it.
     */
    public int uindex = 0;
    public float temperature = 0;
    public float humidity = 0;
    public float speed = 0;

    /*
     * SELECT
     */
    public static List<Speed> getList(Context ctx, int _pid) {
        // An unknown pid gives an empty list, never null.
        List<Speed> list = new ArrayList<Speed>();
        SQLiteDatabase db = Db.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from speed where pid=?", new String[]{"" + _pid});

        // Reads every row matching pid; with no ORDER BY the order is whatever SQLite returns, and
        // updateUI numbers shots in this order.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Speed row = new Speed();
            row.id = Db.getInt(cursor, "id");
            row.pid = Db.getInt(cursor, "pid");
            row.uindex = Db.getInt(cursor, "uindex");
            row.temperature = Db.getFloat(cursor, "temperature");
            row.humidity = Db.getFloat(cursor, "humidity");
            row.speed = Db.getFloat(cursor, "speed");
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public static Speed get(Context ctx, int _id) {
        SQLiteDatabase db = Db.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from speed where id=?", new String[]{"" + _id});
        // The row is built before the cursor is checked, so a missing id returns a Speed whose
        // fields are all 0.
        Speed row = new Speed();
        if (cursor.moveToFirst()) {
            row.id = Db.getInt(cursor, "id");
            row.pid = Db.getInt(cursor, "pid");
            row.uindex = Db.getInt(cursor, "uindex");
            row.temperature = Db.getFloat(cursor, "temperature");
            row.humidity = Db.getFloat(cursor, "humidity");
            row.speed = Db.getFloat(cursor, "speed");
        }
        cursor.close();
        return row;
    }

    /**
     * If several rows share the same pid and uindex, only the first one returned is copied.
     */
    public static Speed get(Context ctx, int _pid, int _uindex) {
        SQLiteDatabase db = Db.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from speed where pid=? and uindex=?", new String[]{"" + _pid, "" + _uindex});
        Speed row = new Speed();
        if (cursor.moveToFirst()) {
            row.id = Db.getInt(cursor, "id");
            row.pid = Db.getInt(cursor, "pid");
            row.uindex = Db.getInt(cursor, "uindex");
            row.temperature = Db.getFloat(cursor, "temperature");
            row.humidity = Db.getFloat(cursor, "humidity");
            row.speed = Db.getFloat(cursor, "speed");
        }
        cursor.close();
        return row;
    }

    public static Speed getLast(Context ctx, int _pid) {
        SQLiteDatabase db = Db.getInstance(ctx).getReadableDatabase();
        // Skips rows whose speed is 0 or less and takes the highest uindex left; for example, with
        // uindex 1 to 5 where uindex 5 has speed 0, the row at uindex 4 comes back.
        Cursor cursor = db.rawQuery("select * from speed where pid=? and speed>0 order by uindex desc limit 1", new String[]{"" + _pid});
        Speed row = new Speed();
        if (cursor.moveToFirst()) {
            row.id = Db.getInt(cursor, "id");
            row.pid = Db.getInt(cursor, "pid");
            row.uindex = Db.getInt(cursor, "uindex");
            row.temperature = Db.getFloat(cursor, "temperature");
            row.humidity = Db.getFloat(cursor, "humidity");
            row.speed = Db.getFloat(cursor, "speed");
        }
        cursor.close();
        return row;
    }

    /*
     * INSERT / UPDATE
     */
    public static int insert(Context ctx, int _pid, int _uindex, float _temperature, float _humidity, float _speed) {
        // Returns the new row id, or 0 if the rowid query yields no row.
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("pid", "" + _pid);
        cv.put("uindex", "" + _uindex);
        cv.put("temperature", "" + _temperature);
        cv.put("humidity", "" + _humidity);
        cv.put("speed", "" + _speed);

        db.insert("speed", null, cv);

        int id = 0;
        // The FROM clause produces one row per table row, each holding the same last_insert_rowid
        // value, so only the first row is read.
        Cursor cursor = db.rawQuery("select last_insert_rowid() from speed", null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();

        return id;
    }

    /**
     * Changes only the measurements by row id; pid and uindex stay fixed.
     */
    public static boolean update(Context ctx, int _id, float _temperature, float _humidity, float _speed) {
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("temperature", "" + _temperature);
        cv.put("humidity", "" + _humidity);
        cv.put("speed", "" + _speed);

        db.update("speed", cv, "id=?", new String[]{"" + _id});

        return true;
    }

    public static boolean update(Context ctx, int _pid, int _uindex, float _temperature, float _humidity, float _speed) {
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("temperature", "" + _temperature);
        cv.put("humidity", "" + _humidity);
        cv.put("speed", "" + _speed);

        // Every row sharing this pid and uindex gets the same values.
        db.update("speed", cv, "pid=? and uindex=?", new String[]{"" + _pid, "" + _uindex});

        return true;
    }

    /**
     * Same as the pid and uindex update, but pid is fixed at 0.
     */
    public static boolean update0(Context ctx, int _uindex, float _temperature, float _humidity, float _speed) {
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("temperature", "" + _temperature);
        cv.put("humidity", "" + _humidity);
        cv.put("speed", "" + _speed);

        db.update("speed", cv, "pid=0 and uindex=?", new String[]{"" + _uindex});

        return true;
    }

    /*
     * DELETE
     */
    public static boolean delete(Context ctx, int _pid) {
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        // Removes all speed rows of one parent record.
        db.execSQL("delete from speed where pid=?", new String[]{"" + _pid});

        return true;
    }

    public static boolean delete(Context ctx, int _pid, int _uindex) {
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        db.execSQL("delete from speed where pid=? and uindex=?", new String[]{"" + _pid, "" + _uindex});

        return true;
    }

    public static boolean deleteAll(Context ctx) {
        SQLiteDatabase db = Db.getInstance(ctx).getWritableDatabase();
        // The pid>0 filter keeps the pid 0 rows that update0 maintains.
        db.execSQL("delete from speed where pid>0", new String[]{});

        return true;
    }

    /*
     * COUNT
     */
    public static int getCount(Context ctx, int _pid) {
        int count = 0;
        SQLiteDatabase db = Db.getInstance(ctx).getReadableDatabase();
        // Counts every row for pid, including those with speed 0.
        Cursor cursor = db.rawQuery("select count(id) from speed where pid=?", new String[]{"" + _pid});
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public static int getTrueCount(Context ctx, int _pid) {
        int count = 0;
        SQLiteDatabase db = Db.getInstance(ctx).getReadableDatabase();
        // Counts only positive speeds, so getCount minus this gives the number of zero-speed rows.
        Cursor cursor = db.rawQuery("select count(id) from speed where pid=? and speed>0", new String[]{"" + _pid});
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
