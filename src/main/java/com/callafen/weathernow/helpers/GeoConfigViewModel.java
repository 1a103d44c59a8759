/*
 * Backs a location-settings screen: it keeps a manual-location flag, runs geocoder name searches
 * off the main thread, and stores the chosen place in the default shared preferences along with a
 * five-slot history of recent place names. Search results and a loading flag are published as
 * LiveData. searchLocation sets loading on the calling thread, and the background task then posts
 * the results and clears it. Choosing an address writes the current-location keys, pushes the
 * address onto history slot 0 and reloads the history LiveData. Picking a history entry by name
 * copies that slot's coordinates back into the current-location keys without reordering the
 * history.
 */
package com.callafen.weathernow.helpers;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeoConfigViewModel extends AndroidViewModel {
    private final SharedPreferences prefs;
    private final Geocoder geocoder;

    /**
     * A single thread runs searches one at a time in submission order. onCleared shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<Boolean> isManualMode = new MutableLiveData<>();
    private final MutableLiveData<List<Address>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<List<String>> previousLocations = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public GeoConfigViewModel(Application app) {
        super(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        geocoder = new Geocoder(app);
        // "ZelfLocatieKiezen" defaults to false and is the same key setManualMode writes.
        isManualMode.setValue(prefs.getBoolean("ZelfLocatieKiezen", false));
        loadPreviousLocations();
    }

    public LiveData<Boolean> getIsManualMode() { return isManualMode; }
    public LiveData<List<Address>> getSearchResults() { return searchResults; }
    public LiveData<List<String>> getPreviousLocations() { return previousLocations; }
    public LiveData<Boolean> getIsLoading() { return isLoading; }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }

    public void setManualMode(boolean enabled) {
        isManualMode.setValue(enabled);
        prefs.edit().putBoolean("ZelfLocatieKiezen", enabled).apply();
    }

    public void searchLocation(String query) {
        isLoading.setValue(true);
        executor.execute(() -> {
            try {
                // Asks for at most 5 matches. This runs on the executor thread, so results go out
                // through postValue, not setValue.
                List<Address> addresses = geocoder.getFromLocationName(query, 5);
                searchResults.postValue(addresses);
            } catch (IOException e) {
                e.printStackTrace();
                searchResults.postValue(new ArrayList<>());
            } finally {
                // Runs on both the success path and the failure path, so the loading flag is
                // always cleared after a search.
                isLoading.postValue(false);
            }
        });
    }

    public void saveSelectedLocation(Address address) {
        String lat = String.valueOf(address.getLatitude());
        String lon = String.valueOf(address.getLongitude());
        String fullAddress = address.getAddressLine(0);
        String plaatsnaam = "";

        if (fullAddress != null) {
            if (fullAddress.contains(",")) {
                plaatsnaam = fullAddress.substring(0, fullAddress.indexOf(',')).trim();
            } else {
                plaatsnaam = fullAddress.trim();
            }
        }

        // Removes every occurrence of " Nederland", so "Utrecht Nederland" becomes "Utrecht".
        plaatsnaam = plaatsnaam.replace(" Nederland", "");

        // Coordinates are stored as text from String.valueOf, so a latitude of 52.09 is saved as
        // "52.09".
        prefs.edit()
                .putString("eigenlat", lat)
                .putString("eigenlon", lon)
                .putString("eigenloc", plaatsnaam)
                .apply();

        saveToPreviousLocations(lat, lon, plaatsnaam);
    }

    /**
     * Scans history slots 0 to 4 for an exact name match and copies the first matching slot's
     * coordinates into the current keys. If there is no match, nothing is written. location must
     * be non-null because equals is called on it.
     */
    public void savePreviousLocation(String location) {
        for (int i = 0; i < 5; i++) {
            String prevLoc = prefs.getString("eigenloc" + i, "");
            if (location.equals(prevLoc)) {
                String lat = prefs.getString("eigenlat" + i, "");
                String lon = prefs.getString("eigenlon" + i, "");

                prefs.edit()
                        .putString("eigenlat", lat)
                        .putString("eigenlon", lon)
                        .putString("eigenloc", location)
                        .apply();
                break;
            }
        }
    }

    /**
     * There is no duplicate check, so choosing the same place twice fills two slots. The old slot
     * 4 is overwritten and lost.
     */
    private void saveToPreviousLocations(String lat, String lon, String loc) {
        SharedPreferences.Editor editor = prefs.edit();

        // Shift older locations down
        for (int i = 3; i >= 0; i--) {
            // Reads come from the stored preferences and not from the pending editor, so each slot
            // receives its neighbour's old value.
            editor.putString("eigenlat" + (i + 1), prefs.getString("eigenlat" + i, ""));
            editor.putString("eigenlon" + (i + 1), prefs.getString("eigenlon" + i, ""));
            editor.putString("eigenloc" + (i + 1), prefs.getString("eigenloc" + i, ""));
        }

        // Save new location at index 0
        editor.putString("eigenlat0", lat);
        editor.putString("eigenlon0", lon);
        editor.putString("eigenloc0", loc);
        editor.apply();

        // apply updates the in-memory preferences at once, so this reload already sees the new
        // slot 0.
        loadPreviousLocations();
    }

    /**
     * Collects the non-empty names from slots 0 to 4 in order, giving a list of 0 to 5 entries.
     * Because it uses setValue, callers, including the constructor and saveSelectedLocation, must
     * run on the main thread.
     */
    private void loadPreviousLocations() {
        ArrayList<String> locations = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String loc = prefs.getString("eigenloc" + i, "");
            if (loc != null && !loc.isEmpty()) {
                locations.add(loc);
            }
        }
        previousLocations.setValue(locations);
    }
}
