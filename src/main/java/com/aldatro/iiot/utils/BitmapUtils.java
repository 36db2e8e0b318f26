/*
 * Bitmap helpers that render CODE 128 barcodes with ZXing into ARGB bitmaps, decode stored image
 * bytes and scale bitmaps.
 */
package com.aldatro.iiot.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BitmapUtils {

    /**
     * Draws the text as a black-on-white CODE 128 barcode of the given size.
     */
    public static Bitmap getBarcode(String data, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(data, BarcodeFormat.CODE_128, width, height);
        } catch (WriterException e) {
            // The checked WriterException is rethrown unchecked, so callers see input that cannot
            // be encoded as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // Pixel dimensions come from the matrix, which can differ from the requested width and
        // height.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Row-major layout: column x of row y sits at y * width + x, matching the stride
                // passed to setPixels.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    // A product without an image has no bytes and gets no bitmap.
    public static Bitmap getBitmap(byte[] image) {
        if (image == null) return null;
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Passing true for filter smooths the image while it is scaled.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
