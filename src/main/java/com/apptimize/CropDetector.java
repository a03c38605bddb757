/*
 * Scans every pixel of a bitmap to find the smallest rectangle holding all pixels that differ from
 * the top-left pixel. It returns null when there is no such pixel or when that rectangle is the
 * whole image.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

// Finds the part of an image that differs from the colour of its top-left corner.
class CropDetector {
    // The bounds to crop to, or null when there is nothing to crop away (or nothing but background).
    Rect findCropBounds(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        // The top-left pixel is taken as the background colour.
        int background = image.getPixel(0, 0);
        // Bounds start inverted, so the first differing pixel sets all four of them.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (image.getPixel(x, y) != background) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right still at -1 means no pixel differed from the background.
        if (right < 0) {
            return null;
        }
        // Rect's right and bottom edges are exclusive, hence the +1. For example, a single
        // differing pixel at (3,5) gives Rect(3,5,4,6), which is 1 by 1.
        Rect bounds = new Rect(left, top, right + 1, bottom + 1);
        // A rectangle covering the full image would crop nothing away, so it is reported as null.
        return bounds.width() == width && bounds.height() == height ? null : bounds;
    }
}
