/*
 * Sets a device position, starts MainActivity and waits until the place name is filled. It then
 * prints the action bar title and every visible, non-empty text in the view tree. Last, it draws
 * the decor view into a bitmap and saves it as a PNG; the NATIVE graphics mode lets draw render
 * real pixels.
 */
package com.callafen.weathernow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host, Robolectric, on a device in Utrecht with the
 * location permission given. Prints the texts on screen and writes target/start.png. No test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppTestHulp.positie(52.09, 5.12);
        MainActivity activity = AppTestHulp.start();
        TextView plaats = activity.findViewById(R.id.plaatsnaam);
        AppTestHulp.wacht(() -> plaats.getText().length() > 0); // the live feed has arrived
        View scherm = activity.getWindow().getDecorView();
        System.out.println("Titel: " + activity.getSupportActionBar().getTitle());
        drukTeksten(scherm);

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap beeld = Bitmap.createBitmap(scherm.getWidth(), scherm.getHeight(), Bitmap.Config.ARGB_8888);
        scherm.draw(new Canvas(beeld));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream uit = new FileOutputStream("target/start.png")) {
            beeld.compress(Bitmap.CompressFormat.PNG, 100, uit);
        }
        System.out.println("Schermafdruk: target/start.png");
    }

    private void drukTeksten(View view) {
        // isShown also checks the ancestors, so a hidden subtree is skipped as a whole.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) drukTeksten(((ViewGroup) view).getChildAt(i));
        }
    }
}
