// Stand-in for CameraX's ImageProxy: one camera frame, to be closed by whoever analyses it.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    @Override
    void close();
}
