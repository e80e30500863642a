/*
 * Shared constants: the full-version product id, the category count with a per-category element
 * count for each of the seven categories, two ratios and a colour string.
 */
package com.allelix.photosanta;

public class VariablesGlobales {

    public static final String COMPRA_FULL = "com.allelix.photosanta.full";


    public final static int NUM_CATEGORIAS = 7;

    public final static float PROPORCION_MARCOS=1.3095f;

    public final static float PROPORCION_STICKERS=1f;

    public final static int[] NUM_ELEMENTOS_CATEGORIA={101,36,26,30,28,30,28};

    public final static String COLOR_BARRA_SUPERIOR = "#000000";

}
