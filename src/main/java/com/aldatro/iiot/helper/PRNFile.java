/*
 * Keeps one text payload and one image in the app's private files directory under fixed names,
 * with a write and a read method for each. A write replaces what the matching read returns next.
 * Both reads return null before anything has been saved.
 */
package com.aldatro.iiot.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PRNFile {

    private final static String PRN_FILE = "PrnFile.txt";

    private final static String PRN_IMAGE = "prnImage.jpg";

    public static String getPRNData(Context context) throws IOException {
        File file = new File(context.getFilesDir(), PRN_FILE);
        if (!file.exists()) {
            return null;
        }
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // Reads the whole file at once and decodes it with the platform default charset, the same
        // charset writePRNData's getBytes uses.
        byte[] b = new byte[(int)f.length()];
        f.readFully(b);
        f.close();
        return new String(b);
    }

    public static void writePRNData(Context context, String data) {
        File file = new File(context.getFilesDir(), PRN_FILE);
        // Without append, the file is truncated, so each call replaces the earlier data; an
        // exception ends the method without reaching the caller.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(data.getBytes());
        } catch (Exception e) {

        }
    }

    public static void savePRNImage(Context context, Bitmap bitmap) {
        if(bitmap == null) {
            return;
        }
        File file = new File(context.getFilesDir(), PRN_IMAGE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves as JPEG at quality 100; a null bitmap returned earlier and left any saved
            // image in place.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
        }
    }

    public static Bitmap getPRNImage(Context context) {
        File file = new File(context.getFilesDir(), PRN_IMAGE);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
