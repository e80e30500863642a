/*
 * Stand-in for the ad SDK (CommonAds), which can't be had here. It shows no ads: rateUs opens the
 * app's store page, shareApp shares the app's name and that link, and the rest only log.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

public class CommonAds {

    private static final String TAG = "CommonAds";
    private static boolean inicializado = false;

    public static void inicializar(Activity activity, boolean b) {
        inicializado = true;
        Log.d(TAG, "inicializar " + b);
    }

    public static boolean isInicialized() {
        return inicializado;
    }

    public static void setProMode(boolean pro) {
        Log.d(TAG, "setProMode " + pro);
    }

    public static void mostrarInterstitial(String id, Activity activity) {
        Log.d(TAG, "mostrarInterstitial " + id);
    }

    public static void mostrarInterstitialMoreApps(String id, Activity activity) {
        Log.d(TAG, "mostrarInterstitialMoreApps " + id);
    }

    public static void mostrarBanner(ViewGroup contenedor, String id, Activity activity) {
        Log.d(TAG, "mostrarBanner " + id);
    }

    public static void rateUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(enlace(activity))));
    }

    public static void shareApp(Activity activity, String nombre) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, nombre + " " + enlace(activity));
        activity.startActivity(Intent.createChooser(i, nombre));
    }

    public static void privacy(Activity activity) {
        Log.d(TAG, "privacy");
    }

    public static void loadConsent(Activity activity) {
        Log.d(TAG, "loadConsent");
    }

    private static String enlace(Activity activity) {
        return "market://details?id=" + activity.getPackageName();
    }
}
