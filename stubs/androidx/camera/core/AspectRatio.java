// Stand-in for CameraX's AspectRatio constants.
package androidx.camera.core;

public final class AspectRatio {
    /**
     * Only RATIO_4_3 is defined here, while CameraX's AspectRatio also has RATIO_16_9.
     */
    public static final int RATIO_4_3 = 0;

    private AspectRatio() {
    }
}
