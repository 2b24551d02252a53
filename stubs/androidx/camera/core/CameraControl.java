// Stand-in for CameraX's CameraControl: focus and zoom requests to the camera.
package androidx.camera.core;

public interface CameraControl {
    /**
     * Returns nothing here; in CameraX this and setZoomRatio return a ListenableFuture.
     */
    void startFocusAndMetering(FocusMeteringAction action);

    void setZoomRatio(float ratio);
}
