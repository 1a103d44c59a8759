/*
 * Holds the selected radar type as LiveData, persisted as its enum ordinal under "Radarklik", and
 * builds the weerimg.php URL for a given radar type. The constructor restores the saved type, and
 * the setter updates both the LiveData and the preference.
 */
package com.callafen.weathernow.helpers;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class RadarViewModel extends AndroidViewModel {
    private final MutableLiveData<RadarType> selectedRadar = new MutableLiveData<>();
    private final SharedPreferences prefs;

    // Enum for different radar types
    public enum RadarType {
        RADAR, BLIKSEM, WIND, TEMP
    }

    public RadarViewModel(Application application) {
        super(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        int savedRadar = prefs.getInt("Radarklik", 0);  // Default to RADAR
        // The saved index must be 0 to 3, and 0 means RADAR. A value outside that range throws,
        // and reordering the enum changes the meaning of saved values.
        selectedRadar.setValue(RadarType.values()[savedRadar]);
    }

    public LiveData<RadarType> getSelectedRadar() {
        return selectedRadar;
    }

    public void setSelectedRadar(RadarType radarType) {
        selectedRadar.setValue(radarType);
        prefs.edit().putInt("Radarklik", radarType.ordinal()).apply();
    }

    public String getUrlForRadar(RadarType radarType, String baseUrl) {
        String param;
        switch (radarType) {
            case RADAR:
                param = "Hiresradar";
                break;
            case BLIKSEM:
                param = "HiresradarBliksem";
                break;
            case WIND:
                param = "HiresradarWindB";
                break;
            case TEMP:
                param = "HiresradarTemp";
                break;
            default:
                param = "";
                break;
        }
        return baseUrl + "/weer/weerimg.php?pagina=" + param;
    }
}
