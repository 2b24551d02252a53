// Stand-in for CameraX's ProcessCameraProvider, and the camera device itself: one back camera that
// is ready at once. Frames come from whoever drives the device (a test, a host) through
// deliverFrame; each goes to every use case bound to a lifecycle that is at least started. Bindings
// end with unbindAll or when their lifecycle is destroyed. Zoom is kept between 1x and 8x.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final float MAX_ZOOM = 8f;
    private static ProcessCameraProvider instance;

    private final List<Binding> bindings = new ArrayList<>();
    private final Device device = new Device();

    private ProcessCameraProvider() {
    }

    /**
     * The context is ignored and the future is done at once, whereas CameraX's completes only
     * after its initialization.
     */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        return new Ready<>(instance);
    }

    public synchronized void unbindAll() {
        bindings.clear();
    }

    /**
     * Neither the selector nor the calling thread is checked here, unlike CameraX, which requires
     * the main thread and throws when no camera matches the selector.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            bindings.add(new Binding(owner, useCase));
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                synchronized (this) {
                    bindings.removeIf(binding -> binding.owner == owner);
                }
            }
        });
        return device;
    }

    /** The sensor: hands one frame to each use case bound to a started lifecycle. */
    public void deliverFrame(Bitmap frame) {
        List<UseCase> active = new ArrayList<>();
        synchronized (this) {
            for (Binding binding : bindings) {
                if (binding.owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    active.add(binding.useCase);
                }
            }
        }
        for (UseCase useCase : active) {
            useCase.onFrame(frame);
        }
    }

    private static final class Binding {
        final LifecycleOwner owner;
        final UseCase useCase;

        Binding(LifecycleOwner owner, UseCase useCase) {
            this.owner = owner;
            this.useCase = useCase;
        }
    }

    private static final class Device implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(zoom(1f));
        private volatile FocusMeteringAction focus;

        private static ZoomState zoom(float ratio) {
            return () -> ratio;
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }

        @Override
        public void startFocusAndMetering(FocusMeteringAction action) {
            // Only stores the action; CameraX would focus and meter the camera and report the
            // outcome through a future.
            focus = action;
        }

        @Override
        public void setZoomRatio(float ratio) {
            // Out-of-range ratios are clamped to 1x to 8x here; CameraX instead fails the returned
            // future with an IllegalArgumentException.
            ZoomState state = zoom(Math.max(1f, Math.min(MAX_ZOOM, ratio)));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                zoomState.setValue(state);
            } else {
                zoomState.postValue(state);
            }
        }
    }

    /** A future that already holds its value. */
    private static final class Ready<V> implements ListenableFuture<V> {
        private final V value;

        Ready(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
