/*
 * Runs one Robolectric test from a plain main method, so the app can be started from the command
 * line and its first screen saved as an image. Pantalla resolves the launcher activity, builds it
 * through setup and drains the main looper. It then draws the window's decor view into a bitmap
 * and writes that bitmap as a PNG.
 */
package com.allelix.photosanta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android does, with the launcher activity its manifest names,
 * and writes what the screen then shows to target/pantalla.png. Run: mvn -q test-compile exec:exec@start
 */
public class Arrancar {

    public static void main(String[] args) {
        // The process exits with 0 only when the Pantalla test passes, so a calling build step can
        // tell success from failure.
        System.exit(JUnitCore.runClasses(Pantalla.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Pantalla {
        @Test
        public void arrancar() throws Exception {
            Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lanzador, 0).get(0);
            Class<? extends Activity> clase = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(clase, lanzador).setup().get();
            // Runs posted work such as layout callbacks before capture, so the drawn view has its
            // final size.
            shadowOf(Looper.getMainLooper()).idle();

            View pantalla = a.getWindow().getDecorView();
            // Bitmap.createBitmap throws on a zero width or height, so this needs the decor view
            // laid out.
            Bitmap bmp = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(bmp));
            // The path is relative to the working directory, and the target folder must already
            // exist.
            try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + clase.getSimpleName() + ": target/pantalla.png");
        }
    }
}
