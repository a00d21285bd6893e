// Stand-in for Google Play services' GoogleMap (not served here; the real one needs the Play services
// app). Keeps the markers, circles, camera (target and zoom) and listeners. Its view is a FrameLayout:
// each marker is an ImageView child (its icon, content description = its title) placed by a Web
// Mercator projection around the camera, whose click reaches the OnMarkerClickListener (info window
// if that answers false); the info window is the adapter's view, a child above its marker, whose click
// reaches the OnInfoWindowClickListener; circles are drawn on the view. Loaded = its view laid out.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final double EARTH_CIRCUMFERENCE = 40075016.686; // metres, at the equator

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MapMarker> markers = new ArrayList<>();
    private final List<MapCircle> circles = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FrameLayout frame;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean loaded, myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback loadedCallback;
    private MapMarker infoMarker;
    private View infoWindow;

    GoogleMap() {
    }

    // Makes the map's view (again, if the fragment's view is made anew: the markers move into it).
    FrameLayout createView(Context context) {
        frame = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                place();
                if (!loaded) {
                    loaded = true;
                    deliverLoaded();
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                for (MapCircle circle : circles) circle.draw(canvas);
            }
        };
        frame.setWillNotDraw(false);
        for (MapMarker marker : markers) show(marker.view);
        if (infoWindow != null) show(infoWindow);
        return frame;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) deliverLoaded();
    }

    /**
     * Only stored here: no location dot and no permission check; the real map throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        markers.add(marker);
        show(marker.view);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        circles.add(new MapCircle(options));
        frame.invalidate();
        return circles.get(circles.size() - 1);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        } else {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double width = frame.getWidth() - 2 * update.padding, height = frame.getHeight() - 2 * update.padding;
            // With no size yet, only the target moves here; the real map throws
            // IllegalStateException for bounds before layout.
            if (width > 0 && height > 0) {
                // the zoom at which the bounds fill the padded view in its tighter direction
                double fit = Math.min(width / (worldX(ne.longitude) - worldX(sw.longitude)),
                        height / (worldY(sw.latitude) - worldY(ne.latitude))) / (256 * density());
                zoom = (float) (Math.log(fit) / Math.log(2));
            }
        }
        zoom = Math.max(2, Math.min(21, zoom));
        place();
    }

    // No animation here: the camera is at once where the update puts it.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void deliverLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        // Fires on the first layout, not once tiles are rendered as on the real map; each callback
        // is called at most once.
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    private void place() {
        for (MapMarker marker : markers) marker.place();
        if (infoMarker != null) infoMarker.placeInfoWindow();
        frame.invalidate();
    }

    private float density() {
        return frame.getResources().getDisplayMetrics().density;
    }

    // Web Mercator: a point's x and y as fractions of the world's width and height.
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    // The world's width in pixels at the camera's zoom (256 dp at zoom 0).
    private double worldSize() {
        return 256 * Math.pow(2, zoom) * density();
    }

    private float screenX(LatLng point) {
        return (float) ((worldX(point.longitude) - worldX(target.longitude)) * worldSize() + frame.getWidth() / 2.0);
    }

    private float screenY(LatLng point) {
        return (float) ((worldY(point.latitude) - worldY(target.latitude)) * worldSize() + frame.getHeight() / 2.0);
    }

    private final class MapMarker extends Marker {
        final ImageView view;

        MapMarker(MarkerOptions options) {
            super(options);
            view = new ImageView(frame.getContext());
            if (iconResource != 0) view.setImageResource(iconResource);
            view.setContentDescription(title);
            view.setOnClickListener(v -> {
                // A click left unhandled opens the info window but, unlike the real map, does not
                // move the camera to the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(this)) showInfoWindow();
            });
        }

        void place() {
            view.setTranslationX(screenX(position) - anchorU * view.getWidth());
            view.setTranslationY(screenY(position) - anchorV * view.getHeight());
        }

        // The info window stands centred on the top of the marker's icon.
        void placeInfoWindow() {
            infoWindow.setTranslationX(view.getTranslationX() + (view.getWidth() - infoWindow.getWidth()) / 2f);
            infoWindow.setTranslationY(view.getTranslationY() - infoWindow.getHeight());
        }

        @Override
        public void remove() {
            hideInfoWindow();
            markers.remove(this);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        }

        @Override
        public void showInfoWindow() {
            if (infoMarker != null) infoMarker.hideInfoWindow();
            // The adapter is asked while no window is shown, so it sees isInfoWindowShown() false.
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(this);
            if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(this);
            if (window == null) {
                TextView text = new TextView(frame.getContext());
                text.setText(title);
                window = text;
            }
            window.setOnClickListener(v -> {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(this);
            });
            infoMarker = this;
            infoWindow = window;
            show(window);
        }

        @Override
        public void hideInfoWindow() {
            if (infoMarker != this) return;
            if (infoWindow.getParent() != null) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            infoMarker = null;
            infoWindow = null;
        }

        @Override
        public boolean isInfoWindowShown() {
            return infoMarker == this;
        }
    }

    private final class MapCircle extends Circle {
        MapCircle(CircleOptions options) {
            super(options);
        }

        @Override
        protected void changed() {
            frame.invalidate();
        }

        void draw(Canvas canvas) {
            if (!visible) return;
            float x = screenX(center), y = screenY(center);
            float r = (float) (radius * worldSize() / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(center.latitude))));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawCircle(x, y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The outline is always black here, whatever stroke colour was asked for; the real map
            // uses the circle's stroke colour.
            paint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
