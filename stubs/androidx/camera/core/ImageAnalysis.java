// Stand-in for CameraX's ImageAnalysis use case: each camera frame becomes an ImageProxy handed to
// the analyzer on its executor. With STRATEGY_KEEP_ONLY_LATEST, frames that arrive while the
// analyzer still holds an unclosed one are dropped except the newest, which follows once it closes.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private boolean analyzing;
    private Bitmap latest;

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(Bitmap frame) {
        synchronized (this) {
            if (analyzer == null) {
                return;
            }
            if (analyzing) {
                latest = frame;
                return;
            }
            analyzing = true;
        }
        dispatch(frame);
    }

    private void dispatch(Bitmap frame) {
        Analyzer target;
        Executor on;
        synchronized (this) {
            target = analyzer;
            on = executor;
        }
        ImageProxy image = new BitmapImageProxy(frame, this::frameClosed);
        on.execute(() -> target.analyze(image));
    }

    private void frameClosed() {
        Bitmap next;
        synchronized (this) {
            next = latest;
            latest = null;
            if (next == null || analyzer == null) {
                analyzing = false;
                return;
            }
        }
        dispatch(next);
    }

    public static final class Builder {
        /**
         * Ignored here: this stub always keeps only the latest frame, which is also CameraX's
         * default strategy.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /**
         * Ignored here; in CameraX it sets the rotation reported with each analysed frame.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
