// Stand-in for CameraX's Camera: the bound camera's controls and state.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
