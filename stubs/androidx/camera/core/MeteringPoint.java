// Stand-in for CameraX's MeteringPoint: a point of the camera frame, each coordinate from 0 to 1.
package androidx.camera.core;

public class MeteringPoint {
    final float x;
    final float y;

    public MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
