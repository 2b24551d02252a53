// Part of the CameraX stand-in: a frame as the sensor delivers it, a YUV_420_888 image whose
// luma plane holds the bitmap's grey values (chroma neutral).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

final class BitmapImageProxy implements ImageProxy {
    private final FrameImage image;
    private final Runnable onClose;
    private boolean closed;

    BitmapImageProxy(Bitmap frame, Runnable onClose) {
        this.image = new FrameImage(frame);
        this.onClose = onClose;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        image.close();
        onClose.run();
    }

    private static final class FrameImage extends Image {
        private final int width;
        private final int height;
        /**
         * The timestamp is the moment this stub image was built, whereas a camera Image carries
         * the time of capture.
         */
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;
        private volatile boolean open = true;

        FrameImage(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                luma[i] = (byte) ((299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000);
            }
            int chromaWidth = (width + 1) / 2;
            byte[] chroma = new byte[chromaWidth * ((height + 1) / 2)];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new Plane[]{plane(luma, width), plane(chroma, chromaWidth), plane(chroma.clone(), chromaWidth)};
        }

        private static Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // Each call wraps the array in a fresh heap buffer, which still works after
                    // close. A plane of an Android camera Image throws IllegalStateException once
                    // its image is closed.
                    return ByteBuffer.wrap(data);
                }
            };
        }

        private void checkOpen() {
            if (!open) {
                throw new IllegalStateException("Image is already closed");
            }
        }

        @Override
        public int getFormat() {
            checkOpen();
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            checkOpen();
            return width;
        }

        @Override
        public int getHeight() {
            checkOpen();
            return height;
        }

        @Override
        public long getTimestamp() {
            checkOpen();
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            checkOpen();
            return planes;
        }

        @Override
        public void close() {
            open = false;
        }
    }
}
