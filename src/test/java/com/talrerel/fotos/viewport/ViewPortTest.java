/*
 * Robolectric tests that open the real Editor and work the In_DrawViewPort holding stickers and
 * text (st) and the one holding the photo (foto) as a finger would. toque turns a point in a
 * view's own coordinates into window coordinates and hands the event to the Editor's window, so it
 * reaches whichever view is on top. Each event comes 100 ms after the previous one, and Abrir.idle
 * runs the queued work after it. Layer positions are read by mapping bitmap points through each
 * layer's matrix, and the selection's buttons and frame are checked against them. The two tests
 * that change static state restore it in a finally block.
 */
package com.talrerel.fotos.viewport;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allelix.photosanta.Abrir;
import com.allelix.photosanta.Editor;
import com.allelix.photosanta.In_InappManager;
import com.allelix.photosanta.R.id;
import com.allelix.photosanta.VariablesGlobales;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import store.billing.BillingService;

/**
 * Sticker, photo and text layers: adding, selecting, moving, turning, flipping and deleting them,
 * run through the real Editor as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPortTest {
    private Editor ed;
    private In_DrawViewPort st, foto;
    /**
     * Every toque adds 100 ms, and abajo keeps the time of the latest down, which each event of
     * that gesture carries as its down time.
     */
    private long t = SystemClock.uptimeMillis(), abajo;

    @Before
    public void abrir() {
        ed = Abrir.editor(1);
        st = (In_DrawViewPort) ((ViewGroup) ed.findViewById(id.contenedor_stickers)).getChildAt(0);
        foto = (In_DrawViewPort) ((ViewGroup) ed.findViewById(id.contenedor_foto)).getChildAt(0);
    }

    private View app(int id) { return ed.findViewById(id); }

    // Un dedo en (x, y) de la vista v, entregado a la ventana del Editor
    private boolean toque(View v, int accion, float x, float y) {
        // The view's offset in the window, added to x and y so that callers give points in the
        // view's own coordinates.
        int[] p = new int[2]; v.getLocationInWindow(p);
        t += 100; if (accion == ACTION_DOWN) abajo = t;
        MotionEvent e = MotionEvent.obtain(abajo, t, accion, p[0] + x, p[1] + y, 0);
        // The event goes to the Editor rather than to v, so it passes through the view tree and
        // may land on a view above or below v.
        boolean r = ed.dispatchTouchEvent(e);
        e.recycle(); Abrir.idle();
        // True when some view took the event; a false for a down means nothing in the window
        // accepted it.
        return r;
    }
    private void dobleTap(View v, float[] c) {
        for (int i = 0; i < 2; i++) { toque(v, ACTION_DOWN, c[0], c[1]); toque(v, ACTION_UP, c[0], c[1]); }
    }
    private void arrastrar(View v, float[] c, float dx, float dy) {
        // There is only one move, so the layer jumps straight to the end point.
        toque(v, ACTION_DOWN, c[0], c[1]); toque(v, ACTION_MOVE, c[0] + dx, c[1] + dy); toque(v, ACTION_UP, c[0] + dx, c[1] + dy);
    }
    private Layer sticker() {
        // The first entry of the rv list; clicking its second child adds a sticker to st as its
        // top layer.
        ViewGroup item = (ViewGroup) ((ViewGroup) ((ViewGroup) app(id.rv)).getChildAt(0)).getChildAt(0);
        Abrir.click(item.getChildAt(1));
        return ultima(st);
    }
    private static Layer ultima(In_DrawViewPort d) { ViewPort vp = d.getUpperViewPort(); return vp.getLayerAt(vp.getNumLayers() - 1); }
    private static float[] punto(Layer l, float x, float y) { float[] p = {x, y}; l.matrix.mapPoints(p); return p; }
    private static float[] centro(Layer l) { return punto(l, l.bitmap.getWidth() / 2f, l.bitmap.getHeight() / 2f); }
    /**
     * getX and getY include translation, so this is where the view is actually drawn, which is
     * what the button checks need.
     */
    private static float[] centro(View b) { return new float[]{b.getX() + b.getWidth() / 2f, b.getY() + b.getHeight() / 2f}; }
    // Cada botón centrado en su esquina de la capa, y el cuadro, girado con ella, sobre las cuatro
    private void enSuSitio(Layer l) {
        // Corners come in the order top-left, top-right, bottom-right, bottom-left, matching
        // cerrar, ok, rotar and flip; m is half the frame's line width, so the frame's corners are
        // taken on the middle of its line.
        float w = l.bitmap.getWidth(), h = l.bitmap.getHeight(), m = Config.TAM_LINEA_SELECCIONADA / 2f;
        View q = st.cuadro_seleccion;
        View[] b = {st.cerrar, st.ok, st.rotar, st.flip};
        float[] e = {0, 0, w, 0, w, h, 0, h}, cq = {m, m, q.getWidth() - m, m, q.getWidth() - m, q.getHeight() - m, m, q.getHeight() - m};
        // View.getMatrix carries the frame's rotation and scale but not its left and top, which
        // are added afterwards.
        l.matrix.mapPoints(e); q.getMatrix().mapPoints(cq);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, b[i].getVisibility());
            assertArrayEquals(new float[]{e[2 * i], e[2 * i + 1]}, centro(b[i]), 1);
            assertArrayEquals(new float[]{e[2 * i], e[2 * i + 1]}, new float[]{q.getLeft() + cq[2 * i], q.getTop() + cq[2 * i + 1]}, 2);
        }
    }
    private View form(int id) { return st.root_fullscreen.findViewById(id); }
    private LayerTexto escribir(String texto) {
        Abrir.click(app(id.texto));
        st.input.setText(texto);
        Abrir.click(form(R.id.aceptarTexto));
        return (LayerTexto) ultima(st);
    }

    /**
     * For a view 400 wide the sticker would span 100 to 300: half the width, and with its x ends
     * summing to the width it is centred; the y ends are checked the same way.
     */
    @Test
    public void stickerDeLaListaSaleCentradoAMitadDeAncho() {
        Layer l = sticker();
        float[] a = punto(l, 0, 0), z = punto(l, l.bitmap.getWidth(), l.bitmap.getHeight());
        assertTrue(st.getWidth() > 0);
        assertEquals(st.getWidth() / 2f, z[0] - a[0], 1);
        assertEquals(st.getWidth(), a[0] + z[0], 2);
        assertEquals(st.getHeight(), a[1] + z[1], 2);
    }

    @Test
    public void dobleTapSeleccionaYLosBotonesArrastranGiranVolteanCierranYAceptan() {
        // While this static flag is on, flip belongs to the selection and enSuSitio expects it
        // visible; finally turns it off for later tests.
        Config.VOLTEAR_ACTIVO = true;
        try {
            botonesDeSeleccion();
        } finally {
            Config.VOLTEAR_ACTIVO = false;
        }
    }
    private void botonesDeSeleccion() {
        Layer l = sticker();
        float[] c = centro(l);
        dobleTap(st, c);
        assertSame(l, st.layerseleccionada);
        enSuSitio(l);

        arrastrar(st, c, -30, -20);
        assertArrayEquals(new float[]{c[0] - 30, c[1] - 20}, centro(l), 0.5f);
        enSuSitio(l);

        // El asa rotar, llevada a 90 grados y a 1,5 veces la distancia del centro, gira y escala igual
        c = centro(l); float[] r = centro(st.rotar), v = {1, 0};
        // v is the image of the bitmap's x axis before the turn. The finger goes from the rotar
        // button at c + (dx, dy) to c + 1.5·(−dy, dx), a quarter turn about c at 1.5 times the
        // distance, so the axis must become 1.5·(−v[1], v[0]): (1, 0) becomes (0, 1.5).
        l.matrix.mapVectors(v);
        float dx = r[0] - c[0], dy = r[1] - c[1];
        toque(st, ACTION_DOWN, r[0], r[1]); toque(st, ACTION_MOVE, c[0] - 1.5f * dy, c[1] + 1.5f * dx); toque(st, ACTION_UP, c[0] - 1.5f * dy, c[1] + 1.5f * dx);
        float[] w = {1, 0}; l.matrix.mapVectors(w);
        assertArrayEquals(new float[]{-1.5f * v[1], 1.5f * v[0]}, w, 0.1f * v[0]);
        assertArrayEquals(c, centro(l), 1);
        enSuSitio(l);
        Bitmap antes = l.bitmap;
        Abrir.click(st.flip);
        // Flipping gives the layer a new bitmap object rather than changing the old one.
        assertNotSame(antes, l.bitmap);

        // A down on ok alone is enough to drop the selection.
        toque(st, ACTION_DOWN, centro(st.ok)[0], centro(st.ok)[1]);
        assertEquals(View.GONE, st.cuadro_seleccion.getVisibility());
        dobleTap(st, centro(l));
        assertEquals(View.VISIBLE, st.cerrar.getVisibility());
        Abrir.click(st.cerrar);
        assertEquals(0, l.vp_parent.getNumLayers());
        assertEquals(View.GONE, st.cuadro_seleccion.getVisibility());
    }

    /**
     * Without the full purchase, voltear and borrar open the store popup and change nothing; once
     * it is owned, voltear mirrors the text and borrar removes the layers without the popup.
     */
    @Test
    public void voltearYBorrarPidenLaVersionCompleta() {
        String full = VariablesGlobales.COMPRA_FULL;
        Layer s = sticker();
        LayerTexto l = escribir("Hola");
        View tienda = app(id.popup_tienda);
        // A double tap on a text layer also opens the text form, which is closed before the app's
        // buttons are used.
        dobleTap(st, centro(l));
        Abrir.click(form(R.id.cerrar_teclado));
        Bitmap antes = l.bitmap;
        Abrir.click(app(id.voltear));
        assertEquals(View.VISIBLE, tienda.getVisibility());
        Abrir.click(app(id.cerrar_popup_tienda));
        Abrir.click(app(id.borrar));
        assertEquals(View.VISIBLE, tienda.getVisibility());
        Abrir.click(app(id.cerrar_popup_tienda));
        assertSame(antes, l.bitmap);
        assertEquals(2, s.vp_parent.getNumLayers());

        // BillingService keeps owned products in a static list and posts them to the listener on
        // the next connect, so the idle below is needed; finally removes the product so later
        // tests start unpaid.
        BillingService.setOwnedForTest(full, true);
        try {
            In_InappManager.inicializar(ed, new String[]{full}, new String[0]);
            Abrir.idle();
            Abrir.click(app(id.voltear));
            int an = antes.getWidth();
            assertFalse(antes.sameAs(l.bitmap));
            // Every third pixel is checked: column x of the new bitmap must equal column width − 1
            // − x of the old one, a left-right mirror.
            for (int x = 0; x < an; x += 3) for (int y = 0; y < antes.getHeight(); y += 3)
                assertEquals(antes.getPixel(an - 1 - x, y), l.bitmap.getPixel(x, y));
            Abrir.click(app(id.borrar));
            assertEquals(View.GONE, tienda.getVisibility());
            // The sticker's ViewPort, which also held the text, is detached from the view tree,
            // and no text info is left.
            assertNull(s.vp_parent.getParent());
            assertTrue(st.getInfoLayersTexto().isEmpty());
        } finally {
            BillingService.setOwnedForTest(full, false);
        }
    }

    private Layer cargarFoto(File f) {
        // The gallery button starts an activity for a result; the shadow returns its intent with
        // RESULT_OK and the file's Uri, as a picker would, and the idle lets the Editor load the
        // file.
        Abrir.click(app(id.galeria));
        ShadowActivity sa = shadowOf(ed);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Abrir.idle();
        return ultima(foto);
    }

    @Test
    public void laFotoCubreElMarcoSeArrastraPorDebajoDeLosStickersYQuedaBloqueada() throws Exception {
        File f = new File(ed.getCacheDir(), "foto.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888); b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Layer p = cargarFoto(f);
        View marco = app(id.marco);
        assertEquals(marco.getWidth(), foto.getWidth());
        assertEquals(marco.getHeight(), foto.getHeight());
        // The photo covers the frame and is centred in it: its corners reach every edge to within
        // half a pixel, and opposite ends add up to the view size. A 200 × 100 photo in a 300 ×
        // 300 frame would span −150 to 450 across.
        float[] a = punto(p, 0, 0), z = punto(p, 200, 100);
        assertTrue(a[0] <= 0.5f && a[1] <= 0.5f && z[0] >= foto.getWidth() - 0.5f && z[1] >= foto.getHeight() - 0.5f);
        assertEquals(foto.getWidth(), a[0] + z[0], 1);
        assertEquals(foto.getHeight(), a[1] + z[1], 1);

        Layer s = sticker();
        float[] sc = centro(s);
        // (5, 5) lies outside the centred sticker, so the drag falls through st to the photo
        // below, which moves by 10 both ways while the sticker stays put.
        arrastrar(st, new float[]{5, 5}, 10, 10);
        assertArrayEquals(new float[]{a[0] + 10, a[1] + 10}, punto(p, 0, 0), 0.5f);
        assertArrayEquals(sc, centro(s), 0.01f);

        cargarFoto(f);
        // After a second load, a trash and an undo, the photo ViewPort must hold p alone, flagged
        // undeleteable.
        foto.papelera();
        foto.deshacer();
        assertEquals(1, p.vp_parent.getNumLayers());
        assertSame(p, p.vp_parent.getLayerAt(0));
        assertTrue(p.undeleteable);
    }

    @Test
    public void elTextoDelFormularioSeAnyadeYAlEditarloSeReemplazaEnSuSitio() {
        Abrir.click(app(id.texto));
        // Accepting an empty text keeps the form open and adds no layer.
        Abrir.click(form(R.id.aceptarTexto));
        assertTrue(st.texto_isVisible());
        assertTrue(st.getInfoLayersTexto().isEmpty());
        st.input.setText("Hola");
        Abrir.click(form(R.id.aceptarTexto));
        assertFalse(st.texto_isVisible());
        LayerTexto l = (LayerTexto) ultima(st);
        assertEquals("Hola", l.texto);

        // The matrix is copied before editing; the replacing layer must end up with the same
        // values.
        Matrix m = new Matrix(l.matrix);
        dobleTap(st, centro(l));
        assertTrue(st.texto_isVisible());
        // A double tap on a text layer opens the form with its text instead of the selection
        // frame.
        assertEquals(View.GONE, st.cuadro_seleccion.getVisibility());
        assertEquals("Hola", st.input.getText().toString());
        st.input.setText("Adios a todos");
        Abrir.click(form(R.id.aceptarTexto));
        // The edit replaces the layer in place: still one layer at index 0, with the new text and
        // the old matrix.
        assertEquals(1, l.vp_parent.getNumLayers());
        LayerTexto n = (LayerTexto) l.vp_parent.getLayerAt(0);
        assertEquals("Adios a todos", n.texto);
        assertEquals(m, n.matrix);
    }

    @Test
    public void losTextosSeGuardanSeVacianYSeRestauran() {
        Layer s = sticker();
        LayerTexto l = escribir("Hola");
        ArrayList<LayerTextoInfo> info = st.getInfoLayersTexto();
        assertEquals(1, info.size());
        LayerTextoInfo i = info.get(0);
        assertEquals("Hola", i.texto);
        assertEquals(l.matrix, i.matrix);
        // Only text layers are removed; the sticker's layer stays.
        st.vaciarTextos();
        assertTrue(st.getInfoLayersTexto().isEmpty());
        assertEquals(1, s.vp_parent.getNumLayers());

        // Rebuilding from the saved entries gives the same text, colour, alignment and matrix, and
        // the very same font object.
        st.cargarTextos(info, ed);
        Abrir.idle();
        LayerTexto r = (LayerTexto) ultima(st);
        assertEquals("Hola", r.texto);
        assertEquals(l.color, r.color);
        assertSame(l.fuente, r.fuente);
        assertEquals(l.alineamiento, r.alineamiento);
        assertEquals(l.matrix, r.matrix);
    }

    @Test
    public void elToqueEligeLaCapaDeArribaPorSuMatrizArrastraSoloLaElegidaYAtenuaLasDemas() {
        // Both stickers land centred at the same place, b above a, and a drag before any double
        // tap moves neither.
        Layer a = sticker(), b = sticker();
        float[] c = centro(a), esquina = punto(a, 6, 58);
        arrastrar(st, c, 20, 0);
        assertArrayEquals(c, centro(a), 0.01f);
        assertArrayEquals(c, centro(b), 0.01f);
        dobleTap(st, c);
        assertSame(b, st.layerseleccionada);
        // Girada 45 grados, una esquina de b (sin botones) ya no es suya y el toque llega a a, debajo
        b.matrix.postRotate(45, c[0], c[1]);
        dobleTap(st, esquina);
        assertSame(a, st.layerseleccionada);

        Bitmap lienzo = Bitmap.createBitmap(st.getWidth(), st.getHeight(), Bitmap.Config.ARGB_8888);
        float dx = -st.getWidth() / 2f;
        // a is dragged half the view's width away, leaving only b at c; while the finger is down,
        // b reads about 128 alpha there, and after the up it is back to 255.
        toque(st, ACTION_DOWN, esquina[0], esquina[1]); toque(st, ACTION_MOVE, esquina[0] + dx, esquina[1]);
        a.vp_parent.draw(new Canvas(lienzo));
        assertEquals(128, Color.alpha(lienzo.getPixel((int) c[0], (int) c[1])), 2);
        toque(st, ACTION_UP, esquina[0] + dx, esquina[1]);
        lienzo.eraseColor(0);
        a.vp_parent.draw(new Canvas(lienzo));
        assertEquals(255, Color.alpha(lienzo.getPixel((int) c[0], (int) c[1])));

        // A locked view refuses the down, so toque returns false and the following move leaves a
        // where it was.
        st.setBloqueado(true);
        c = punto(a, 56, 32);
        assertFalse(toque(st, ACTION_DOWN, c[0], c[1]));
        toque(st, ACTION_MOVE, c[0] + 30, c[1]);
        assertArrayEquals(c, punto(a, 56, 32), 0.01f);
    }
}
