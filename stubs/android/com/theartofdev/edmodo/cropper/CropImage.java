// Stand-in for Android-Image-Cropper's CropImage: the helper that masks a crop to an oval.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;

public class CropImage {
    private CropImage() {
    }

    /** A copy with every pixel outside the inscribed oval made transparent. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = pixels(bitmap, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5) / w * 2 - 1, dy = (y + 0.5) / h * 2 - 1;
                if (dx * dx + dy * dy > 1) pixels[y * w + x] = 0;
            }
        }
        return fromPixels(pixels, w, h);
    }

    static int[] pixels(Bitmap bitmap, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, x, y, w, h);
        return pixels;
    }

    static Bitmap fromPixels(int[] pixels, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
