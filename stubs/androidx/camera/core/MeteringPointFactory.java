// Stand-in for CameraX's MeteringPointFactory: turns a point of a view into a frame point.
package androidx.camera.core;

public abstract class MeteringPointFactory {
    public abstract MeteringPoint createPoint(float x, float y);
}
