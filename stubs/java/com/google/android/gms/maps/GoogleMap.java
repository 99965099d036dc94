/* Stand-in for Google Maps (see SupportMapFragment): keeps the markers it is given; draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private boolean buildingsEnabled;

    /**
     * Only stored here, where Google Maps would draw 3D buildings.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** What the map shows, for a reader of this stand-in. */
    public List<Marker> getMarkers() {
        return markers;
    }
}
