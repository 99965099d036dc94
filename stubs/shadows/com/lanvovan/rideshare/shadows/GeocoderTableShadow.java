/*
 * Stand-in for the geocoding service behind android.location.Geocoder, which answers nothing under
 * Robolectric: a shadow, registered for every run in robolectric.properties, that answers from a
 * small table of the app's cities and their localities with their coordinates.
 */
package com.lanvovan.rideshare.shadows;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderTableShadow {

    /** City, then its localities: name, latitude, longitude. Longer city names first. */
    private static final Map<String, Object[][]> TABLE = new LinkedHashMap<>();

    static {
        TABLE.put("greater noida", new Object[][] {{"", 28.4744, 77.5040},
                {"pari chowk", 28.4668, 77.5132}, {"knowledge park", 28.4677, 77.4870}});
        TABLE.put("new delhi", new Object[][] {{"", 28.6139, 77.2090},
                {"connaught place", 28.6315, 77.2167}, {"karol bagh", 28.6519, 77.1909},
                {"lajpat nagar", 28.5677, 77.2433}, {"saket", 28.5245, 77.2066}, {"dwarka", 28.5921, 77.0460}});
        TABLE.put("ghaziabad", new Object[][] {{"", 28.6692, 77.4538},
                {"indirapuram", 28.6460, 77.3695}, {"vaishali", 28.6456, 77.3383}, {"raj nagar", 28.6843, 77.4452}});
        TABLE.put("noida", new Object[][] {{"", 28.5355, 77.3910},
                {"sector 18", 28.5708, 77.3261}, {"sector 62", 28.6208, 77.3633}, {"sector 137", 28.5096, 77.4093}});
        TABLE.put("gurgaon", new Object[][] {{"", 28.4595, 77.0266},
                {"cyber city", 28.4950, 77.0895}, {"sohna road", 28.4110, 77.0420}, {"golf course road", 28.4530, 77.0980}});
        TABLE.put("faridabad", new Object[][] {{"", 28.4089, 77.3178},
                {"sector 15", 28.3960, 77.3255}, {"ballabgarh", 28.3414, 77.3250}});
    }

    /** The locality of the named city if the text names one, else the city; nothing for an unknown city. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // A null name throws NullPointerException here, whereas Geocoder throws
        // IllegalArgumentException.
        String text = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (Map.Entry<String, Object[][]> city : TABLE.entrySet()) {
            if (!text.contains(city.getKey())) {
                continue;
            }
            Object[] best = city.getValue()[0];
            for (Object[] locality : city.getValue()) {
                if (!((String) locality[0]).isEmpty() && text.contains((String) locality[0])) {
                    best = locality;
                }
            }
            // Only latitude and longitude are set, and at most one address comes back whatever
            // maxResults says; Geocoder also fills locality and other fields.
            Address address = new Address(Locale.getDefault());
            address.setLatitude((Double) best[1]);
            address.setLongitude((Double) best[2]);
            found.add(address);
            break;
        }
        return found;
    }
}
