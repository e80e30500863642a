/*
 * Opens Editor with a category extra and checks the category tabs, the frame list, the order in
 * which back presses close overlays, and the frame area's layout. resaltada finds tab n's icon,
 * base and "on" drawable by name. It asserts that the icon and base highlight together and returns
 * whether tab n is on. Every test starts Editor through Abrir.editor, so both viewports already
 * exist when the checks run.
 */
package com.allelix.photosanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.fotos.viewport.In_DrawViewPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private static boolean resaltada(Editor e, int n) {
        // Tab numbers are 1-based while "cat" is 0-based, so editor(3) highlights tab 4.
        int icono = e.getResources().getIdentifier("icono_cat_" + n, "id", e.getPackageName());
        int on = e.getResources().getIdentifier("mesa_icon" + n + "_on", "drawable", e.getPackageName());
        int base = e.getResources().getIdentifier("base_cat_" + n, "id", e.getPackageName());
        boolean iconoOn = Abrir.muestra((ImageView) e.findViewById(icono), on);
        // A tab whose icon and base disagree fails right here, so callers only need the returned
        // value.
        assertEquals(iconoOn, Abrir.muestra((ImageView) e.findViewById(base), R.drawable.mesa_base_free_on));
        return iconoOn;
    }

    @Test
    public void lasPestanyasCambianLaListaYUnMarcoSeMuestra() {
        Editor e = Abrir.editor(3);
        RecyclerView rv = e.findViewById(R.id.rv);
        assertEquals(VariablesGlobales.NUM_ELEMENTOS_CATEGORIA[3], rv.getAdapter().getItemCount());
        assertTrue(resaltada(e, 4));

        Abrir.click(e.findViewById(R.id.cat1));
        assertEquals(101, rv.getAdapter().getItemCount());
        // After clicking cat1, exactly one tab is on: n == 1 is true and every other tab is off.
        for (int n = 1; n <= 7; n++) assertEquals(n == 1, resaltada(e, n));
        // The tab that was on before drops back to its plain icon.
        assertTrue(Abrir.muestra((ImageView) e.findViewById(R.id.icono_cat_4), R.drawable.mesa_icon4));

        // Inside each frame item, child 0 is the base picture and child 1 the thumbnail. Clicking
        // thumbnail 2 puts marco_2 in the frame view.
        ViewGroup item = (ViewGroup) ((ViewGroup) Abrir.item(rv, 1)).getChildAt(0);
        assertTrue(Abrir.muestra((ImageView) item.getChildAt(0), R.drawable.mesa_base_marcos));
        assertTrue(Abrir.muestra((ImageView) item.getChildAt(1), R.drawable.mini_marco_2));
        Abrir.click(item.getChildAt(1));
        assertTrue(Abrir.muestra((ImageView) e.findViewById(R.id.marco), R.drawable.marco_2));
    }

    @Test
    public void salirYAtrasCierranEnSuOrden() {
        Editor e = Abrir.editor(0);
        View salir = e.findViewById(R.id.popup_salir), camara = e.findViewById(R.id.popup_camara), guardar = e.findViewById(R.id.popup_guardar);
        Abrir.click(e.findViewById(R.id.volver));
        assertEquals(View.VISIBLE, salir.getVisibility());
        Abrir.click(e.findViewById(R.id.salir_no));
        assertEquals(View.GONE, salir.getVisibility());

        // With nothing open, back shows the exit popup, just as volver does.
        e.onBackPressed();
        assertEquals(View.VISIBLE, salir.getVisibility());
        Abrir.click(e.findViewById(R.id.imagen));
        Abrir.click(e.findViewById(R.id.guardar));
        // Each back press closes one overlay, the camera popup first. The next two presses close
        // the save and exit popups, and none of them finishes the activity.
        e.onBackPressed();
        assertEquals(View.GONE, camara.getVisibility());
        assertEquals(View.VISIBLE, guardar.getVisibility());
        e.onBackPressed();
        e.onBackPressed();
        assertEquals(View.GONE, guardar.getVisibility());
        assertEquals(View.GONE, salir.getVisibility());
        assertFalse(e.isFinishing());

        Abrir.click(e.findViewById(R.id.volver));
        Abrir.click(e.findViewById(R.id.salir_si));
        assertEquals(ElegirCategoria.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        assertTrue(e.isFinishing());
    }

    @Test
    public void elMarcoTomaSuProporcionYLosVisoresSeCreanUnaVez() {
        Editor e = Abrir.editor(0);
        FrameLayout centrado = e.findViewById(R.id.contenedor_centrado);
        // The centred container takes the frame's width-to-height ratio, within a 0.01 tolerance.
        assertEquals(0.76365024f, centrado.getWidth() / (float) centrado.getHeight(), 0.01f);
        // A second layout pass must not add the viewports again, so each container still holds one
        // child.
        centrado.requestLayout();
        Abrir.idle();
        FrameLayout foto = e.findViewById(R.id.contenedor_foto), stickers = e.findViewById(R.id.contenedor_stickers);
        assertEquals(1, foto.getChildCount());
        assertEquals(1, stickers.getChildCount());
        // The stickers viewport reports 14 more fonts than the photo viewport.
        assertEquals(14, ((In_DrawViewPort) stickers.getChildAt(0)).getNumFuentes() - ((In_DrawViewPort) foto.getChildAt(0)).getNumFuentes());
    }
}
