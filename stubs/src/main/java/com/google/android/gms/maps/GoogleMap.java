// Stand-in for the Google Maps map (a map renderer): keeps its markers and camera, shows each marker
// as a TextView with its title inside the map view, and a click on one shows the view the
// InfoWindowAdapter returns; a click on that view goes to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers show as a vertical list of title TextViews; the library draws them at their positions on
 * a map.
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private FrameLayout view;
    private LinearLayout markerViews;
    private Marker shownMarker;
    private View infoWindow;

    GoogleMap() {
    }

    /** Puts the markers into the map fragment's (new) view. */
    void attach(FrameLayout mapView) {
        view = mapView;
        markerViews = new LinearLayout(mapView.getContext());
        markerViews.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerViews);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoWindow();
            }
        });
        shownMarker = null;
        infoWindow = null;
        for (Marker marker : markers) {
            addMarkerView(marker);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        });
        markers.add(marker[0]);
        if (view != null) {
            addMarkerView(marker[0]);
        }
        return marker[0];
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        if (markerViews != null) {
            markerViews.removeAllViews();
        }
    }

    /**
     * Only stores the update; unlike the library, the view never moves or zooms.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Only stored; unlike the library, no location dot appears.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    private void addMarkerView(final Marker marker) {
        TextView markerView = new TextView(view.getContext());
        markerView.setText(marker.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        markerViews.addView(markerView);
    }

    private void showInfoWindow(final Marker marker) {
        if (view == null || !markers.contains(marker)) {
            return;
        }
        if (shownMarker != marker) {
            hideInfoWindow();
        } else if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // Shown as is, without the default frame the library puts around these contents.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // Added as a live view whose children take clicks; the library shows info windows as a
        // rendered image.
        view.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shownMarker = marker;
        infoWindow = window;
    }

    private void hideInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        Marker marker = shownMarker;
        view.removeView(infoWindow);
        infoWindow = null;
        shownMarker = null;
        if (infoWindowCloseListener != null) {
            infoWindowCloseListener.onInfoWindowClose(marker);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }
}
