// Stand-in for CameraX's FocusMeteringAction: focus and metering at one point.
package androidx.camera.core;

/**
 * Only the point is kept, unlike CameraX's builder, which also sets metering modes and a default
 * auto-cancel duration.
 */
public final class FocusMeteringAction {
    final MeteringPoint point;

    private FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static final class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point) {
            this.point = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
