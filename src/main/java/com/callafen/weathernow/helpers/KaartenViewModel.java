/*
 * Holds the selected map type as LiveData, persisted as its enum ordinal under "Kaartenklik", and
 * builds the weerimg.php URL for a given type. The constructor restores the saved type, and the
 * setter updates both the LiveData and the preference.
 */
package com.callafen.weathernow.helpers;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class KaartenViewModel extends AndroidViewModel {
    private final MutableLiveData<KaartType> selectedKaart = new MutableLiveData<>();
    private final SharedPreferences prefs;

    // Enum for different map types
    public enum KaartType {
        TEMPERATUUR, WIND, ZICHT, WEERALARM
    }

    public KaartenViewModel(Application application) {
        super(application);
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        int kaartIndex = prefs.getInt("Kaartenklik", 0);
        // The stored index must be 0 to 3. A larger value throws, and reordering the enum changes
        // which type a saved index means. For example, a stored 2 gives ZICHT.
        selectedKaart.setValue(KaartType.values()[kaartIndex]);
    }

    public LiveData<KaartType> getSelectedKaart() {
        return selectedKaart;
    }

    public void setSelectedKaart(KaartType kaartType) {
        selectedKaart.setValue(kaartType);
        prefs.edit().putInt("Kaartenklik", kaartType.ordinal()).apply();
    }

    public String getUrlForKaart(KaartType kaartType, String baseUrl) {
        String pagina;
        switch (kaartType) {
            case TEMPERATUUR:
                pagina = "TemperatuurWeb";
                break;
            case WIND:
                pagina = "WindWeb";
                break;
            case ZICHT:
                pagina = "ZichtWeb";
                break;
            case WEERALARM:
                pagina = "WeeralarmWebNieuw";
                break;
            default:
                pagina = "";
                break;
        }
        return baseUrl + "/weer/weerimg.php?pagina=" + pagina;
    }
}
