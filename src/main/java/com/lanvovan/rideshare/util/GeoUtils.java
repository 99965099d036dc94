/*
 * Geocodes Address beans in place and prices rides by straight-line distance.
 */
package com.lanvovan.rideshare.util;

import android.content.Context;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanvovan.rideshare.bean.Address;
import com.parse.ParseGeoPoint;

import java.io.IOException;
import java.util.List;

public class GeoUtils {

    private static final String TAG = "GeoUtils";

    /**
     * Geocodes each address into its latitude and longitude and, given a map, marks it there. An
     * address the geocoder does not know keeps its coordinates.
     */
    public void get(GoogleMap map, Context context, Address... addresses) {
        // The geocoder call below is synchronous, so get blocks its thread for each address in
        // turn.
        Geocoder geocoder = new Geocoder(context);
        for (Address address : addresses) {
            try {
                // Only the best match is asked for.
                List<android.location.Address> found = geocoder.getFromLocationName(address.getFormattedAddress(), 1);
                if (found == null || found.isEmpty()) {
                    continue;
                }
                address.setLatitude(found.get(0).getLatitude());
                address.setLongitude(found.get(0).getLongitude());
                // Without a map only the coordinates change.
                if (map != null) {
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(address.getLatitude(), address.getLongitude()))
                            .title(address.getFormattedAddress()));
                }
            } catch (IOException e) {
                // A failed lookup is logged and the loop goes on to the next address.
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * The distance between the points in kilometres times the rate, rounded.
     */
    public static long getSuggestedPrice(ParseGeoPoint from, ParseGeoPoint to, double rate) {
        // Straight-line distance, not road distance: 12.3 km at rate 8 gives 98.4, rounded to 98.
        return Math.round(from.distanceInKilometersTo(to) * rate);
    }
}
