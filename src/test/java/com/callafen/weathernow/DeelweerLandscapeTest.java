/*
 * In landscape, chooses Utrecht as the place and sets windschakelaar to 3, starts the app and
 * waits until the Hier nu page has written deelweer, then checks the shape of the text with a
 * pattern.
 */
package com.callafen.weathernow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The share text that the landscape Hier nu page writes to the private file "deelweer". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DeelweerLandscapeTest {

    @Test
    public void deelTekstInGradenCelsiusEnMeterPerSecondeVoorDeRichting() throws Exception {
        AppTestHulp.gekozenPlaats("52.09", "5.12", "Utrecht");
        // The assertion below expects the wind in m/s with this setting.
        AppTestHulp.prefs().edit().putString("windschakelaar", "3").commit();
        File deelweer = new File(RuntimeEnvironment.getApplication().getFilesDir(), "deelweer");
        // The file must not exist beforehand, so its appearance proves it was written during this
        // run.
        assertFalse(deelweer.exists());
        AppTestHulp.start();
        AppTestHulp.wacht(deelweer::exists);

        String tekst = new String(Files.readAllBytes(deelweer.toPath()), "UTF-8");
        // The values from the feed are matched loosely with \S+ and .+, but the wind direction
        // must be one of twelve Dutch names.
        assertTrue(tekst, tekst.matches("Het is \\S+ °C, Voelt als \\S+ °C, .+ in Utrecht, "
                + "wind: \\d+ m/s (Noord|NNO|NO|Oost|ZO|ZZO|Zuid|ZZW|ZW|West|NW|NNW), luchtvochtigheid .+"));
    }
}
