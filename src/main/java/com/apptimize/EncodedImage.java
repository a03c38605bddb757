/*
 * Only the cropper is fixed; stream, bounds, scale and isForOriginal start null, zero or false
 * until set.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

// A JPEG-encoded screenshot (or a crop of it) with its scale and bounds.
class EncodedImage {
    static int mode;

    final BitmapCropper cropper;
    ByteArrayOutputStream stream;
    Rect bounds;
    double scale;
    boolean isForOriginal;

    EncodedImage(BitmapCropper cropper) {
        this.cropper = cropper;
    }
}
