// Stand-in for CameraX's Preview use case: hands each camera frame to its surface provider.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    /** Where the preview frames are shown (PreviewView supplies one). */
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    @Override
    public void onFrame(Bitmap frame) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) {
            provider.onFrame(frame);
        }
    }

    public static final class Builder {
        /**
         * Aspect ratio and rotation are ignored by this stub; CameraX uses them to pick the
         * preview output.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
