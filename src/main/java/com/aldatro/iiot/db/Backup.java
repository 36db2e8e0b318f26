package com.aldatro.iiot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.helper.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app database "posoffline.db" to the app folder and back. Screens keep their own
 * DBHelper connections open, so a restore writes the backup's rows through SQLite instead of
 * replacing the file under them: every open helper then reads the restored data.
 */
public class Backup {

    private static final String DB_NAME = "posoffline.db";

    public static String exportDB() {
        DBHelper dbHelper = null;
        try {
            dbHelper = new DBHelper(getContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Moves committed pages still in the write-ahead log into the file before it is copied.
            DatabaseUtils.stringForQuery(db, "PRAGMA wal_checkpoint(FULL)", null);
            File directory = new File(AppConfig.appDirectory);
            directory.mkdirs();
            File backupFile = new File(directory, DB_NAME);
            copy(new File(db.getPath()), backupFile);
            return "Backup saved to " + backupFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(e);
            return "Backup failed: " + e.getMessage();
        } finally {
            if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Replaces every table of the app database with the same table of the chosen file, all in one
     * transaction: a file that is no database, or lacks a table, leaves the data as it was.
     */
    public static String importFromDB(String path) {
        DBHelper dbHelper = null;
        SQLiteDatabase backup = null;
        try {
            dbHelper = new DBHelper(getContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The empty error handler keeps SQLite from deleting a picked file that is no database.
            backup = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, dbObj -> { });
            db.beginTransaction();
            try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'android_metadata'", null)) {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    db.delete(table, null, null);
                    try (Cursor rows = backup.rawQuery("SELECT * FROM \"" + table + "\"", null)) {
                        while (rows.moveToNext()) {
                            ContentValues cv = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(rows, cv);
                            db.insertOrThrow(table, null, cv);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return "Database restored from " + path;
        } catch (Exception e) {
            LogUtils.e(e);
            return "Restore failed: " + e.getMessage();
        } finally {
            if (backup != null) backup.close();
            if (dbHelper != null) dbHelper.close();
        }
    }

    private static Context getContext() throws Exception {
        // Backup has no Context of its own, so it takes the running application's.
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    private static void copy(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
