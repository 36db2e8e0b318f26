/*
 * importFromFile posts onStart, then a new thread runs importWorkbook, which opens the workbook
 * and the existing database file and hands each sheet to importSheet inside one transaction. Any
 * exception, from opening the file to a failed insert, reaches onError and leaves the database as
 * it was.
 */
package com.aldatro.iiot.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.FileInputStream;

/**
 * Reads an .xls workbook into the app database: each sheet goes into the table of its name, its
 * first row naming the columns and every further row becoming a record. With dropTable the table's
 * old rows are removed first. A workbook goes in whole or not at all. The work runs on its own
 * thread; the listener is called on the UI thread.
 */
public class ExcelToSQLite {
    private final Context context;
    private final String dbName;
    private final boolean dropTable;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExcelToSQLite(Context context, String dbName, boolean dropTable) {
        this.context = context;
        this.dbName = dbName;
        this.dropTable = dropTable;
    }

    public void importFromFile(final String filePath, final ImportListener listener) {
        // Posted rather than called, so even from the UI thread onStart runs after this method
        // returns.
        handler.post(listener::onStart);
        new Thread(() -> {
            try {
                importWorkbook(filePath);
                handler.post(() -> listener.onCompleted(dbName));
            } catch (Exception e) {
                handler.post(() -> listener.onError(e));
            }
        }).start();
    }

    private void importWorkbook(String filePath) throws Exception {
        DataFormatter formatter = new DataFormatter();
        try (FileInputStream inputStream = new FileInputStream(filePath);
             HSSFWorkbook workbook = new HSSFWorkbook(inputStream);
             SQLiteDatabase database = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Deletes and inserts of every sheet share this transaction; without
            // setTransactionSuccessful, endTransaction rolls them all back.
            database.beginTransaction();
            try {
                for (Sheet sheet : workbook) {
                    importSheet(database, sheet, formatter);
                }
                database.setTransactionSuccessful();
            } finally {
                // Runs before the try-with-resources closes the database.
                database.endTransaction();
            }
        }
    }

    private void importSheet(SQLiteDatabase database, Sheet sheet, DataFormatter formatter) {
        String table = sheet.getSheetName();
        Row header = sheet.getRow(sheet.getFirstRowNum());
        // The delete comes before the header check, so with dropTable an empty sheet still empties
        // its table.
        if (dropTable) {
            database.delete(table, null, null);
        }
        if (header == null) {
            return;
        }
        for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            // Iterating the header row yields only its existing cells, so a missing header cell
            // adds no column; the header text, formatted as Excel shows it, is the column name.
            for (Cell column : header) {
                Cell cell = row.getCell(column.getColumnIndex());
                String value = cell == null ? "" : formatter.formatCellValue(cell);
                // Empty cells are not put, so the column gets its table default.
                if (!value.isEmpty()) {
                    values.put(formatter.formatCellValue(column), value);
                }
            }
            if (values.size() > 0) {
                // insertOrThrow throws on an unknown column or a broken constraint, which aborts
                // the whole workbook.
                database.insertOrThrow(table, null, values);
            }
        }
    }

    public interface ImportListener {
        void onStart();

        void onCompleted(String dbName);

        void onError(Exception e);
    }
}
