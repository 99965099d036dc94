/*
 * Serves the address screens' pick lists: cities and states come from string-array resources,
 * localities from a fixed table in code.
 */
package com.lanvovan.rideshare.util;

import android.content.res.Resources;

import com.lanvovan.rideshare.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cities and states that the address screens offer, and the localities suggested for each city.
 */
public class LocalitiesMap {

    /**
     * Filled once in the static block and never changed; keys are exact city names, so lookups are
     * case and spelling sensitive.
     */
    private static final Map<String, List<String>> LOCALITIES = new HashMap<>();

    static {
        LOCALITIES.put("New Delhi", Arrays.asList("Connaught Place", "Karol Bagh", "Lajpat Nagar", "Saket", "Dwarka"));
        LOCALITIES.put("Ghaziabad", Arrays.asList("Indirapuram", "Vaishali", "Raj Nagar"));
        LOCALITIES.put("Noida", Arrays.asList("Sector 18", "Sector 62", "Sector 137"));
        LOCALITIES.put("Greater Noida", Arrays.asList("Pari Chowk", "Knowledge Park"));
        LOCALITIES.put("Gurgaon", Arrays.asList("Cyber City", "Sohna Road", "Golf Course Road"));
        LOCALITIES.put("Faridabad", Arrays.asList("Sector 15", "Ballabgarh"));
    }

    public static String[] getCities(Resources resources) {
        return resources.getStringArray(R.array.cities);
    }

    public static String[] getStates(Resources resources) {
        return resources.getStringArray(R.array.states);
    }

    /**
     * A new list each call: the suggestion adapter keeps it as its own and clears it.
     */
    public static List<String> get(String city) {
        // The city must be one of the table's keys: for any other city the map returns null and
        // the ArrayList copy constructor throws NullPointerException.
        return new ArrayList<>(LOCALITIES.get(city));
    }
}
