// Stand-in for the maps SDK's GoogleMap: keeps the markers and the camera in memory and draws the
// markers on its view (no map tiles). A tap on a marker goes to the marker-click listener; unless
// that consumes it, the camera centres on the marker. Every camera move ends with the idle listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag in this stub, unlike the maps SDK, which draws the my-location
        // layer and throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
        view.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Where a position lies on the view, in pixels from its top-left corner. */
    private float[] toScreen(LatLng position) {
        double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double dx = (position.longitude - camera.target.longitude) / 360 * world;
        double dy = (CameraUpdateFactory.mercatorY(position.latitude)
                - CameraUpdateFactory.mercatorY(camera.target.latitude)) * world;
        return new float[]{(float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy)};
    }

    /** The area a marker's icon covers: centred on its position horizontally, resting on it. */
    private RectF bounds(Marker marker) {
        float[] at = toScreen(marker.getPosition());
        Bitmap icon = marker.getIconBitmap();
        float w = icon == null ? 24 : icon.getWidth();
        float h = icon == null ? 24 : icon.getHeight();
        return new RectF(at[0] - w / 2, at[1] - h, at[0] + w / 2, at[1]);
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : markers) {
                RectF area = bounds(marker);
                Bitmap icon = marker.getIconBitmap();
                if (icon != null) {
                    canvas.drawBitmap(icon, area.left, area.top, paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawOval(area, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The marker drawn last lies on top, so it is hit first.
                for (int i = markers.size() - 1; i >= 0; i--) {
                    Marker marker = markers.get(i);
                    if (bounds(marker).contains(event.getX(), event.getY())) {
                        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                            // Only the camera moves in this stub, while by default the maps SDK
                            // also opens the marker's info window.
                            moveCamera(new CameraUpdate(new CameraPosition(marker.getPosition(), camera.zoom)));
                        }
                        break;
                    }
                }
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
