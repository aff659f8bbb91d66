// Stand-in for Google's Maps SDK (not served here). It draws no map: its view shows the camera
// (target and zoom), one row per marker (its title), and, when a row is tapped, that marker's
// info window from the InfoWindowAdapter. My-location follows the GPS provider's fixes.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final LinearLayout view;
    private final TextView camera;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationManager locationManager;
    private final LocationListener myLocation = location -> {
        if (this.myLocationChangeListener != null) {
            this.myLocationChangeListener.onMyLocationChange(location);
        }
    };
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        camera = new TextView(context);
        view.addView(camera);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The stub listens to the GPS provider alone, through LocationManager. The real map draws a
     * my-location layer from its own location source.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocation);
        } else {
            locationManager.removeUpdates(myLocation);
        }
    }

    /**
     * Empty in the stub, so the map type never changes. The real GoogleMap switches its tiles, for
     * example to hybrid.
     */
    public final void setMapType(int type) {
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public final void moveCamera(CameraUpdate update) {
        camera.setText("Camera : " + update.target + " zoom " + update.zoom);
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView row = new TextView(view.getContext());
        row.setText(marker.getTitle());
        row.setOnClickListener(v -> showInfoWindow(marker));
        view.addView(row);
        return marker;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    private void showInfoWindow(final Marker marker) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
        View contents = null;
        if (infoWindowAdapter != null) {
            contents = infoWindowAdapter.getInfoWindow(marker);
            if (contents == null) {
                contents = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // Here the stub shows nothing. The real map falls back to its default window with the
        // marker's title and snippet when both adapter methods return null.
        if (contents == null) {
            return;
        }
        // As on a real map, the window has a white frame and is tapped as a whole.
        FrameLayout window = new FrameLayout(view.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        window.setBackgroundColor(Color.WHITE);
        window.addView(contents);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        view.addView(window);
    }
}
