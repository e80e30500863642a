/*
 * Robolectric tests that put one In_DrawViewPort into a freshly set-up activity, where it fills a
 * FrameLayout, and drive it with synthetic touches sent straight to the view and with direct calls
 * to its methods. Results are read back by rendering the view into a bitmap and testing single
 * pixels, or from the lists and buttons under root_fullscreen, where the text form lives. abrir
 * rebuilds the activity and the view before each test. idle is called after any step whose effect
 * is posted to the main looper, so that layout and queued work are done before the next check.
 */
package com.talrerel.fotos.viewport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewport's painting, undo, text form and letterboxing, on a real activity. */
@RunWith(RobolectricTestRunner.class)
public class DrawViewportTest {

    AppCompatActivity act;
    FrameLayout raiz;
    In_DrawViewPort idvp;

    @Before
    public void abrir() {
        // setup() takes the activity through create, start and resume, so views attached to it are
        // measured and laid out once the looper is idled.
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        raiz = new FrameLayout(act);
        act.setContentView(raiz);
        idvp = new In_DrawViewPort(act);
        // With no layout params FrameLayout gives the child MATCH_PARENT both ways, so idvp takes
        // the whole content area; foto() needs that nonzero size.
        raiz.addView(idvp);
        idle();
    }

    /**
     * Robolectric leaves tasks queued on the main looper until this runs them, so layout passes
     * and posted work take effect only here.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void clic(int id) {
        idvp.root_fullscreen.findViewById(id).performClick();
        idle();
    }

    static void tocar(View v, int accion, float x, float y) {
        // Down and event time are both 0, and x and y are in v's own coordinates, since the event
        // goes to v directly and not through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
    }

    /**
     * Ten evenly spaced moves lie between the down and the up: trazo(20, 30, 200, 30) moves
     * through x = 38, 56, … 200 and lifts at 200.
     */
    void trazo(float x1, float y1, float x2, float y2) {
        tocar(idvp, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) tocar(idvp, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        tocar(idvp, MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * Bitmap.createBitmap throws if layout has not yet given the view a width and a height.
     */
    Bitmap foto() {
        Bitmap b = Bitmap.createBitmap(idvp.getWidth(), idvp.getHeight(), Bitmap.Config.ARGB_8888);
        idvp.draw(new Canvas(b));
        return b;
    }

    /**
     * Each stroke runs at its own y, so the pixel checks at x = 150 can tell them apart: a point
     * just inside a stroke's half width expects its colour, and one just outside expects the green
     * background.
     */
    @Test
    public void pintar() {
        Bitmap verde = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        verde.eraseColor(Color.GREEN);
        // The checks expect green wherever no stroke lies, far beyond 2 pixels, so the background
        // is drawn stretched over the whole view.
        idvp.setFondo(verde);
        idvp.setColor("#ff0000"); idle();
        trazo(20, 30, 200, 30); // ancho 10
        idvp.setColor(Color.BLUE);
        // Stroke width follows the size: 30 gives blue at y = 92, 12 below the line.
        idvp.setTamanyoTrazo(30f);
        trazo(20, 80, 200, 80);

        // Barra de 300: el manejador va a 300/5=60 y el tamaño a 60/2+1=31; al soltar en 40, 40/2+1=21
        FrameLayout barra = new FrameLayout(act);
        View manejador = new View(act);
        barra.addView(manejador, new FrameLayout.LayoutParams(20, 20));
        raiz.addView(barra, new FrameLayout.LayoutParams(300, 20));
        idvp.posicionarManejador(barra, manejador, 2); // tamaño 30: (30-1)*2
        assertEquals(58f, manejador.getX(), 0);
        // After idle the handle sits where the bar's own setup puts it, replacing the 58 set just
        // above.
        idvp.cargarFuncionalidadBarraTamanyo(barra, manejador, 2); idle();
        assertEquals(60f, manejador.getX(), 0);
        // This stroke has size 31: y = 154 lies inside its half width of 15.5 around y = 140, and
        // y = 157 lies outside it.
        trazo(20, 140, 200, 140);
        tocar(barra, MotionEvent.ACTION_DOWN, 500, 5);
        // A down at x = 500, beyond the 300-wide bar, leaves the handle at 280, the bar width less
        // the 20-wide handle.
        assertEquals(280f, manejador.getX(), 0);
        tocar(barra, MotionEvent.ACTION_UP, 40, 5);
        // On release the handle's left edge goes to the touch x itself, and the next stroke has a
        // half width of 10.5 around y = 200: blue at 209, green at 212.
        assertEquals(40f, manejador.getX(), 0);
        trazo(20, 200, 200, 200);

        idvp.eraseMode();
        // This stroke crosses the strokes at y = 30 and y = 200; the checks there expect alpha 0,
        // so the rendered pixel loses the green background as well as the paint.
        trazo(100, 10, 100, 220);
        idvp.setColorMagico();
        // The checks expect opaque colours that differ between x = 30 and x = 290 and aren't the
        // blue set earlier, so setColorMagico ends erase mode and varies the colour along the
        // stroke.
        trazo(20, 300, 300, 300);
        // Pintar se desactiva: el arrastre pasa por la capa de abajo sin dejar trazo
        idvp.activarModoMover();
        trazo(20, 360, 300, 360);

        Bitmap b = foto();
        assertEquals(Color.GREEN, b.getPixel(150, 360));
        // The width-10 stroke at y = 30 covers 25 to 35, so y = 33 is red and y = 38 is already
        // green.
        assertEquals(Color.RED, b.getPixel(150, 33));
        assertEquals(Color.GREEN, b.getPixel(150, 38));
        assertEquals(Color.BLUE, b.getPixel(150, 92));
        assertEquals(Color.BLUE, b.getPixel(150, 154));
        assertEquals(Color.GREEN, b.getPixel(150, 157));
        assertEquals(Color.BLUE, b.getPixel(150, 209));
        assertEquals(Color.GREEN, b.getPixel(150, 212));
        assertEquals(0, Color.alpha(b.getPixel(100, 30)));
        assertEquals(0, Color.alpha(b.getPixel(100, 200)));
        int inicio = b.getPixel(30, 300), fin = b.getPixel(290, 300);
        assertNotEquals(inicio, fin);
        for (int c : new int[]{inicio, fin}) {
            assertEquals(255, Color.alpha(c));
            assertNotEquals(Color.BLUE, c);
        }
    }

    /**
     * Undos run in turn: the whole magic stroke, then the red stroke, then one layer together with
     * the empty drawing view.
     */
    @Test
    public void deshacer() {
        // A new ARGB_8888 bitmap is fully transparent, so the layers add nothing visible and a
        // pixel reads 0 wherever no stroke remains.
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        idvp.addLayer(bmp);
        // Two layers are added, so the third undo can be seen to take only the upper one.
        idvp.addLayer(bmp);
        idvp.setColor(Color.RED); idle();
        trazo(20, 30, 200, 30);
        idvp.setColorMagico();
        trazo(20, 80, 200, 80);
        // This first child of idvp holds the ViewPort and the drawing view; its child count shows
        // what undo removed.
        ViewGroup contenedor = (ViewGroup) idvp.getChildAt(0);

        idvp.deshacer(); // el trazo mágico entero, no solo su último tramo
        Bitmap b = foto();
        assertEquals(Color.RED, b.getPixel(100, 30));
        assertEquals(0, b.getPixel(30, 80));
        assertEquals(0, b.getPixel(190, 80));
        idvp.deshacer();
        assertEquals(0, foto().getPixel(100, 30));
        assertEquals(2, contenedor.getChildCount());
        idvp.deshacer(); // el DrawView vacío y la capa superior del ViewPort
        assertEquals(1, contenedor.getChildCount());
        assertEquals(1, ((ViewPort) contenedor.getChildAt(0)).getNumLayers());
    }

    int drawable(String nombre) {
        // Looks up a drawable's resource id by name in the app's package, to compare it with the
        // id that an ImageView's drawable was loaded from.
        return act.getResources().getIdentifier(nombre, "drawable", act.getPackageName());
    }

    int imagen(int id) {
        return shadowOf(((ImageView) idvp.root_fullscreen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Covers the font and colour lists, the popup that opens with the form, and the alignment
     * buttons.
     */
    @Test
    public void formularioTexto() {
        RecyclerView fuentes = idvp.root_fullscreen.findViewById(R.id.rv_fuentes);
        RecyclerView colores = idvp.root_fullscreen.findViewById(R.id.rv_colores);
        int delSistema = fuentes.getAdapter().getItemCount();
        assertTrue(delSistema > 0);
        Typeface anyadida = idvp.texto_add_fuente(com.allelix.photosanta.R.font.fuente1);
        assertEquals(delSistema + 1, fuentes.getAdapter().getItemCount());
        assertEquals(Config.COLECCION_COLORES.length, colores.getAdapter().getItemCount());

        idvp.texto_mostrarOcultar(); idle();
        assertTrue(idvp.texto_isVisible());
        // The most recent PopupWindow the application showed; it opens and closes along with the
        // form.
        PopupWindow vigia = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(vigia.isShowing());
        // Sin teclado el formulario ocupa toda la ventana
        assertEquals(act.getWindow().getDecorView().getHeight(), idvp.root_fullscreen.getChildAt(0).getLayoutParams().height);

        // Position 0 gives the added font, so an added font goes ahead of the system ones in the
        // list.
        fuentes.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(anyadida, idvp.input.getTypeface());
        colores.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Color.parseColor(Config.COLECCION_COLORES[3]), idvp.input.getCurrentTextColor());

        // Each alignment click turns its own icon on and turns the previously chosen icon off.
        clic(R.id.alineamiento_izq);
        assertEquals(View.TEXT_ALIGNMENT_TEXT_START, idvp.input.getTextAlignment());
        assertEquals(drawable("mesa_alinear_izquierda_on"), imagen(R.id.alineamiento_izq));
        assertEquals(drawable("mesa_alinear_centro_off"), imagen(R.id.alineamiento_centrado));
        clic(R.id.alineamiento_der);
        assertEquals(View.TEXT_ALIGNMENT_TEXT_END, idvp.input.getTextAlignment());
        assertEquals(drawable("mesa_alinear_izquierda_off"), imagen(R.id.alineamiento_izq));
        assertEquals(drawable("mesa_alinear_derecha_on"), imagen(R.id.alineamiento_der));
        clic(R.id.alineamiento_centrado);
        assertEquals(View.TEXT_ALIGNMENT_CENTER, idvp.input.getTextAlignment());
        assertEquals(drawable("mesa_alinear_derecha_off"), imagen(R.id.alineamiento_der));
        assertEquals(drawable("mesa_alinear_centro_on"), imagen(R.id.alineamiento_centrado));

        // Closing the keyboard also hides the form and dismisses the popup; showing the form again
        // reopens both.
        clic(R.id.cerrar_teclado);
        assertFalse(idvp.texto_isVisible());
        assertFalse(vigia.isShowing());
        idvp.texto_mostrarOcultar(); idle();
        assertTrue(idvp.texto_isVisible());
        assertTrue(vigia.isShowing());
        idvp.texto_ocultarTexto();
        assertFalse(idvp.texto_isVisible());
    }

    /**
     * Fits a 1:1 child into a wide and a tall parent: hijo1 becomes a 200 square centred at x =
     * (300 − 200) / 2 = 50, and hijo2 a 200 square at y = (400 − 200) / 2 = 100.
     */
    @Test
    public void ajustarAProporcion() {
        FrameLayout ancho = new FrameLayout(act), hijo1 = new FrameLayout(act);
        FrameLayout alto = new FrameLayout(act), hijo2 = new FrameLayout(act);
        ancho.addView(hijo1);
        alto.addView(hijo2);
        raiz.addView(ancho, new FrameLayout.LayoutParams(300, 200));
        raiz.addView(alto, new FrameLayout.LayoutParams(200, 400));
        In_DrawViewPort.ajustarFrameLayoutAProporcion(ancho, hijo1, 1f);
        In_DrawViewPort.ajustarFrameLayoutAProporcion(alto, hijo2, 1f);
        idle(); idle();
        assertEquals(200, hijo1.getWidth());
        assertEquals(200, hijo1.getHeight());
        assertEquals(50f, hijo1.getX(), 0);
        assertEquals(200, hijo2.getWidth());
        assertEquals(200, hijo2.getHeight());
        assertEquals(100f, hijo2.getY(), 0);
    }
}
