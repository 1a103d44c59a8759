// Stand-in for the platform geocoder (a host service, not reachable here): a Robolectric shadow whose
// getFromLocationName answers from a small table of Dutch places; registered with shadows= in robolectric.properties.
package com.callafen.weathernow.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlaatsenGeocoder {

    private static final Object[][] PLAATSEN = {
            {"Amsterdam", 52.3676, 4.9041},
            {"Rotterdam", 51.9244, 4.4777},
            {"Den Haag", 52.0705, 4.3007},
            {"Utrecht", 52.0907, 5.1214},
            {"Eindhoven", 51.4416, 5.4697},
            {"Groningen", 53.2194, 6.5665},
            {"Maastricht", 50.8514, 5.6910},
            {"Zwolle", 52.5168, 6.0830},
    };

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> gevonden = new ArrayList<>();
        // A null or blank name gives an empty list here, where Android's Geocoder throws
        // IllegalArgumentException for null. Matches come only from the fixed table, as
        // case-insensitive substrings.
        if (locationName == null || locationName.trim().isEmpty()) {
            return gevonden;
        }
        String zoek = locationName.trim().toLowerCase(Locale.ROOT);
        for (Object[] plaats : PLAATSEN) {
            if (gevonden.size() >= maxResults) {
                break;
            }
            String naam = (String) plaats[0];
            if (naam.toLowerCase(Locale.ROOT).contains(zoek)) {
                Address adres = new Address(new Locale("nl", "NL"));
                adres.setAddressLine(0, naam + ", Nederland");
                adres.setLatitude((Double) plaats[1]);
                adres.setLongitude((Double) plaats[2]);
                gevonden.add(adres);
            }
        }
        return gevonden;
    }
}
