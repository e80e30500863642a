/*
 * Sets up a full-screen start screen with no title bar. It registers the full-version purchase and
 * switches the ad library's pro mode to match it, and initializes the ad library if needed. It
 * then wires the buttons: the settings popup is shown and hidden by visibility, others call
 * ad-library helpers for rating, sharing, privacy, consent and more apps, and two open the store
 * and category screens.
 */
package com.allelix.photosanta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ads.server.toptrendingapps.CommonAds;

public class Splash extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Passes the full-version product id in the first array and an empty second array. The
        // listener then re-checks that purchase on each actualizarInterfaz call and sets pro mode
        // to match.
        In_InappManager.inicializar(this,new String[]{VariablesGlobales.COMPRA_FULL},new String[]{});
        In_InappManager.setComprasListener(new In_InappManager.ComprasListener() {
            @Override
            public void actualizarInterfaz() {
                if (In_InappManager.isComprado(VariablesGlobales.COMPRA_FULL,Splash.this)){
                    CommonAds.setProMode(true);
                } else{
                    CommonAds.setProMode(false);
                }
            }
        });

        // Initializes the ad library only if it reports that it is not yet initialized.
        if (!CommonAds.isInicialized()) {
            CommonAds.inicializar(this, true);
        }

        findViewById(R.id.ajustes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_ajustes).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.cerrar_ajustes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE hides the popup and also removes it from layout.
                findViewById(R.id.popup_ajustes).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.rateus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonAds.rateUs(Splash.this);
            }
        });

        findViewById(R.id.shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAds.shareApp(Splash.this,getString(R.string.app_name));
            }
        });

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAds.privacy(Splash.this);
            }
        });

        findViewById(R.id.adssettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAds.loadConsent(Splash.this);
            }
        });


        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Splash.this, ElegirCategoria.class);
                startActivity(intent);
                // Finishing means Back from the category screen does not return here. The store is
                // opened without finishing, so Back returns to this screen.
                finish();


            }
        });

        findViewById(R.id.tienda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Splash.this,Tienda.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.moreapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonAds.mostrarInterstitialMoreApps("2",Splash.this);
            }
        });
    }
}
