package com.allelix.photosanta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Store screen for the full version: shows its price, or that it is owned, and buys it.
 */
public class Tienda extends Activity {

    TextView texto_precio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tienda);

        texto_precio = (TextView) findViewById(R.id.texto_precio);

        findViewById(R.id.comprar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In_InappManager.comprar(Tienda.this, VariablesGlobales.COMPRA_FULL);
            }
        });
        findViewById(R.id.volver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Read again on every resume, as a purchase flow runs over this screen.
    @Override
    protected void onResume() {
        super.onResume();
        if (In_InappManager.isComprado(VariablesGlobales.COMPRA_FULL, this)) {
            texto_precio.setText("PURCHASED");
        } else {
            String precio = In_InappManager.getPrecio(VariablesGlobales.COMPRA_FULL);
            if (precio != null) {
                texto_precio.setText(precio);
            }
        }
    }
}
