// Stand-in for CameraX's UseCase: something bound to the camera that receives its frames.
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {
    /** Called by the camera with each frame while the use case is bound to a started lifecycle. */
    public abstract void onFrame(Bitmap frame);
}
