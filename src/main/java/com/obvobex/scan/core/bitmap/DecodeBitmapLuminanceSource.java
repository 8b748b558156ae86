package com.obvobex.scan.core.bitmap;

import android.graphics.Bitmap;

import com.google.zxing.RGBLuminanceSource;

final class DecodeBitmapLuminanceSource {
    public static RGBLuminanceSource create(Bitmap bitmap) {
        Bitmap temp = Bitmap.createBitmap(bitmap);
        // Holds one ARGB int per pixel, row by row; for example, 640x480 needs 307,200 ints.
        int[] pixels = new int[temp.getWidth() * temp.getHeight()];
        temp.getPixels(pixels, 0, temp.getWidth(), 0, 0, temp.getWidth(), temp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(temp.getWidth(), temp.getHeight(), pixels);
        // createBitmap hands back the caller's own bitmap when it is immutable; that one stays.
        if (temp != bitmap) {
            temp.recycle();
        }
        return source;
    }
}
