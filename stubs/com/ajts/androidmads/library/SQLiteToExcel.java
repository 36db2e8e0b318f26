// Stand-in for com.ajts.androidmads.sqliteimpex:library (not served here): only the members this app calls.
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes tables of an app database to an .xls file, one sheet per table: a header row of column
 * names, then one row per record, values as text and BLOBs as pictures in their cell. Runs on the
 * calling thread.
 */
public class SQLiteToExcel {
    private final String databasePath;
    private final String exportDir;

    public SQLiteToExcel(Context context, String dbName, String exportDir) {
        this.databasePath = context.getDatabasePath(dbName).getPath();
        this.exportDir = exportDir;
    }

    public void exportSpecificTables(List<String> tables, String fileName, ExportListener listener) {
        listener.onStart();
        File file = new File(exportDir, fileName);
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
             HSSFWorkbook workbook = new HSSFWorkbook()) {
            for (String table : tables) {
                writeSheet(database, workbook, table);
            }
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                workbook.write(outputStream);
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onCompleted(file.getPath());
    }

    private void writeSheet(SQLiteDatabase database, HSSFWorkbook workbook, String table) {
        HSSFSheet sheet = workbook.createSheet(table);
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        try (Cursor cursor = database.rawQuery("SELECT * FROM \"" + table + "\"", null)) {
            String[] columns = cursor.getColumnNames();
            HSSFRow header = sheet.createRow(0);
            for (int i = 0; i < columns.length; i++) {
                header.createCell(i).setCellValue(columns[i]);
            }
            while (cursor.moveToNext()) {
                int rowIndex = cursor.getPosition() + 1;
                HSSFRow row = sheet.createRow(rowIndex);
                for (int i = 0; i < columns.length; i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        byte[] image = cursor.getBlob(i);
                        int type = image.length > 0 && image[0] == (byte) 0x89 ? HSSFWorkbook.PICTURE_TYPE_PNG : HSSFWorkbook.PICTURE_TYPE_JPEG;
                        patriarch.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) i, rowIndex, (short) (i + 1), rowIndex + 1),
                                workbook.addPicture(image, type));
                    } else {
                        row.createCell(i).setCellValue(cursor.getString(i));
                    }
                }
            }
        }
    }

    public interface ExportListener {

        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }
}
