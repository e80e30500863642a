/*
 * Exercises In_UtilidadesGenerales helpers on views built by hand inside a bare Activity: aspect
 * fitting, fractional positioning, a two-state slider bar, and the colour and element lists. Each
 * test adds views to raiz through poner and calls the helpers. It then drains the main looper so
 * their posted work finishes, and checks sizes, positions and the strings that listeners appended
 * to oidos.
 */
package com.allelix.photosanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilidadesTest {
    private Activity a;
    private FrameLayout raiz;
    /**
     * Listener callbacks append strings here, so a test can compare both what was reported and in
     * what order.
     */
    private final List<String> oidos = new ArrayList<>();

    @Before
    public void abrir() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        raiz = new FrameLayout(a);
        a.setContentView(raiz);
    }

    private <V extends View> V poner(V v, ViewGroup padre, int w, int h) {
        // Some helpers take the view's id rather than the view, so each view gets a fresh unique
        // id.
        v.setId(View.generateViewId());
        padre.addView(v, new FrameLayout.LayoutParams(w, h));
        return v;
    }

    private static void tocar(View v, int accion, float x) {
        // A single pointer at the given x and y = 5, with down time and event time the same.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), accion, x, 5, 0));
    }

    private static ViewGroup item(RecyclerView rv, int i) {
        return (ViewGroup) Abrir.item(rv, i);
    }

    @Test
    public void ajustarProporcionEncogeUnLadoYCentra() {
        View ancha = poner(new View(a), raiz, 200, 200), recurso = poner(new View(a), raiz, 200, 200), casi = poner(new View(a), raiz, 200, 200);
        LinearLayout ll = poner(new LinearLayout(a), raiz, 300, 300);
        View enLineal = new View(a);
        ll.addView(enLineal, new LinearLayout.LayoutParams(300, 300));
        LinearLayout vertical = poner(new LinearLayout(a), raiz, 200, 300);
        vertical.setOrientation(LinearLayout.VERTICAL);
        vertical.addView(new View(a), new LinearLayout.LayoutParams(200, 100));
        View debajo = new View(a);
        vertical.addView(debajo, new LinearLayout.LayoutParams(200, 200));
        In_UtilidadesGenerales.ajustarProporcion(debajo, 2f);
        In_UtilidadesGenerales.ajustarProporcion(ancha, 2f);
        In_UtilidadesGenerales.ajustarProporcion(recurso, R.drawable.mesa_base_marcos, a);
        In_UtilidadesGenerales.ajustarProporcion(casi, 1.005f);
        In_UtilidadesGenerales.ajustarProporcion(enLineal, 0.5f);
        Abrir.idle();
        // Worked case: ancha at 200x200 with ratio 2 becomes 200x100 and is centred at y = (200 -
        // 100) / 2 = 50.
        assertEquals(100, ancha.getHeight());
        assertEquals(50f, ancha.getY(), 0);
        // The drawable's shape narrows recurso to 152 and centres it at x = (200 - 152) / 2 = 24.
        assertEquals(152, recurso.getWidth());
        assertEquals(24f, recurso.getX(), 0);
        assertEquals(200, casi.getWidth());
        assertTrue(enLineal.getLayoutParams() instanceof LinearLayout.LayoutParams);
        // The helper keeps the LinearLayout params type, and a 0.5 ratio halves the 300 width to
        // 150.
        assertEquals(150, enLineal.getWidth());
        // Worked: debajo, at 200x200 with ratio 2, shrinks to 200 tall by 100 below a 100-tall
        // sibling, giving y = 100 + (200 - 100) / 2 = 150.
        assertEquals(150f, debajo.getY(), 0); // centred in its own space, below the first child
    }

    @Test
    public void posicionarPorAnchoUsaFraccionesDelPadre() {
        FrameLayout padre = poner(new FrameLayout(a), raiz, 800, 600);
        View hijo = poner(new View(a), padre, 10, 10);
        In_UtilidadesGenerales.posicionarElementoEnFrameLayoutPorAncho(a, padre, hijo, .25f, .5f, .5f, 2f);
        Abrir.idle();
        // Traced numbers for an 800x600 parent: x = 0.25 * 800 = 200, y = 0.5 * 600 = 300, width =
        // 0.5 * 800 = 400, and height = 400 / 2 = 200.
        assertEquals(200f, hijo.getX(), 0);
        assertEquals(300f, hijo.getY(), 0);
        assertEquals(400, hijo.getWidth());
        assertEquals(200, hijo.getHeight());
    }

    @Test
    public void laBarraDobleEstadoDaSuValorAlEmpezarYAlSoltar() {
        FrameLayout barra = poner(new FrameLayout(a), raiz, 400, 40), otra = poner(new FrameLayout(a), raiz, 400, 40);
        In_UtilidadesGenerales.cargarFuncionalidadBarraDobleEstado(a, barra, R.drawable.mesa_base, R.drawable.mesa_listo,
                R.drawable.mesa_edit_borrar, 0, 100, .25f, valor -> oidos.add("barra " + valor));
        In_UtilidadesGenerales.cargarFuncionalidadBarraDobleEstado(a, otra.getId(), R.drawable.mesa_base, R.drawable.mesa_listo,
                R.drawable.mesa_edit_borrar, 10, 20, .5f, valor -> oidos.add("otra " + valor));
        Abrir.idle();
        // Each bar reports its start value when loaded. For barra, 0..100 at 0.25 gives 25.0; for
        // otra, passed by id, 10..20 at 0.5 gives 15.0.
        assertTrue(oidos.contains("barra 25.0") && oidos.contains("otra 15.0"));
        View manejador = barra.getChildAt(2);
        assertEquals(40, manejador.getWidth());
        tocar(barra, MotionEvent.ACTION_DOWN, -1); // -1 would read as MATCH_PARENT
        // A touch left of the bar clamps the fill, child 1, to width 0.
        assertEquals(0, barra.getChildAt(1).getLayoutParams().width);
        tocar(barra, MotionEvent.ACTION_UP, 200);
        // Releasing at x = 200 in a 400-wide bar gives 50. The 40-wide handle centres on the touch
        // at 200 - 40 / 2 = 180.
        assertEquals(180f, manejador.getX(), 0);
        assertEquals("barra 50.0", oidos.get(oidos.size() - 1));
        // A release past the right edge clamps to the maximum, 100.
        tocar(barra, MotionEvent.ACTION_UP, 1000);
        assertEquals("barra 100.0", oidos.get(oidos.size() - 1));
    }

    @Test
    public void laListaDeColoresAvisaYMarcaElElegido() {
        RecyclerView rv = poner(new RecyclerView(a), raiz, 300, 40);
        String[] colores = {"#ff0000", "#00ff00", "#0000ff"};
        In_UtilidadesGenerales.cargarRecyclerColores(a, rv.getId(), R.drawable.mesa_base, R.drawable.mesa_listo, colores,
                (i, color) -> oidos.add(i + color));
        Abrir.idle();
        // The list reports its first colour, index 0, when loaded. The marked item has two
        // children and the others one, so clicking item 2 moves the mark from item 0 to item 2.
        assertEquals("0#ff0000", oidos.get(0));
        assertEquals(2, item(rv, 0).getChildCount());
        item(rv, 2).getChildAt(0).performClick();
        assertEquals("2#0000ff", oidos.get(1));
        assertEquals(1, item(rv, 0).getChildCount());
        assertEquals(2, item(rv, 2).getChildCount());
    }

    @Test
    public void lasListasDeElementosNumeranYSeparanLosPremium() {
        In_UtilidadesGenerales.RecyclerElementosListener rel = new In_UtilidadesGenerales.RecyclerElementosListener() {
            public void onElementSelected(int n) { oidos.add("libre " + n); }
            public void onPremiumElementSelected(int n) { oidos.add("premium " + n); }
        };
        RecyclerView color = poner(new RecyclerView(a), raiz, 300, 80), fondo = poner(new RecyclerView(a), raiz, 300, 80),
                desde = poner(new RecyclerView(a), raiz, 300, 80);
        boolean[] premium = {false, true};
        // Three overloads take a colour background, a drawable background, and a start number,
        // here 4. Items are numbered from 1, and premium flags apply by list position: index 1 is
        // flagged, so the second item is premium.
        In_UtilidadesGenerales.cargarRecyclerElementos(a, color.getId(), 3, "#ff0000", R.drawable.mesa_listo, "sticker_1_", 5, premium, 1f, rel);
        In_UtilidadesGenerales.cargarRecyclerElementos(a, fondo.getId(), 3, R.drawable.mesa_base_stickers, R.drawable.mesa_listo, "sticker_2_", 5, null, 1f, rel);
        In_UtilidadesGenerales.cargarRecyclerElementos(a, desde.getId(), 3, 4, R.drawable.mesa_base_stickers, R.drawable.mesa_listo, "sticker_3_", 5, premium, 1f, rel);
        Abrir.idle();

        ViewGroup primero = (ViewGroup) item(color, 0).getChildAt(0), segundo = (ViewGroup) item(color, 1).getChildAt(0);
        assertEquals(1, primero.getChildCount());
        assertTrue(Abrir.muestra((ImageView) primero.getChildAt(0), R.drawable.sticker_1_1));
        assertEquals(70, primero.getChildAt(0).getWidth());
        // The premium item carries one more child than a free item.
        assertEquals(2, segundo.getChildCount());
        primero.performClick();
        segundo.performClick();

        ViewGroup conFondo = (ViewGroup) item(fondo, 1).getChildAt(0);
        assertTrue(Abrir.muestra((ImageView) conFondo.getChildAt(0), R.drawable.mesa_base_stickers));
        assertTrue(Abrir.muestra((ImageView) conFondo.getChildAt(1), R.drawable.sticker_2_2));
        conFondo.performClick();

        // The start-number list begins at sticker_3_4, so its second item reports as premium 5.
        ViewGroup cuarto = (ViewGroup) item(desde, 0).getChildAt(0);
        assertTrue(Abrir.muestra((ImageView) cuarto.getChildAt(1), R.drawable.sticker_3_4));
        cuarto.performClick();
        item(desde, 1).getChildAt(0).performClick();
        // Matches the click order: colour list items 1 and 2, background list item 2 (null flags,
        // so free), then the start-number list's 4 and 5.
        assertEquals(List.of("libre 1", "premium 2", "libre 2", "libre 4", "premium 5"), oidos);
    }
}
