/*
 * Drives Splash, ElegirCategoria, Tienda and Editor by clicking their views. Each test checks the
 * intents started, toasts, popup visibility and the messages logged under the CommonAds tag.
 * Ownership of the full purchase is switched with BillingService.setOwnedForTest. Static state is
 * shared between tests: limpiar clears the private inicializado flag of CommonAds before each
 * test, and reponer restores ownership, listeners, pro mode and the free colour and font counts
 * after each one, so test order does not change results.
 */
package com.allelix.photosanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ads.server.toptrendingapps.CommonAds;
import com.talrerel.fotos.viewport.Config;
import com.talrerel.fotos.viewport.In_DrawViewPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.billing.BillingService;

/** Purchases, Tienda, the ad stand-in, Splash and ElegirCategoria, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ComprasTest {
    private static final String FULL = VariablesGlobales.COMPRA_FULL;

    @Before
    public void limpiar() throws Exception {
        // The flag is private, so reflection reaches it. Clearing it lets the first Splash of each
        // test initialise ads again, which the "inicializar true" log check depends on.
        Field f = CommonAds.class.getDeclaredField("inicializado");
        f.setAccessible(true);
        f.set(null, false);
    }

    @After
    public void reponer() {
        BillingService.setOwnedForTest(FULL, false);
        In_InappManager.setComprasListener(null);
        In_DrawViewPort.setModoPro(false);
        In_DrawViewPort.setProListener(null);
        // Puts back the value the other tests expect after colorOFuenteDePagoAbrenLaTienda sets
        // both counts to 2.
        Config.COLORES_GRATIS = -1;
        Config.TIPOGRAFIAS_GRATIS = -1;
    }

    private static Splash splash() {
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        Abrir.idle();
        return s;
    }

    private static List<String> anuncios() {
        List<String> l = new ArrayList<>();
        // Keeps only the message text, in logging order, so lists can be compared directly with
        // Arrays.asList.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("CommonAds")) l.add(i.msg);
        return l;
    }

    private static String abierta(Activity a) {
        // getNextStartedActivity consumes the intent it returns, so each call reads a different
        // start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashPreparaComprasYAnunciosUnaVez() {
        splash();
        BillingService.setOwnedForTest(FULL, true);
        // The second Splash runs with the purchase owned. The expected log shows ads initialised
        // once in all, while setProMode follows the ownership each Splash sees.
        Splash s = splash();
        assertTrue(In_InappManager.isComprado(FULL, s));
        assertEquals(Arrays.asList("inicializar true", "setProMode false", "setProMode true"), anuncios());
    }

    @Test
    public void splashAjustesYBotones() {
        Splash s = splash();
        View popup = s.findViewById(R.id.popup_ajustes);
        Abrir.click(s.findViewById(R.id.ajustes));
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The rate button and the share text must both carry this store link.
        String enlace = "market://details?id=com.allelix.photosanta";
        Abrir.click(s.findViewById(R.id.rateus));
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + enlace, i.getAction() + " " + i.getDataString());
        Abrir.click(s.findViewById(R.id.shareapp));
        i = shadowOf(s).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, so the send intent's action and type
        // are read from there.
        Intent envio = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        assertEquals(Intent.ACTION_SEND + " text/plain", envio.getAction() + " " + envio.getType());
        assertEquals(s.getString(R.string.app_name) + " " + enlace, envio.getStringExtra(Intent.EXTRA_TEXT));
        Abrir.click(s.findViewById(R.id.privacy));
        Abrir.click(s.findViewById(R.id.adssettings));
        Abrir.click(s.findViewById(R.id.cerrar_ajustes));
        assertEquals(View.GONE, popup.getVisibility());
        Abrir.click(s.findViewById(R.id.moreapps));
        List<String> l = anuncios();
        // Earlier lines come from Splash startup, so only the last three are compared. The privacy
        // and adssettings clicks show up only in these log entries.
        assertEquals(Arrays.asList("privacy", "loadConsent", "mostrarInterstitialMoreApps 2"), l.subList(l.size() - 3, l.size()));
        Abrir.click(s.findViewById(R.id.tienda));
        assertEquals(Tienda.class.getName(), abierta(s));
        // Opening Tienda leaves Splash running, unlike the start button, which finishes it.
        assertFalse(s.isFinishing());
    }

    @Test
    public void elegirCategoriaPaginasYSalidas() {
        ElegirCategoria c = Robolectric.buildActivity(ElegirCategoria.class).setup().get();
        ViewPager vp = c.findViewById(R.id.viewpager);
        assertEquals(7, vp.getAdapter().getCount());
        // Page 0 is visited last, because it is presumably already current, so selecting it only
        // after leaving it makes each of the seven pages a real page change.
        for (int n : new int[]{1, 2, 3, 4, 5, 6, 0}) {
            vp.setCurrentItem(n, false);
            Abrir.idle();
            // Drawable names are 1-based, so page n shows categorias_marcador_(n+1); for example,
            // page 0 uses categorias_marcador_1.
            assertTrue(Abrir.muestra(c.findViewById(R.id.marcador), dibujo(c, "categorias_marcador_" + (n + 1))));
            ImageView pagina = null;
            // The ViewPager holds several pages as children, so the current one is picked out by
            // its picture rather than by child index.
            for (int k = 0; k < vp.getChildCount(); k++) {
                ImageView iv = (ImageView) ((ViewGroup) vp.getChildAt(k)).getChildAt(0);
                if (Abrir.muestra(iv, dibujo(c, "categorias_mini_" + (n + 1)))) pagina = iv;
            }
            Abrir.click(pagina);
            Intent i = shadowOf(c).getNextStartedActivity();
            assertEquals(Editor.class.getName(), i.getComponent().getClassName());
            // Editor receives the 0-based page index as "cat".
            assertEquals(n, i.getIntExtra("cat", -1));
        }
        Abrir.click(c.findViewById(R.id.tienda));
        assertEquals(Tienda.class.getName(), abierta(c));
        Abrir.click(c.findViewById(R.id.volver));
        assertEquals(Splash.class.getName(), abierta(c));
        assertTrue(c.isFinishing());
    }

    private static int dibujo(Activity a, String nombre) {
        // Returns 0 when no drawable has that name.
        return a.getResources().getIdentifier(nombre, "drawable", a.getPackageName());
    }

    @Test
    public void tiendaSinPagarYConLaCompraDelTest() {
        Splash s = splash();
        Abrir.click(s.findViewById(R.id.tienda));
        Tienda t = Robolectric.buildActivity(Tienda.class, shadowOf(s).getNextStartedActivity()).setup().get();
        Abrir.click(t.findViewById(R.id.comprar));
        // Without ownership, buying fails with this toast, and the price text stays empty.
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(In_InappManager.isComprado(FULL, t));
        assertEquals("", ((TextView) t.findViewById(R.id.texto_precio)).getText().toString());
        Abrir.click(t.findViewById(R.id.volver));
        assertTrue(t.isFinishing());

        BillingService.setOwnedForTest(FULL, true);
        splash();
        // Once ownership is set, a new Splash turns ads to pro mode, and Tienda and Editor then
        // show the purchased state.
        assertEquals("setProMode true", anuncios().get(anuncios().size() - 1));
        t = Robolectric.buildActivity(Tienda.class).setup().get();
        assertEquals("PURCHASED", ((TextView) t.findViewById(R.id.texto_precio)).getText().toString());
        Editor e = Abrir.editor(1);
        assertTrue(Abrir.muestra(e.findViewById(R.id.voltear), R.drawable.mesa_voltear_full));
        assertTrue(Abrir.muestra(e.findViewById(R.id.borrar), R.drawable.mesa_borrar_full));
        Abrir.click(e.findViewById(R.id.voltear));
        Abrir.click(e.findViewById(R.id.borrar));
        // With the purchase, the flip and delete buttons act without raising the store popup.
        assertEquals(View.GONE, e.findViewById(R.id.popup_tienda).getVisibility());
    }

    private static View item(Editor e, int rv, int n) {
        // The stickers viewport, made last, adds its text form last to the window
        ViewGroup v = e.findViewById(android.R.id.content);
        // The rv ids come from the viewport library's R and are searched only under that last
        // child.
        return Abrir.item((RecyclerView) v.getChildAt(v.getChildCount() - 1).findViewById(rv), n);
    }

    @Test
    public void colorOFuenteDePagoAbrenLaTienda() {
        // Two free colours and two free fonts leave item 2 (0-based) outside the free range, so
        // clicking it should raise the store popup.
        Config.COLORES_GRATIS = 2;
        Config.TIPOGRAFIAS_GRATIS = 2;
        Editor e = Abrir.editor(1);
        In_DrawViewPort st = (In_DrawViewPort) ((ViewGroup) e.findViewById(R.id.contenedor_stickers)).getChildAt(0);
        View tienda = e.findViewById(R.id.popup_tienda);
        Abrir.click(e.findViewById(R.id.texto));
        Abrir.click(item(e, com.talrerel.fotos.viewport.R.id.rv_colores, 2));
        // While the store popup is open, the stickers viewport hides its text editor. Closing the
        // popup brings the editor back.
        assertFalse(st.texto_isVisible());
        assertEquals(View.VISIBLE, tienda.getVisibility());
        Abrir.click(e.findViewById(R.id.cerrar_popup_tienda));
        assertTrue(st.texto_isVisible());
        assertEquals(View.GONE, tienda.getVisibility());
        Abrir.click(item(e, com.talrerel.fotos.viewport.R.id.rv_fuentes, 2));
        assertFalse(st.texto_isVisible());
        assertEquals(View.VISIBLE, tienda.getVisibility());
        Abrir.click(e.findViewById(R.id.abrir_tienda));
        assertEquals(Tienda.class.getName(), abierta(e));
        // abrir_tienda both starts Tienda and hides the popup.
        assertEquals(View.GONE, tienda.getVisibility());
    }
}
