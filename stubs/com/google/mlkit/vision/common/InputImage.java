// Stand-in for ML Kit's InputImage: the grey values of a frame, turned upright by rotating the
// pixels clockwise by rotationDegrees (0, 90, 180 or 270). Media images are read from their luma
// plane (YUV_420_888); a closed image throws IllegalStateException, as the real one does.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final byte[] luminance;
    private final int width;
    private final int height;

    private InputImage(byte[] grey, int width, int height, int rotationDegrees) {
        int turns = ((rotationDegrees / 90) % 4 + 4) % 4;
        for (int i = 0; i < turns; i++) {
            byte[] turned = new byte[grey.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = grey[y * width + x];
                }
            }
            grey = turned;
            int w = width;
            width = height;
            height = w;
        }
        this.luminance = grey;
        this.width = width;
        this.height = height;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane luma = image.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer();
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = buffer.get(y * luma.getRowStride() + x * luma.getPixelStride());
            }
        }
        return new InputImage(grey, width, height, rotationDegrees);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] grey = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            grey[i] = (byte) ((299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000);
        }
        return new InputImage(grey, width, height, rotationDegrees);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The upright grey values, row by row. */
    public byte[] getLuminance() {
        return luminance;
    }
}
