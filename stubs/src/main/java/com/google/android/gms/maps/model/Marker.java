// Stand-in for the Google Maps marker (a map renderer): showInfoWindow asks the stand-in map, which
// made the marker, to show its info window.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable showInfoWindow;

    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        this.options = options;
        this.showInfoWindow = showInfoWindow;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
