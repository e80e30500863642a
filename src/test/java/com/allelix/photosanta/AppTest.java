/*
 * Checks two things under Robolectric. First, the activity the package manager resolves for the
 * launcher intent is Splash, and its start button hands over to ElegirCategoria. Second, every int
 * field in both R classes matches the id the resources report for that name.
 */
package com.allelix.photosanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void arrancaDesdeElLanzadorYStartLlevaAElegirCategoria() throws Exception {
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.allelix.photosanta");
        // get(0) takes the first match, so the test throws here if no activity answers the
        // launcher intent.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lanzador, 0).get(0);
        Activity splash = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), lanzador).setup().get();
        assertTrue(splash instanceof Splash);

        Abrir.click(splash.findViewById(R.id.start));
        assertEquals(ElegirCategoria.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Every id that the hand-written R classes give to a resource that ships is the one it has. */
    @Test
    public void losIdsDeLosRSonLosDeLosRecursos() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int comprobados = 0;
        for (Class<?> r : new Class<?>[]{R.class, com.talrerel.fotos.viewport.R.class}) {
            for (Class<?> tipo : r.getDeclaredClasses()) {
                for (Field f : tipo.getDeclaredFields()) {
                    // The nested class's simple name serves as the resource type, so a field f in
                    // class drawable is looked up as drawable/f.
                    int id = res.getIdentifier(f.getName(), tipo.getSimpleName(), "com.allelix.photosanta");
                    // Zero means no resource by that name ships, so such fields are skipped rather
                    // than failed.
                    if (id == 0) continue;
                    assertEquals(tipo.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                    comprobados++;
                }
            }
        }
        // Keeps the test from passing with nothing checked, for example if every lookup returned
        // 0.
        assertTrue(comprobados > 500);
    }
}
