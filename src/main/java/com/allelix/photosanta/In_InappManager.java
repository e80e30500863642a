package com.allelix.photosanta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.List;

import store.billing.BillingService;

/**
 * Purchase manager: reads from the store's billing service what is owned and keeps it in
 * SharedPreferences, so isComprado answers at once from what was last read.
 */
public class In_InappManager {

    public interface ComprasListener {
        void actualizarInterfaz();
    }

    private static BillingService servicio;
    private static ComprasListener compras_listener;

    public static void inicializar(Activity activity, final String[] productos, final String[] suscripciones) {
        final Context contexto = activity.getApplicationContext();
        servicio = new BillingService(new BillingService.Listener() {
            @Override
            public void onPurchasesUpdated(List<String> owned) {
                // Every product asked for is written, so one no longer owned is cleared too.
                SharedPreferences.Editor editor = preferencias(contexto).edit();
                for (String p : productos) editor.putBoolean(p, owned.contains(p));
                for (String s : suscripciones) editor.putBoolean(s, owned.contains(s));
                editor.apply();
                if (compras_listener != null) {
                    compras_listener.actualizarInterfaz();
                }
            }

            @Override
            public void onPurchaseFailed(String product) {
                Toast.makeText(contexto, "Purchase not completed", Toast.LENGTH_LONG).show();
            }
        });
        servicio.connect();
    }

    public static void setComprasListener(ComprasListener listener) {
        compras_listener = listener;
    }

    public static boolean isComprado(String producto, Context context) {
        return preferencias(context).getBoolean(producto, false);
    }

    // Null when the store gives no price.
    public static String getPrecio(String producto) {
        return servicio.getPrice(producto);
    }

    public static void comprar(Activity activity, String producto) {
        servicio.purchase(activity, producto);
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getSharedPreferences("compras", Context.MODE_PRIVATE);
    }
}
